/*
 * Robolectric tests for the app's barcode inputs. They cover the licence screen's QR menu, whose
 * scan intent must resolve to the zxing CaptureActivity, and ScriptBroker.readQRCode on generated
 * images. They also cover two hardware scanners chosen by device model through ColetorHelper, and
 * the receiver ScriptBroker creates for a Bluetooth reader. The last two checks are the ML Kit
 * camera scan, which must fail without Google Play services, and the settings button that opens
 * the zxing preferences. Scanner input is simulated by sending broadcasts and then idling the main
 * looper, where registered receivers run.
 */
package br.net.ralredex.ecma.view.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.bluetooth.BarcodeReceiver;
import br.net.ralredex.api.util.ColetorHelper;
import br.net.ralredex.api.util.IColetor;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.interfaces.IBarcodeResult;
import br.net.ralredex.ecma.view.script.ScriptBroker;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.PreferencesFragment;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** Leitura de códigos: QR da licença (leitor zxing), QR numa imagem, ML Kit, coletores e leitor Bluetooth; preferências do leitor. */
@RunWith(RobolectricTestRunner.class)
public class DevicesScanTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void licenceCodeComesFromTheQrScanner() {
		LicencaActivity tela = Robolectric.buildActivity(LicencaActivity.class).setup().get();
		assertTrue(QRCodeFragment.isInstalled(tela));
		// The menu item must start an activity for result with the scan action, and the package
		// manager must resolve that intent to CaptureActivity.
		shadowOf(tela).clickMenuItem(R.id.mn_qrcode);
		ShadowActivity.IntentForResult leitura = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(Constantes.INTENT_ACTION_SCAN, leitura.intent.getAction());
		assertEquals(CaptureActivity.class.getName(),
				app.getPackageManager().resolveActivity(leitura.intent, 0).activityInfo.name);

		// Delivers a fake scan result carrying the SCAN_RESULT extra. The licence field must then
		// show that text.
		shadowOf(tela).receiveResult(leitura.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "1a1a1a2a").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertEquals("1a1a1a2a", ((TextView) tela.findViewById(R.id.editTextLicenca)).getText().toString());
	}

	/**
	 * Draws a 200x200 QR of a fixed text on a white image, with its left edge at x = 100 and its
	 * top at y = topo. The image must be at least 300 wide and topo + 200 high, or setPixel
	 * throws.
	 */
	private static Bitmap imagemComQr(int largura, int altura, int topo) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode("OS-2024-0042", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap imagem = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		imagem.eraseColor(Color.WHITE);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				imagem.setPixel(100 + x, topo + y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return imagem;
	}

	/** O QR no pé da imagem sai das faixas de baixo; perto do topo, da última tentativa, a imagem inteira (issue 15 #3). */
	@Test
	public void qrCodeAtTheFootOrNearTheTopOfAnImageIsRead() throws Exception {
		// The first image is 900 high with the QR at y 680 to 879, near the bottom. The second is
		// 1200 high with the QR at y 20 to 219, near the top. Both must decode to the encoded
		// text.
		assertEquals("OS-2024-0042", ScriptBroker.readQRCode(imagemComQr(400, 900, 680)));
		assertEquals("OS-2024-0042", ScriptBroker.readQRCode(imagemComQr(420, 1200, 20)));
	}

	@Test
	public void hardwareScannersHandTheCodeToTheScript() throws Exception {
		List<String> lidos = new ArrayList<String>();
		// The device model decides which scanner the helper builds. For this model, registering
		// sends an init broadcast, seen as the app's second broadcast, and data arrives under the
		// 'text' extra.
		ShadowBuild.setModel("EA520");
		IColetor unitech = ColetorHelper.builder(app).setHandler((c, i) -> lidos.add(i.getStringExtra("text"))).build().register();
		assertEquals("unitech.scanservice.init", shadowOf(app).getBroadcastIntents().get(1).getAction());
		app.sendBroadcast(new Intent("unitech.scanservice.data").putExtra("text", "7891000315507"));
		shadowOf(Looper.getMainLooper()).idle();
		unitech.unregister();

		// The second model uses a different action and extra name. The handler still reads 'text',
		// so the helper must pass the code on under that key.
		ShadowBuild.setModel("Ranger2");
		IColetor movfast = ColetorHelper.builder(app).setHandler((c, i) -> lidos.add(i.getStringExtra("text"))).build().register();
		app.sendBroadcast(new Intent("com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST")
				.putExtra("EXTRA_BARCODE_DECODING_DATA", "SN-889"));
		shadowOf(Looper.getMainLooper()).idle();
		movfast.unregister();
		// Each collector is unregistered before the model changes, so each broadcast reaches only
		// the collector built for it.
		assertEquals(List.of("7891000315507", "SN-889"), lidos);

		// For a model with no supported scanner, building must throw an exception naming the
		// supported makes. The AssertionError is an Error, not an Exception, so the catch lets it
		// through and it fails the test.
		ShadowBuild.setModel("Pixel 8");
		try {
			ColetorHelper.builder(app);
			throw new AssertionError("modelo sem leitor");
		} catch (Exception esperado) {
			assertTrue(esperado.getMessage().contains("Unitech e Movfast"));
		}
	}

	@Test
	public void bluetoothReaderBroadcastReachesTheScriptReceiver() {
		List<String> lidos = new ArrayList<String>();
		// The test registers the receiver itself as exported, on an action string it chooses.
		BarcodeReceiver receptor = ScriptBroker.createBarcodeReceiver();
		receptor.setOnReceive((c, i) -> lidos.add(i.getStringExtra("text")));
		app.registerReceiver(receptor, new IntentFilter("br.com.leitor.BARCODE"), Context.RECEIVER_EXPORTED);
		app.sendBroadcast(new Intent("br.com.leitor.BARCODE").putExtra("text", "ABC-123"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ABC-123"), lidos);
	}

	/** Sem o Google Play services a leitura do ML Kit chega ao script como falha (o provedor do ML Kit é criado como na abertura do processo). */
	@Test
	public void cameraScanWithoutPlayServicesReportsTheFailureToTheScript() throws Exception {
		Robolectric.setupContentProvider(MlKitInitProvider.class, "br.net.ralredex.app.mlkitinitprovider");
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous callback store the exception where the test
		// thread can read it.
		Exception[] falha = {null};
		ScriptBroker.startScanBarcode(tela, new IBarcodeResult() {
			public void onSuccess(Barcode barcode) {
				throw new AssertionError(barcode.getRawValue());
			}

			public void onCancel() {
				throw new AssertionError("cancelado");
			}

			public void onFailure(Exception e) {
				falha[0] = e;
			}
		});
		// The failure arrives asynchronously, so the test polls up to 100 times, sleeping 20 ms
		// and draining the main looper each round, for about 2 seconds at most.
		for (int i = 0; i < 100 && falha[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(String.valueOf(falha[0]), falha[0] instanceof MlKitException);
	}

	@Test
	public void barcodeReaderSettingsOpenFromConfiguration() {
		// The barcode button must start BarcodePreferencesActivity. That screen is built from the
		// captured intent and, after idling so fragment transactions run, must hold a zxing
		// PreferencesFragment in root_container.
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		config.findViewById(R.id.config_btn_barcode).performClick();
		Intent abrir = shadowOf(config).getNextStartedActivity();
		assertEquals(BarcodePreferencesActivity.class.getName(), abrir.getComponent().getClassName());

		BarcodePreferencesActivity tela = Robolectric.buildActivity(BarcodePreferencesActivity.class, abrir).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tela.getFragmentManager().findFragmentById(R.id.root_container) instanceof PreferencesFragment);
	}
}
