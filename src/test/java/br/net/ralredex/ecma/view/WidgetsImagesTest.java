/*
 * Before each test a fresh temporary run directory gets an uploads folder with two blank JPEGs,
 * 60×40 and 30×50. BackendStandIn is then started on its port with the stub data and that
 * directory, and After stops it. Since the photos carry no content, their sizes tell them apart.
 * Downloads finish outside the test thread, so each test polls the main looper with short sleeps.
 */
package br.net.ralredex.ecma.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.backend.BackendStandIn;
import br.net.ralredex.ecma.view.adapter.RecyclerImageAdapter;
import br.net.ralredex.ecma.view.widget.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Fotos que o servidor substituto serve em cfs3 (as enviadas pelo aparelho, na pasta uploads da execução). */
@RunWith(RobolectricTestRunner.class)
public class WidgetsImagesTest {

	private final BackendStandIn backend = new BackendStandIn();

	@Before
	public void startServer() throws Exception {
		File run = Files.createTempDirectory("widgets-run").toFile();
		File uploads = new File(run, "uploads");
		uploads.mkdirs();
		photo(new File(uploads, "foto1.jpg"), 60, 40);
		photo(new File(uploads, "foto2.jpg"), 30, 50);
		backend.start(BackendStandIn.PORTA, new File("stubs/backend/data"), run);
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	private static void photo(File file, int width, int height) throws Exception {
		// try-with-resources closes the file before the server is started.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static Bitmap await(ImageView view, int width) throws InterruptedException {
		// Polls up to 250 rounds of 20 ms, about 5 s, until the view shows a bitmap of the
		// expected width; after the loop the current bitmap is returned anyway, and the caller's
		// height check decides.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width) {
				break;
			}
			Thread.sleep(20);
		}
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void serverPhotosAreShownAndKeptAsLocalFiles() throws Exception {
		EcmaScriptActivity activity = WidgetsScript.open(EcmaScriptActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_activity);"
				+ " var foto = new br.net.ralredex.ecma.view.widget.PhotoView(this); foto.setId(7); this.addControl(foto);"
				+ " foto.setImageDownloadImageByCorrelation(this, 'foto2');"
				+ " ScriptBroker.imageOk(this, 'foto1', 'Foto da visita', null); } }");
		// imageOk shows an AlertDialog whose content's first child is the ImageView for foto1.
		ViewGroup content = (ViewGroup) shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView();
		Bitmap dialogPhoto = await((ImageView) content.getChildAt(0), 60);
		assertEquals(40, dialogPhoto.getHeight());
		Bitmap thumbnail = await((PhotoView) activity.findViewById(7), 30);
		assertEquals(50, thumbnail.getHeight());

		// Each download leaves a copy in the app's temp directory, named after the correlation
		// plus .jpg.
		String temp = DirectoryManager.getTempDirectoryPath(activity);
		assertTrue(new File(temp, "foto1.jpg").exists());
		assertTrue(new File(temp, "foto2.jpg").exists());
	}

	/** Issue 24 #13, #48: a photo the server does not have (404) is answered as a failure. */
	@Test
	public void missingServerPhotosAreReportedAsFailures() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		List<String> answers = new ArrayList<>();
		// foto9 is not in uploads, so both callbacks get false; they may arrive in either order,
		// hence the comparison as sets.
		BitmapManager.downloadImageByCorrelation(app, "foto9", (ok, correlation) -> answers.add("download " + ok));
		BitmapManager.resizeDownloadImageByCorrelation(app, "foto9", (ok, correlation) -> answers.add("resize " + ok));
		for (int i = 0; i < 250 && answers.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(new HashSet<>(Arrays.asList("download false", "resize false")), new HashSet<>(answers));
	}

	/** Issue 25: a linha reaproveitada para outra foto durante o download não mostra a foto que chega depois. */
	@Test
	public void recycledRowDoesNotShowThePhotoOfItsEarlierItem() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerImageAdapter adapter = new RecyclerImageAdapter(activity, new String[]{"foto1", "foto3"}, 60, 60);
		RecyclerImageAdapter.ImageViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
		// The holder is rebound to foto3 before foto1's download finishes, so when foto1 arrives
		// the row already belongs to another item, and foto3 is absent from the server.
		adapter.bindViewHolder(holder, 0);
		adapter.bindViewHolder(holder, 1);

		File foto1 = new File(DirectoryManager.getTempDirectoryPath(activity), "foto1.jpg");
		// The cached foto1 file shows its download did complete, so the null drawable is not just
		// a slow download.
		for (int i = 0; i < 250 && !foto1.exists(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(foto1.exists());
		assertNull(((ImageView) holder.itemView.findViewById(R.id.recycler_image)).getDrawable());
	}
}
