/*
 * Posts the new-OS notification and follows it from the NotificationManager shadow to the activity
 * it opens. The notification must name a channel that exists and carry a content intent. That
 * intent must resolve to OSEActivity, and an activity built from it must start in
 * EcmaHostActivity.NOTIFICATION.
 */
package br.net.ralredex.api.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import br.net.ralredex.api.R;
import br.net.ralredex.app.OSEActivity;
import br.net.ralredex.ecma.view.EcmaHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommSlipsTest {

	/**
	 * Issue 9 #12: tocar a notificação abre o aplicativo no estado NOTIFICATION. Issue 13 #3: ela vai num canal que
	 * existe (do Android 8 em diante, uma notificação sem canal é descartada).
	 */
	@Test
	public void notificacaoAbreOAplicativoNoEstadoDeNotificacao() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationController.showNotificationNewOS(app);

		NotificationManager gerenciador = app.getSystemService(NotificationManager.class);
		// The notification is looked up by id, and the id is the string resource
		// notification_new_os.
		Notification notificacao = shadowOf(gerenciador).getNotification(R.string.notification_new_os);
		assertNotNull(gerenciador.getNotificationChannel(notificacao.getChannelId()));
		assertNotNull(notificacao.contentIntent);
		// The shadow keeps the Intent wrapped in the PendingIntent, so it can be resolved and
		// launched here.
		Intent toque = shadowOf(notificacao.contentIntent).getSavedIntent();
		assertEquals(OSEActivity.class.getName(),
				app.getPackageManager().resolveActivity(toque, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		// Running only create is enough for the activity to read the intent and set its state.
		assertEquals(EcmaHostActivity.NOTIFICATION, Robolectric.buildActivity(OSEActivity.class, toque).create().get().getState());
	}
}
