/*
 * Tests the route from the launcher icon through OSEActivity, the host that decides which screen
 * comes next. host() builds OSEActivity from an intent. splash() takes the SplashActivity request
 * the host started for result, runs the splash past its duration and feeds RESULT_OK back by hand.
 * menus() drains the started-activity queue and counts HomeActivity starts. Each test begins
 * logged out with the app's own menu id. Tests that need permissions grant them first, because
 * without them the host opens RequestPermissionActivity instead.
 */
package br.net.ralredex.ecma.view.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.permissions.CheckPermission;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.app.OSEActivity;
import br.net.ralredex.ecma.view.R;

import com.karumi.dexter.DexterActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Partida pelo ícone: permissões, abertura, login ou menu, troca de usuário e tela filha cancelada.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensRoutingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void semSessao() {
		// O controlador é único no processo: é configurado com a aplicação deste teste.
		OSEController.getController().configurar(app);
		Identificacao.logout(app);
		// Integer.MIN_VALUE selects the app's own menu, the same value gravar records.
		Identificacao.menuId = Integer.MIN_VALUE;
	}

	private Activity host(Intent intent) {
		return Robolectric.buildActivity(OSEActivity.class, intent).setup().get();
	}

	private Intent launcher() {
		// This is the intent the package manager builds for the app's launcher icon.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Abre a tela de abertura que o anfitrião pediu e devolve o resultado dela ao anfitrião. */
	private void splash(Activity host) {
		IntentForResult pedido = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(SplashActivity.class.getName(), ScreensSessao.tela(pedido.intent));
		Activity splash = Robolectric.buildActivity(SplashActivity.class, pedido.intent).setup().get();
		// Advancing the clock by exactly SplashActivity.DURACAO runs the splash's delayed finish.
		// After that the splash must be finishing with RESULT_OK.
		ShadowLooper.idleMainLooper(SplashActivity.DURACAO, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		// The host is handed the splash result explicitly; the host test reads it only once it
		// arrives this way.
		shadowOf(host).receiveResult(pedido.intent, Activity.RESULT_OK, null);
	}

	/** Issue 22 #41: o receptor que o anfitrião registra na aplicação sai com ele. */
	@Test
	public void anfitriaoDestruidoNaoDeixaReceptor() {
		// Setup followed by destroy runs the host's whole lifecycle. Afterwards no registered
		// receiver may be a class nested in OSEActivity.
		Robolectric.buildActivity(OSEActivity.class, launcher()).setup().destroy();
		for (ShadowApplication.Wrapper registrado : shadowOf(app).getRegisteredReceivers()) {
			assertNotEquals(OSEActivity.class, registrado.getBroadcastReceiver().getClass().getEnclosingClass());
		}
	}

	@Test
	public void semPermissoesPedeAsPermissoesEConcedidasSegueParaOLogin() {
		// Nothing has been granted yet, so the host's first start is the permission screen.
		Intent permissao = shadowOf(host(launcher())).getNextStartedActivity();
		assertEquals(RequestPermissionActivity.class.getName(), ScreensSessao.tela(permissao));
		ActivityController<RequestPermissionActivity> tela = Robolectric.buildActivity(RequestPermissionActivity.class, permissao).setup();
		ListView lista = tela.get().findViewById(R.id.containerList);
		// Each row is a LinearLayout whose second child holds the state text, and row 0 is the
		// camera.
		TextView estadoCamera = (TextView) ((LinearLayout) lista.getChildAt(0)).getChildAt(1);
		assertEquals("PERMANENTEMENTE NEGADO", estadoCamera.getText().toString());

		// O toque na chave abre a página do aplicativo nas configurações; lá o usuário concede.
		shadowOf(lista).performItemClick(0);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		shadowOf(app).grantPermissions(CheckPermission.PERMISSIONS);
		// Pause then resume mimics returning from the settings page, so the screen rereads the
		// grants made just above.
		tela.pause().resume();
		ShadowLooper.idleMainLooper();
		estadoCamera = (TextView) ((LinearLayout) lista.getChildAt(0)).getChildAt(1);
		assertEquals("PERMITIDO", estadoCamera.getText().toString());

		// Leaving restarts the host through the MAIN action with SPLASH false. The second host
		// therefore asks for login straight away, with no splash first.
		tela.get().findViewById(R.id.buttonSair).performClick();
		Intent segue = shadowOf(app).getNextStartedActivity();
		assertEquals("br.net.ralredex.ecma.MAIN", segue.getAction());
		assertFalse(segue.getBooleanExtra("SPLASH", true));
		Activity host = host(segue);
		assertEquals(LoginActivity.class.getName(), ScreensSessao.tela(shadowOf(host).getNextStartedActivityForResult().intent));
	}

	/** Issue 13 #1: quando o Android pode explicar a permissão, o toque na chave pede a permissão ao sistema (Dexter). */
	@Test
	public void chaveQuePodeExplicarPedeAPermissaoAoSistema() {
		ActivityController<RequestPermissionActivity> tela = Robolectric.buildActivity(RequestPermissionActivity.class).setup();
		// With the rationale flag set for the camera, the click on row 0 starts Dexter's activity
		// instead of the settings page.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		ListView lista = tela.get().findViewById(R.id.containerList);
		shadowOf(lista).performItemClick(0);

		Intent dexter = shadowOf(app).getNextStartedActivity();
		// A non-null resolution shows that DexterActivity is declared in the app's manifest.
		assertNotNull(app.getPackageManager().resolveActivity(dexter, 0));
		Activity pedido = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
		PermissionsRequest sistema = shadowOf(pedido).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, sistema.requestedPermissions);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// The grant is made on the application before the result reaches Dexter. The camera row
		// can then read PERMITIDO once the looper runs.
		pedido.onRequestPermissionsResult(sistema.requestCode, sistema.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowLooper.idleMainLooper();
		TextView estadoCamera = (TextView) ((LinearLayout) lista.getChildAt(0)).getChildAt(1);
		assertEquals("PERMITIDO", estadoCamera.getText().toString());
	}

	@Test
	public void comPermissoesAberturaLevaAoLoginOuAoMenu() {
		shadowOf(app).grantPermissions(CheckPermission.PERMISSIONS);
		Activity host = host(launcher());
		splash(host);
		// With no saved session, the host asks for login for result after the splash.
		assertEquals(LoginActivity.class.getName(), ScreensSessao.tela(shadowOf(host).getNextStartedActivityForResult().intent));

		// Sessão gravada e sem autenticação forçada: a abertura vai direto ao menu próprio.
		Identificacao.sessao = 7;
		// The session is saved and loaded back, so the next host reads it as it would after a real
		// login.
		Identificacao.usuario = "12-34";
		Identificacao.salvarConfiguracao(app);
		Identificacao.carregarConfiguracao();
		// Clearing drops the first run's starts, so the next plain start read is the one from the
		// second host.
		shadowOf(app).clearNextStartedActivities();
		host = host(launcher());
		splash(host);
		// With a session, the menu is started plainly rather than for result, so it is read from
		// the application queue.
		assertEquals(HomeActivity.class.getName(), ScreensSessao.tela(shadowOf(app).getNextStartedActivity()));
	}

	/** Quantas vezes o menu próprio foi aberto desde a última contagem. */
	private int menus() {
		int menus = 0;
		// The loop empties the queue. Intents with no component are skipped before tela is called,
		// since tela reads getComponent directly and would fail on them.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			menus += i.getComponent() != null && HomeActivity.class.getName().equals(ScreensSessao.tela(i)) ? 1 : 0;
		}
		return menus;
	}

	/** Issue 23: a volta da abertura (resultado e retomada) e a volta do menu ao anfitrião abrem o menu uma vez só. */
	@Test
	public void voltaAoAnfitriaoAbreOMenuUmaVez() {
		shadowOf(app).grantPermissions(CheckPermission.PERMISSIONS);
		// Only the field is set, without saving, and the host still treats the user as logged in.
		Identificacao.sessao = 7;
		ActivityController<OSEActivity> host = Robolectric.buildActivity(OSEActivity.class, launcher()).setup();
		IntentForResult pedido = shadowOf(host.get()).getNextStartedActivityForResult();
		// The host is stopped and restarted before the splash result arrives, then resumed. Both
		// the result and the resume reach the host, yet the menu must start exactly once.
		host.pause().stop().restart();
		shadowOf(host.get()).receiveResult(pedido.intent, Activity.RESULT_OK, null);
		host.resume();
		assertEquals(1, menus());

		// A second return to the host must start the menu exactly once again. menus() counts only
		// the starts since its previous drain.
		host.pause().stop().restart().resume();
		assertEquals(1, menus());
	}

	/** Issue 23: no Android 12 (API 31) o Bluetooth já pede permissão em tempo de execução, e a tela oferece as chaves dele. */
	@Test
	public void noAndroid12ATelaOfereceAsChavesDoBluetooth() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 31 by reflection, and the finally block restores the real value so
		// other tests see the usual level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 31);
		try {
			ListView lista = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get().findViewById(R.id.containerList);
			// câmera, disco externo, local, escanear e conectar no Bluetooth
			assertEquals(5, lista.getAdapter().getCount());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void trocaDeUsuarioVaiAoLoginECancelamentoEncerraOAnfitriao() {
		shadowOf(app).grantPermissions(CheckPermission.PERMISSIONS);
		Identificacao.sessao = 7;
		// CHANGE_USER sends the host to login even though sessao is set.
		Intent troca = new Intent("br.net.ralredex.ecma.MAIN").setPackage(app.getPackageName()).putExtra("CHANGE_USER", true);
		Activity host = host(troca);
		IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), ScreensSessao.tela(login.intent));

		// Cancelling the login must finish the host itself.
		shadowOf(host).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(host.isFinishing());
	}
}
