package br.net.ralredex.ecma.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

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
		button.setUrl("http://127.0.0.1:1/cfs3?c=foto");
		assertTrue(button.isLoading());

		button.stopLoading();
		assertFalse(button.isLoading());
		assertEquals(1, failures.size());
		assertEquals(null, failures.get(0));
	}
}
