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

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Mapas. Sem o Google Play services o mapa não chega (onMapReady), nem os marcadores; os eventos que
 * o mapa daria (clique, câmera parada) são chamados como ele os chama.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicesShadows.Geocoders.class)
public class DevicesMapTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager lm = DevicesGeoTest.aparelho(app);

	@Test
	public void scriptedMapKnowsThePositionAndGetsTheAddressOfAClick() {
		EcmaScriptMapActivity mapa = Robolectric.buildActivity(EcmaScriptMapActivity.class, DevicesScript.intent(
				EcmaScriptMapActivity.class, "{ onCreate: function(s) { this.setContentView(R.layout.activity_map); },"
						+ " onMapClick: function(latLng) { var eu = this.getMyLocation();"
						+ "  android.widget.Toast.makeText(this, this.getFromLocation(latLng) + ' / ' + eu.getLatitude(), 0).show(); } }"))
				.setup().get();
		shadowOf(lm).simulateLocation(DevicesGeoTest.fix(-23.5505, -46.6333));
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
		for (int i = 0; i < 200 && rua.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Rua Augusta", rua.getText().toString());
		assertEquals("01305-000", ((TextView) mapa.findViewById(R.id.cep)).getText().toString());

		ViewGroup barra = mapa.findViewById(R.id.actionbar_compat);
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
