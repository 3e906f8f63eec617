/*
 * Tests two behaviours of AsyncImageButton. Stopping a load that is still pending must reach the
 * listener as one failure. The focused and pressed images load into the shared image cache in the
 * background. The button must still show a StateListDrawable after those loads finish.
 */
package br.net.ralredex.ecma.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;

import br.net.ralredex.ecma.view.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, #11. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsSlipsTest {

	@Test
	public void asyncImageButtonKeepsItsRequestSoItReportsAndStopsLoading() {
		AsyncImageButton button = new AsyncImageButton(Robolectric.buildActivity(Activity.class).setup().get());
		final List<Object> failures = new ArrayList<>();
		button.setOnImageViewLoadListener(new AsyncImageButton.OnImageViewLoadListener() {
			public void onLoadingStarted(AsyncImageButton b) {
			}

			public void onLoadingFailed(AsyncImageButton b, Throwable throwable) {
				failures.add(throwable);
			}

			public void onLoadingEnded(AsyncImageButton b, Bitmap bitmap) {
			}
		});
		// The assertion below relies on the load still being pending right after setUrl.
		button.setUrl("http://127.0.0.1:1/cfs3?c=foto");
		assertTrue(button.isLoading());

		// Stopping must end the load and report it through onLoadingFailed exactly once, with a
		// null throwable.
		button.stopLoading();
		assertFalse(button.isLoading());
		assertEquals(1, failures.size());
		assertEquals(null, failures.get(0));
	}

	/** Issue 25: as imagens de foco e toque que chegam depois só vão para o cache; o botão mantém a lista de estados. */
	@Test
	public void asyncImageButtonKeepsItsStateListWhenTheOtherStatesArrive() throws Exception {
		AsyncImageButton button = new AsyncImageButton(Robolectric.buildActivity(Activity.class).setup().get());
		String normal = "file:///normal.png", focused = image("foco"), pressed = image("toque");
		// The normal image goes into the cache first, so only the focused and pressed images have
		// to be loaded from their temp files.
		ImageUtils.getImageCache().put(normal, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		button.setImageStateListDrawable(normal, focused, pressed);

		// Waits at most 250 × 20 ms, about 5 s, until both background images are in the cache.
		for (int i = 0; i < 250 && (ImageUtils.getImageCache().get(focused) == null || ImageUtils.getImageCache().get(pressed) == null); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		// Runs the callbacks posted to the main looper, which apply the loaded images to the
		// button.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ImageUtils.getImageCache().get(pressed) != null);
		// Index 1 is the top compound drawable, and it must still be the state list after the late
		// images arrive.
		assertTrue(button.getCompoundDrawables()[1] instanceof StateListDrawable);
	}

	/**
	 * Writes an 8×8 PNG to a temp file and returns its file: URI, which the button can load.
	 */
	private static String image(String name) throws Exception {
		File file = File.createTempFile(name, ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.toURI().toString();
	}
}
