/*
 * Checks each way a script turns a picture into an Arquivo queued for upload. The four ways are
 * the in-app camera screen with time and position, a gallery pick, a bitmap drawn in JPEG and PNG,
 * and photos taken by the device's camera app. Results are read back through
 * Arquivo.getByControleId and ArquivoPendente.getBinario and inspected with ExifInterface. Script
 * screens report the correlation id in a Toast, so the tests use the latest toast text as the
 * lookup key. Positions come from the simulated LocationManager, and gallery images come from the
 * Galeria provider registered under the media authority.
 */
package br.net.ralredex.ecma.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import br.net.ralredex.api.Arquivo;
import br.net.ralredex.api.ArquivoPendente;
import br.net.ralredex.api.DevicesShadows;
import br.net.ralredex.api.location.DevicesGeoTest;
import br.net.ralredex.api.media.CameraHelper;
import br.net.ralredex.api.media.MultiCameraHelper;
import br.net.ralredex.api.media.MultiCameraItem;
import br.net.ralredex.api.permissions.CheckPermission;
import br.net.ralredex.ecma.view.script.ScriptBroker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Fotos pelos scripts: tirar, escolher da galeria, salvar um desenho, importar as da câmera do aparelho; cada uma vira Arquivo para envio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DevicesShadows.Geocoders.class)
public class DevicesCameraTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager lm = DevicesGeoTest.aparelho(app);

	/** Tela de script que pede a foto em onCreate e trata o retorno como os scripts: correlação ou erro num Toast. */
	private EcmaScriptActivity tela(String pedir) {
		// Every permission the app checks is granted before the screen is built.
		shadowOf(app).grantPermissions(CheckPermission.PERMISSIONS);
		// Request code 1100 goes to gallery processing with the picked URI, and every other code
		// goes to processSavePicture. Success toasts the correlation, and failure toasts 'Erro: '
		// followed by the error.
		return Robolectric.buildActivity(EcmaScriptActivity.class, WidgetsScript.intent(EcmaScriptActivity.class,
				"{ onCreate: function(s) { " + pedir + " }, onActivityResult: function(req, res, data) { var tela = this;"
						+ " var ok = function(correlacao, quando) { android.widget.Toast.makeText(tela, correlacao, 0).show(); };"
						+ " var erro = function(e) { android.widget.Toast.makeText(tela, 'Erro: ' + e, 0).show(); };"
						+ " if (req == 1100) ScriptBroker.processSavePictureGallery(this, null, data.getData(), req, res, data, ok, erro);"
						+ " else ScriptBroker.processSavePicture(this, null, req, res, data, ok, erro); } }")).setup().get();
	}

	/** O JPEG guardado para envio com a correlação. */
	static ExifInterface arquivo(String correlacao) throws Exception {
		Arquivo arquivo = Arquivo.getByControleId(correlacao);
		// The correlation doubles as the failure message, naming the id that had no stored file.
		assertNotNull(correlacao, arquivo);
		// EXIF is parsed straight from the stored bytes.
		return new ExifInterface(new ByteArrayInputStream(ArquivoPendente.getBinario(arquivo.arquivoId)));
	}

	private File dcim() {
		// The folder is created under the app's files directory. The result of mkdirs is ignored,
		// so an existing folder is reused.
		File pasta = new File(app.getFilesDir(), "DCIM");
		pasta.mkdirs();
		return pasta;
	}

	@Test
	public void photoWithTimestampAndPositionIsStoredForUpload() throws Exception {
		ShadowActivity tela = shadowOf(tela("ScriptBroker.takePicture(this, 6);"));
		ShadowActivity.IntentForResult pedido = tela.getNextStartedActivityForResult();
		// takePicture asks for the camera request code that adds a timestamp and a position.
		assertEquals(CameraHelper.actionImageCapture.FOTOAPPARAT_TIMESTAMP_GEO, pedido.requestCode);

		// The camera screen is built from a copy of the requested intent, as the system would
		// launch it.
		ActivityController<FotoapparatActivity> controle = Robolectric.buildActivity(FotoapparatActivity.class, new Intent(pedido.intent)).setup();
		FotoapparatActivity camera = controle.get();
		// A fix before capture gives the photo its position.
		shadowOf(lm).simulateLocation(DevicesGeoTest.fix(-23.5505, -46.6333));
		shadowOf(Looper.getMainLooper()).idle();
		camera.findViewById(R.id.capture).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		camera.findViewById(R.id.accept).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Capture followed by accept finishes the camera screen with RESULT_OK.
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// issue 23 #42: o relógio da tela para quando ela é destruída
		controle.pause().stop().destroy();
		TextView relogio = camera.findViewById(R.id.datetimeTextView);
		relogio.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", relogio.getText().toString());

		// The result carries no data intent, so processSavePicture receives null data.
		tela.receiveResult(pedido.intent, Activity.RESULT_OK, null);
		ExifInterface exif = arquivo(ShadowToast.getTextOfLatestToast());
		// The description is the package name followed by the takePicture argument in parentheses,
		// for example '<package> (6)'.
		assertEquals(app.getPackageName() + " (6)", exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
		// Latitude survives the EXIF round trip to within 1e-4 degrees.
		assertEquals(-23.5505, exif.getLatLong()[0], 1e-4);
		assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
	}

	@Test
	public void galleryImageIsStoredForUpload() throws Exception {
		// Registers the gallery provider under the media authority and adds one blue image to it.
		Robolectric.setupContentProvider(DevicesShadows.Galeria.class, "media");
		DevicesShadows.Galeria.adicionar(dcim(), System.currentTimeMillis(), Color.BLUE);
		ShadowActivity tela = shadowOf(tela("this.startActivityForResult(new android.content.Intent(android.content.Intent.ACTION_PICK,"
				+ " android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1100);"));
		ShadowActivity.IntentForResult pedido = tela.getNextStartedActivityForResult();
		// The picked image is returned as item 1 of the external images URI.
		tela.receiveResult(pedido.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
		// Gallery imports are labelled 'Foto da Galeria'.
		assertEquals("Foto da Galeria", arquivo(ShadowToast.getTextOfLatestToast()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
	}

	@Test
	public void drawnBitmapIsSavedAsAPhoto() throws Exception {
		Bitmap desenho = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		desenho.eraseColor(Color.WHITE);
		String[] salvo = new String[2];
		// The assertions read salvo right after the call, so they rely on the callback having run
		// before saveImage returns.
		ScriptBroker.saveImage(desenho, (correlacao, quando) -> {
			salvo[0] = correlacao;
			salvo[1] = quando;
		}, erro -> fail(erro));
		// The first 14 characters of the correlation equal the time string passed with it.
		assertEquals(salvo[0].substring(0, 14), salvo[1]);
		// The EXIF width matches the 200-pixel bitmap.
		assertEquals(200, arquivo(salvo[0]).getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));

		// issue 15 #4: salva em PNG, guarda um PNG
		ScriptBroker.saveImageWithQualityPNG(desenho, 100, (correlacao, quando) -> salvo[0] = correlacao, erro -> fail(erro));
		byte[] png = ArquivoPendente.getBinario(Arquivo.getByControleId(salvo[0]).arquivoId);
		// Bytes 1 to 3 of the PNG signature spell PNG, so this shows the stored file is PNG and
		// not JPEG.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
	}

	@Test
	public void photosTakenByTheDeviceCameraAreImportedAndLeaveTheGallery() throws Exception {
		// O aplicativo de câmera do aparelho.
		ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		// A camera app that answers IMAGE_CAPTURE and the still-image action, with the default
		// category so that implicit intents resolve to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filtro.addAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filtro);
		Robolectric.setupContentProvider(DevicesShadows.Galeria.class, "media");
		EcmaScriptActivity tela = tela("");

		MultiCameraHelper multi = ScriptBroker.createMultiCameraHelper();
		List<MultiCameraItem> novas = new CopyOnWriteArrayList<>();
		multi.setHandlers(msg -> novas.add((MultiCameraItem) msg.obj), msg -> fail(String.valueOf(msg.obj)));
		// Starting the camera launches the still-image action.
		multi.iniciarCamera(tela);
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(tela).getNextStartedActivity().getAction());

		// A red photo stamped one second after now is added to the gallery, and notifyChange
		// alerts observers of the images URI.
		DevicesShadows.Galeria.adicionar(dcim(), System.currentTimeMillis() + 1000, Color.RED);
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		// The handler may run on another thread, so new items go to a thread-safe list and the
		// test polls for up to 200 rounds of 10 ms.
		for (int i = 0; i < 200 && novas.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(1, novas.size());
		// Importing stores the photo for upload and removes it from the gallery, as the assertions
		// below check.
		multi.importarTodasFotos(false);
		multi.pararCamera();
		assertNotNull(Arquivo.getByControleId(novas.get(0).correlation));
		assertTrue(DevicesShadows.Galeria.fotos.isEmpty());
	}
}
