/*
 * Three regression checks run with the PendingIntent and Mifare shadows. A Mifare read must
 * authenticate with the key A the screen is given, and a position already inside the area must be
 * accepted with a single toast. The supervisor code must have the length the caller asks for.
 * setUp prepares the device LocationManager before each test, and the position test also relies on
 * the static GeoBroker.currentLocation.
 */
package br.net.ralredex.ecma.view;

import static br.net.ralredex.api.location.DevicesGeoTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import br.net.ralredex.api.DevicesShadows;
import br.net.ralredex.api.location.DevicesGeoTest;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.ecma.view.app.DevicesNfcTest;
import br.net.ralredex.ecma.view.app.MifareActivity;
import br.net.ralredex.ecma.view.script.DevicesScriptCallsTest;
import br.net.ralredex.ecma.view.script.ScriptBroker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 9 #9 (MifareActivity); os de #8 (GpsLoggingService) e do PendingIntent da MifareActivity estão em
 * DevicesGpsLoggingTest e DevicesNfcTest; a validação de posição que avisava o sucesso duas vezes; o código do
 * supervisor que ignorava o tamanho pedido.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DevicesShadows.PendingIntentsS.class, DevicesShadows.Mifare.class})
public class DevicesSlipsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LocationManager lm;

	@Before
	public void setUp() {
		// Runs before each test, so each one starts from a freshly prepared device location.
		lm = DevicesGeoTest.aparelho(app);
	}

	@Test
	public void mifareAuthenticatesWithTheKeyAItIsGiven() throws Exception {
		DevicesShadows.Mifare.cartao();
		// The card's key A for sector 1 is the byte form of the same hex string the screen is
		// opened with, so the read reports success only if the screen authenticates with the key
		// it received.
		DevicesShadows.Mifare.chaveA(1, MifareActivity.hexStringToByteArray("A0A1A2A3A4A5"));
		ActivityController<MifareActivity> tela = DevicesNfcTest.mifare(app, "ler", "A0A1A2A3A4A5", "");
		DevicesShadows.Mifare.aproximar(app, tela);
		assertEquals("success", shadowOf(tela.get()).getResultIntent().getStringExtra("statusOperacao"));
	}

	@Test
	public void aPositionAlreadyInsideIsAcceptedOnceAndClosesTheDialog() {
		// Setting the current location before validar means the first check already finds the
		// device inside.
		GeoBroker.currentLocation = fix(-23.5506, -46.6334);
		DevicesGpsScreensTest.validar();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No local", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Idling 21 s of looper time lets any later re-check run; the toast count staying at 1
		// shows that success is not announced again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void supervisorCodeHasTheLengthTheScriptAsks() {
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambdas record which callback ran.
		String[] saida = {null};
		String codigo = DevicesScriptCallsTest.codigoSupervisor(6);
		ScriptBroker.validateAccess(tela, 6, () -> saida[0] = "liberado", erro -> saida[0] = "negado");
		DevicesScriptCallsTest.informar(codigo);
		assertEquals("liberado", saida[0]);
	}
}
