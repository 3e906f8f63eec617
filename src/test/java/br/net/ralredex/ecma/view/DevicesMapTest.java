/*
 * Drives the scripted map screen and the address-picking map screen under Robolectric without the
 * Google Play services map. remoto builds dynamic proxies that answer every map call. Each
 * marker-returning call yields a new proxy appended to a shared list, and each setOn… call stores
 * its listener in the static ouvintes map. A test can then hand the screen a GoogleMap, count its
 * markers and fire the listener the screen registered. Position and addresses come from the
 * LocationManager prepared by DevicesGeoTest.aparelho and from the Geocoders shadow named in
 * @Config.
 */
package br.net.ralredex.ecma.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import br.net.ralredex.api.DevicesShadows;
import br.net.ralredex.api.entity.Endereco;
import br.net.ralredex.api.location.DevicesGeoTest;

import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Mapas. Sem o Google Play services o mapa não chega (onMapReady): o teste o entrega com um delegado
 * que guarda os marcadores; os eventos que o mapa daria (clique, câmera parada) são chamados como ele os chama.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicesShadows.Geocoders.class)
public class DevicesMapTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Prepared for each test instance by DevicesGeoTest.aparelho; the click test pushes a fix
	 * through it so the screen's getMyLocation has a position.
	 */
	private final LocationManager lm = DevicesGeoTest.aparelho(app);

	/** Os ouvintes que o mapa recebeu (setOnMarkerClickListener …), pelo nome do método. */
	private static final Map<String, Object> ouvintes = new HashMap<>();

	/** Um objeto do mapa (interfaces do Play services): posição e hash do marcador que o criou. */
	@SuppressWarnings("unchecked")
	private static <T> T remoto(Class<T> tipo, MarkerOptions opcoes, List<zzah> marcadores) {
		// The handler answers by method name and return type: any setOn… method stores its first
		// argument, a method returning zzah builds a new proxy from the MarkerOptions in args[0],
		// and all others fall through to the return-type switch below.
		return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] {tipo}, (p, metodo, args) -> {
			if (metodo.getName().startsWith("setOn")) {
				// ouvintes is static, so listeners outlive a test, and a later call with the same
				// method name replaces the earlier one.
				ouvintes.put(metodo.getName(), args[0]);
			}
			Class<?> r = metodo.getReturnType();
			if (r == zzah.class) {
				// The new proxy keeps its own options, so its later LatLng calls report that
				// marker's position; the 'base' marker added at -23.55, -46.63 answers with
				// exactly that LatLng.
				zzah marcador = remoto(zzah.class, (MarkerOptions) args[0], marcadores);
				marcadores.add(marcador);
				return marcador;
			}
			// An int answer is the identity hash of the creating options, so proxies built from
			// one MarkerOptions agree and different markers differ; proxies made with null options
			// get 0. boolean answers false, an interface result gets a nested proxy sharing the
			// same options and list, and any other type gets null.
			return r == LatLng.class ? opcoes.getPosition() : r == int.class ? System.identityHashCode(opcoes)
					: r == boolean.class ? false : r.isInterface() ? remoto(r, opcoes, marcadores) : null;
		});
	}

	@Test
	public void scriptedMapGetsItsMarkersAndAClickOnATaggedOneReachesTheScript() throws Exception {
		EcmaScriptMapActivity mapa = Robolectric.buildActivity(EcmaScriptMapActivity.class, WidgetsScript.intent(
				EcmaScriptMapActivity.class, "{ onCreate: function(s) { this.setContentView(R.layout.activity_map); },"
						+ " onMapReady: function(m) { this.addMarker('OS 55', 'Rua Augusta', -23.5535, -46.652, 'os55');"
						+ "  this.addMarker('base', '', -23.55, -46.63, null); },"
						+ " onMarkerClick: function(marker) {"
						+ "  android.widget.Toast.makeText(this, 'marcador ' + marker.getPosition().latitude, 0).show(); },"
						+ " onInfoWindowClick: function(marker) { android.widget.Toast.makeText(this, 'janela', 0).show(); },"
						+ " onSearchMarkerClick: function(marker, tag) {"
						+ "  android.widget.Toast.makeText(this, tag + ' ' + marker.getPosition().latitude, 0).show(); } }"))
				.setup().get();
		List<zzah> marcadores = new ArrayList<zzah>();
		BitmapDescriptorFactory.zza(remoto(zzi.class, null, marcadores));
		// onMapReady runs the script's onMapReady, whose two addMarker calls go through the
		// delegate proxy. That leaves 'OS 55' (tag os55) at index 0 and the untagged 'base' at
		// index 1.
		mapa.onMapReady(new GoogleMap(remoto(IGoogleMapDelegate.class, null, marcadores)));
		assertEquals(2, marcadores.size());
		// o toque chega pelo ouvinte que a tela registrou no mapa (issue 15 #9)
		zzav toque = (zzav) ouvintes.get("setOnMarkerClickListener");
		// The untagged marker goes to the script's onMarkerClick, which toasts its latitude,
		// -23.55.
		toque.zzb(marcadores.get(1));
		assertEquals("marcador -23.55", ShadowToast.getTextOfLatestToast());
		// The tagged marker goes to onSearchMarkerClick instead, which also receives the tag,
		// giving "os55 -23.5535".
		toque.zzb(marcadores.get(0));
		assertEquals("os55 -23.5535", ShadowToast.getTextOfLatestToast());
		// o toque no marcador não é toque na janela de informações (issue 18)
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void scriptedMapKnowsThePositionAndGetsTheAddressOfAClick() {
		EcmaScriptMapActivity mapa = Robolectric.buildActivity(EcmaScriptMapActivity.class, WidgetsScript.intent(
				EcmaScriptMapActivity.class, "{ onCreate: function(s) { this.setContentView(R.layout.activity_map); },"
						+ " onMapClick: function(latLng) { var eu = this.getMyLocation();"
						+ "  android.widget.Toast.makeText(this, this.getFromLocation(latLng) + ' / ' + eu.getLatitude(), 0).show(); } }"))
				.setup().get();
		shadowOf(lm).simulateLocation(DevicesGeoTest.fix(-23.5505, -46.6333));
		// Idling delivers the simulated fix to the screen before the click, so getMyLocation
		// returns -23.5505.
		shadowOf(Looper.getMainLooper()).idle();
		mapa.onMapClick(new LatLng(-23.5535, -46.6520));
		assertEquals("Rua Augusta, 500, São Paulo, Brasil / -23.5505", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressPickingMapHandsOnTheAddressWhereTheCameraStopped() throws Exception {
		MapActivity mapa = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup().get();
		mapa.onCameraChange(new CameraPosition(new LatLng(-23.5535, -46.6520), 16f, 0f, 0f));
		// A câmera parada por 2 s é medida no relógio do sistema, que o looper do teste não adianta.
		Thread.sleep(2100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TextView rua = mapa.findViewById(R.id.endereco);
		// The address reaches the field later, so the loop polls for up to 200 rounds of 10 ms and
		// stops as soon as the street text is non-empty.
		for (int i = 0; i < 200 && rua.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Rua Augusta", rua.getText().toString());
		assertEquals("01305-000", ((TextView) mapa.findViewById(R.id.cep)).getText().toString());

		ViewGroup barra = mapa.findViewById(R.id.actionbar_compat);
		// The last child of the compat action bar is the confirming action; clicking it finishes
		// the screen with RESULT_OK and the address in the result intent.
		barra.getChildAt(barra.getChildCount() - 1).performClick();
		assertTrue(mapa.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mapa).getResultCode());
		Intent resultado = shadowOf(mapa).getResultIntent();
		assertTrue(resultado.getBooleanExtra(MapActivity.EXTRA_SUCCESS, false));
		Endereco endereco = (Endereco) resultado.getSerializableExtra(MapActivity.EXTRA_ADDRESS);
		assertEquals("500", endereco.getNumero());
		assertEquals(-23.5535, endereco.getLatitude(), 1e-9);
	}
}
