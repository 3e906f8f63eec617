/*
 * Checks the location calls scripts make through ScriptBroker under Robolectric, with geocoding
 * answered by DevicesShadows.Geocoders. aparelho prepares each test: it grants location
 * permissions and clears the controller's GeoBroker along with the static last position and
 * address. It also installs one fixed address, so no test sees state left by an earlier one. fix
 * builds a GPS Location, and simulateLocation feeds it to the LocationManager. ScriptBroker must
 * then report that fix, geocode it or compute with it.
 */
package br.net.ralredex.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import br.net.ralredex.api.DevicesShadows;
import br.net.ralredex.api.entity.Endereco;
import br.net.ralredex.api.interfaces.IGeocoderListener;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.ecma.view.script.ScriptBroker;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Posição pelos scripts (ScriptBroker): última posição, atualizar e carregar com endereço, distância, ponto no WKT. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicesShadows.Geocoders.class)
public class DevicesGeoTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LocationManager lm;

	/**
	 * Each fix carries a 5 m accuracy and the current time; it is public and static so other tests
	 * can build the same fixes.
	 */
	public static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5f);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** O aparelho: permissão de localização dada e nenhuma posição ainda; Rua Augusta, 500 no Geocoder. */
	public static LocationManager aparelho(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// O OSEController sobrevive entre os testes: o GeoBroker deve usar o LocationManager desta aplicação.
		OSEController.getController().geoBroker = null;
		// The static position and address are cleared too, so getLastPosition starts as null.
		GeoBroker.currentLocation = null;
		GeoBroker.setEndereco(null);
		Address a = new Address(new Locale("pt", "BR"));
		// uma só linha de endereço (issue 15 #2: getFromLocation a deixava de fora)
		a.setAddressLine(0, "Rua Augusta, 500");
		a.setThoroughfare("Rua Augusta");
		a.setSubThoroughfare("500");
		a.setLocality("São Paulo");
		a.setAdminArea("São Paulo");
		a.setCountryName("Brasil");
		a.setPostalCode("01305-000");
		// The shadow geocoder is given this one address as its answer.
		DevicesShadows.Geocoders.enderecos = List.of(a);
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	@Before
	public void setUp() {
		lm = aparelho(app);
	}

	@Test
	public void updateLocationGivesTheLastPositionAndStopsItsRequest() {
		assertNull(ScriptBroker.getLastPosition());
		shadowOf(lm).simulateLocation(fix(-23.5505, -46.6333));
		boolean[] ok = {false};
		// With a fix already present the success callback runs before updateLocation returns. It
		// must also remove its update request from the LocationManager.
		ScriptBroker.updateLocation(() -> ok[0] = true, () -> fail("sem posição"));
		assertTrue(ok[0]);
		assertEquals(-46.6333, ScriptBroker.getLastPosition().longitude, 1e-9);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertTrue(ScriptBroker.isGpsEnabled());

		// With GPS disabled, the next update must go to the failure callback and isProviderEnabled
		// must turn false.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ok[0] = false;
		ScriptBroker.updateLocation(() -> fail("sem provedor"), () -> ok[0] = true);
		assertTrue("sem provedor, falha", ok[0]);
		assertFalse(ScriptBroker.isProviderEnabled());
	}

	@Test
	public void loadLocationFillsTheAddressOfTheNewFix() throws Exception {
		Endereco endereco = new Endereco();
		boolean[] pronto = {false};
		// Only onFromLocation, the step that carries geocoded addresses, marks completion; any
		// onFail fails the test.
		ScriptBroker.loadLocation(app, true, endereco, new IGeocoderListener() {
			public void onLocation(Endereco e) {
			}

			public void onLastKnownLocation(Endereco e) {
			}

			public void onFail(int code, String message) {
				fail(message);
			}

			public void onFromLocation(Endereco e, List<Address> addresses) {
				pronto[0] = true;
			}
		});
		// The fix arrives after loadLocation has registered, so the new fix is the one geocoded.
		shadowOf(lm).simulateLocation(fix(-23.5535, -46.6520));
		// Polls up to 200 times, about 2 seconds, draining the main looper so callbacks posted
		// there can run.
		for (int i = 0; i < 200 && !pronto[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// GeoBroker keeps the very Endereco passed in, filled in place from the fix and the shadow
		// address.
		assertSame(endereco, GeoBroker.getEndereco());
		assertEquals(-23.5535, endereco.getLatitude(), 1e-9);
		assertEquals("Rua Augusta", endereco.getEndereco());
		assertEquals("500", endereco.getNumero());
		assertEquals("01305-000", endereco.getCep());
		// Stops the GeoBroker request named foto_geo_recursivo before the direct reverse lookup.
		OSEController.getController().getGeoBroker().stop("foto_geo_recursivo");
		// The reverse lookup text comes from the same shadow address: its single address line
		// followed by São Paulo and Brasil.
		assertEquals("Rua Augusta, 500, São Paulo, Brasil", ScriptBroker.getFromLocation(app, -23.5535, -46.6520));
	}

	/** Issue 15 #1: a cidade vem da sub-área administrativa e o estado, como UF, da área administrativa. */
	@Test
	public void addressTakesTheCityFromTheSubAdminAreaAndTheStateFromTheAdminArea() {
		Address campinas = new Address(new Locale("pt", "BR"));
		campinas.setAdminArea("São Paulo");
		campinas.setSubAdminArea("Campinas");
		campinas.setLatitude(-22.9);
		campinas.setLongitude(-47.06);
		Endereco endereco = new Endereco();
		endereco.setAddress(campinas);
		// setAddress and setLocation must both give the same city and state.
		assertEquals("Campinas SP", endereco.getCidade() + " " + endereco.getEstado());
		endereco = new Endereco();
		endereco.setLocation(campinas);
		assertEquals("Campinas SP", endereco.getCidade() + " " + endereco.getEstado());
	}

	@Test
	public void geoRules() throws Exception {
		// 1 grau de latitude ~ 110,6 km aqui; mesma posição, 0 m.
		assertEquals(110, ScriptBroker.calculateDistance("-23.0", "-46.0", "-24.0", "-46.0") / 1000);
		assertEquals(0, ScriptBroker.calculateDistance(-23.0, -46.0, -23.0, -46.0));
		// An outer square with one inner ring. WKT gives longitude before latitude, while
		// isPointInWKT takes latitude first, so (-23.565, -46.655) lies inside the square but
		// outside the ring.
		String quadra = "POLYGON ((-46.66 -23.57, -46.64 -23.57, -46.64 -23.55, -46.66 -23.55, -46.66 -23.57),"
				+ " (-46.651 -23.561, -46.649 -23.561, -46.649 -23.559, -46.651 -23.559, -46.651 -23.561))";
		assertTrue(ScriptBroker.isPointInWKT(quadra, -23.565, -46.655));
		assertFalse(ScriptBroker.isPointInWKT(quadra, -23.58, -46.655));
		// A point inside the inner ring falls in a hole and counts as outside.
		assertFalse("no furo", ScriptBroker.isPointInWKT(quadra, -23.56, -46.65));
		// For a MULTIPOLYGON, being inside any member is enough: (11, 11) lies in the second
		// square.
		assertTrue(ScriptBroker.isPointInWKT("MULTIPOLYGON (((0 0, 1 0, 1 1, 0 0)), ((10 10, 12 10, 12 12, 10 12, 10 10)))", 11, 11));
		try {
			// A truncated polygon must throw rather than answer false.
			ScriptBroker.isPointInWKT("POLYGON ((1 2, 3", 0, 0);
			fail("WKT inválido");
		} catch (Exception esperado) {
		}
	}
}
