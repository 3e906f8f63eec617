/*
 * Checks the three ways the sync service gets started in the background: the boot broadcast, the
 * repeating alarm the service schedules, and scheduled WorkManager work. Each path must lead to a
 * service request or worker that runs one sync cycle against the test server. The cycle is seen
 * when instance 9001 is stored and the server's alives list is non-empty. servicoPedidoPor
 * isolates the service start caused by one action from any earlier ones.
 */
package br.net.ralredex.api.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import br.net.ralredex.api.Processo;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.services.OSEService;
import br.net.ralredex.api.services.OSEWorkManager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class CommBackgroundTest extends CommTestBase {

	/**
	 * Drains service starts recorded earlier, runs causa, and idles the main looper so receivers
	 * and posted work run. Returns the first start that follows, or null.
	 */
	private Intent servicoPedidoPor(Runnable causa) {
		while (shadowOf(app).getNextStartedService() != null) {
			// só o que a causa pedir conta
		}
		causa.run();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void servicoIniciaNoBootSoQuandoAPreferenciaPede() {
		// Runs false first, then true; the draining in servicoPedidoPor keeps the two rounds
		// apart.
		for (boolean iniciar : new boolean[]{false, true}) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ControllerPreferences.SERVICE_INICIAR_BOOT, iniciar).commit();
			// setPackage limits the broadcast to this app's receivers.
			Intent pedido = servicoPedidoPor(() -> app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName())));
			assertEquals(iniciar ? OSEService.class.getName() : null, pedido == null ? null : pedido.getComponent().getClassName());
		}
	}

	@Test
	public void alarmeDoServicoRodaUmCiclo() throws Exception {
		sessaoGravada(1, 100, 5001);
		// Creating the service is what schedules the alarm.
		ServiceController<OSEService> servico = Robolectric.buildService(OSEService.class).create();
		ShadowAlarmManager alarmes = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarme = alarmes.peekNextScheduledAlarm();
		// A repeating interval of 300000 ms, which is five minutes.
		assertEquals(300000, alarme.interval);
		Intent pedido = servicoPedidoPor(() -> alarmes.fireAlarm(alarme));
		assertEquals(OSEService.class.getName(), pedido.getComponent().getClassName());
		// Delivers the request the way the system would, which starts the cycle.
		servico.withIntent(pedido).startCommand(0, 1);
		esperar("ciclo do serviço", () -> Processo.getByKey(9001) != null && !backend.alives().isEmpty());
	}

	@Test
	public void trabalhoAgendadoRodaUmCiclo() throws Exception {
		sessaoGravada(1, 100, 5001);
		// rede com internet validada, que o WorkManager exige para NetworkType.CONNECTED
		ConnectivityManager rede = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
		shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(rede).setNetworkCapabilities(rede.getActiveNetwork(), internet);
		// intervalo de 15 minutos, sem janela flexível: a primeira execução é imediata
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("service_intervalo", "900000").commit();
		// o WorkManager deste aplicativo, no processo principal (o de um teste anterior ficaria ligado àquele aplicativo)
		app.getApplicationInfo().processName = app.getPackageName();
		// Clears the shared constraint trackers before the new WorkManager is built, so it does
		// not pick up ones left by an earlier test.
		Trackers.setInstance(null);
		Configuration configuracao = ((Configuration.Provider) app).getWorkManagerConfiguration();
		// Builds a WorkManager for this app from its own configuration and installs it as the
		// instance WorkManager.getInstance returns.
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuracao, new WorkManagerTaskExecutor(configuracao.getTaskExecutor())));
		try {
			OSEController.startScheduler(app);
			// WorkManager tags each request with its worker class name, so this confirms that the
			// unique work runs OSEWorkManager2.
			assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork(OSEController.TAG).get().get(0)
					.getTags().contains(OSEWorkManager2.class.getName()));
			esperar("ciclo do trabalho", () -> Processo.getByKey(9001) != null && !backend.alives().isEmpty());
		} finally {
			// Cancels the work and clears the delegate and trackers so later tests build their
			// own.
			WorkManager.getInstance(app).cancelUniqueWork(OSEController.TAG);
			WorkManagerImpl.setDelegate(null);
			Trackers.setInstance(null);
		}
	}
}
