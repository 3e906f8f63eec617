/*
 * Opens a script activity whose onCreate asks ImageGenerator to render an asset page 300 pixels
 * wide with one data value. The test then drives that render by hand and checks the toast carrying
 * the size and the saved JPEG. A second part starts two captures in a row and checks that neither
 * callback fires.
 */
package br.net.ralredex.api.reports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import br.net.ralredex.ecma.view.EcmaScriptActivity;
import br.net.ralredex.ecma.view.WidgetsScript;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A WebView do Robolectric não carrega página nem roda JavaScript: o teste faz o papel da página (lê os dados pela
 * ponte e avisa que renderizou) e o do navegador (fim do carregamento); o resto é o caminho do aplicativo.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsReportTest {

	@Test
	public void reportPageIsDrawnAndSavedAsAnImage() throws Exception {
		String url = "file:///android_asset/relatorio.html";
		WidgetsScript.open(EcmaScriptActivity.class, "{"
				+ "onCreate: function(state) { var self = this, G = br.net.ralredex.api.reports.ImageGenerator;"
				+ " var dados = new java.util.HashMap(); dados.put('cliente', 'Padaria Central');"
				+ " new G().execute(this, '" + url + "', 300, 0, dados, function(webView, bitmap, w, h) {"
				+ "  G.saveImage(self, 'relatorio.jpg', bitmap); android.widget.Toast.makeText(self, w + 'x' + h, 0).show(); }); } }");
		// ImageGenerator keeps its WebView in a private static field, read by reflection because
		// the test needs that view's shadow.
		Field field = ImageGenerator.class.getDeclaredField("webView");
		field.setAccessible(true);
		WebView webView = (WebView) field.get(null);
		ShadowWebView page = shadowOf(webView);
		assertEquals(url, page.getLastLoadedUrl());

		// The bridge answers keys from the data map, and an absent key with an empty string.
		WebViewDataIntegration bridge = (WebViewDataIntegration) page.getJavascriptInterface("WebViewDataIntegration");
		assertEquals("Padaria Central", bridge.obter("cliente"));
		assertEquals("", bridge.obter("endereco"));
		// The page's render-ready call and the browser's page-finished event are both given before
		// any capture is expected.
		bridge.notificarRenderizacaoPronta();
		page.getWebViewClient().onPageFinished(webView, url);
		// idleFor advances the main looper's clock by 30 seconds so delayed capture steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		// Width 300 was requested with height 0, and the callback reports 120 as the height; the
		// saved JPEG must have the same size.
		assertEquals("300x120", ShadowToast.getTextOfLatestToast());
		// saveImage writes relatorio.jpg under external storage.
		byte[] jpg = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "relatorio.jpg").toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		assertEquals(300, saved.getWidth());
		assertEquals(120, saved.getHeight());

		// Issue 22 #46: a new capture drops what the earlier one still has pending, so neither draws before its page loads.
		int[] entregues = new int[2];
		new ImageGenerator().execute(webView.getContext(), url, 200, 0, new HashMap<>(), (v, b, w, h) -> entregues[0]++);
		((WebViewDataIntegration) page.getJavascriptInterface("WebViewDataIntegration")).notificarRenderizacaoPronta();
		page.getWebViewClient().onPageFinished(webView, url);
		// idle runs only tasks already due, not delayed ones. The next execute must drop whatever
		// this capture still has pending, and that capture, which never gets its signals, must not
		// draw even after 30 seconds.
		shadowOf(Looper.getMainLooper()).idle();
		new ImageGenerator().execute(webView.getContext(), url, 200, 0, new HashMap<>(), (v, b, w, h) -> entregues[1]++);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertArrayEquals(new int[]{0, 0}, entregues);
	}
}
