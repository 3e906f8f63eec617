/*
 * Drives the two script GPS screens with simulated fixes. The fix screen lists type, latitude,
 * longitude and accuracy, and the validation screen toasts whether a fix falls inside a radius.
 * The validation tests build that screen through validar and then feed it a fix near the target, a
 * fix far from it, or no fix at all.
 */
package br.net.ralredex.ecma.view;

import static br.net.ralredex.api.location.DevicesGeoTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;

import br.net.ralredex.api.location.DevicesGeoTest;
import br.net.ralredex.ecma.view.entity.ExtendItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Telas de GPS dos scripts: fixar a posição e validar a posição num raio. */
@RunWith(RobolectricTestRunner.class)
public class DevicesGpsScreensTest {

	private LocationManager lm;

	@Before
	public void setUp() {
		lm = DevicesGeoTest.aparelho(RuntimeEnvironment.getApplication());
	}

	/**
	 * Rows are ExtendItems shown as 'descricao: conteudo', for example 'Latitude: -23.5505'.
	 */
	private static String linha(ListAdapter adapter, int i) {
		ExtendItem item = (ExtendItem) adapter.getItem(i);
		return item.descricao + ": " + item.conteudo;
	}

	@Test
	public void gpsFixScreenShowsEachNewPosition() {
		EcmaGpsFixScriptActivity tela = Robolectric.buildActivity(EcmaGpsFixScriptActivity.class, WidgetsScript.intent(
				EcmaGpsFixScriptActivity.class, "{ onCreate: function(s) { this.setContentView(R.layout.base_script_list); this.init(); } }"))
				.setup().get();
		// Before any fix the latitude row is empty and the screen asks the user to wait.
		assertEquals("Latitude: ", linha(tela.getListView().getAdapter(), 1));
		assertEquals("Aguarde atualizando GPS!", ShadowToast.getTextOfLatestToast());

		shadowOf(lm).simulateLocation(fix(-23.5505, -46.6333));
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter lista = tela.getListView().getAdapter();
		assertEquals("Tipo: GPS", linha(lista, 0));
		assertEquals("Latitude: -23.5505", linha(lista, 1));
		assertEquals("Longitude: -46.6333", linha(lista, 2));
		// Accuracy prints as a float, 5.0 for this fix.
		assertEquals("Precisão: 5.0", linha(lista, 3));
	}

	/** Valida a posição contra (-23.5505, -46.6333) num raio de 100 m, em até 20 s. */
	static void validar() {
		Robolectric.buildActivity(EcmaValidatePositionScriptActivity.class, WidgetsScript.intent(
				EcmaValidatePositionScriptActivity.class, "{ onCreate: function(s) { var tela = this;"
						+ " var alvo = new android.location.Location('alvo'); alvo.setLatitude(-23.5505); alvo.setLongitude(-46.6333);"
						+ " this.setLocation(alvo); this.setTolerance(100); this.setTimeoutForValidate(20000);"
						+ " this.setOnSuccessLocation(function() { android.widget.Toast.makeText(tela, 'No local', 0).show(); });"
						+ " this.setOnFaultLocation(function() { android.widget.Toast.makeText(tela, 'Fora do local', 0).show(); });"
						+ " this.init(); } }")).setup();
	}

	@Test
	public void positionInsideTheRadiusIsAccepted() {
		validar();
		// The fix is about 44 m north and 20 m east of the target, roughly 49 m away and so inside
		// the 100 m tolerance.
		shadowOf(lm).simulateLocation(fix(-23.5509, -46.6335));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No local", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void positionOutsideTheRadiusIsRefused() {
		validar();
		// The fix is about 1.2 km off in latitude and 2.3 km off in longitude, roughly 2.6 km
		// away.
		shadowOf(lm).simulateLocation(fix(-23.5614, -46.6559));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Fora do local", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAFixTheTimeoutRefusesThePosition() {
		validar();
		// At 19 s the 20 s timeout has not fired, so there is no toast yet. Two more seconds take
		// the clock past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Fora do local", ShadowToast.getTextOfLatestToast());
	}
}
