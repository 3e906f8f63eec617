package br.net.ralredex.ecma.view.images;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.EcmaHostApplication;
import br.net.ralredex.ecma.view.util.ImageUtils;

import org.slf4j.Logger;

/**
 * Cache em memória das imagens baixadas, por url. O tamanho é limitado em bytes (1/8 da memória da
 * aplicação) e o cache é esvaziado quando a aplicação recebe aviso de pouca memória.
 */
public class ImageCache implements EcmaHostApplication.OnLowMemoryListener {

	private static final Logger LOG = Logs.of(ImageCache.class);

	private final LruCache<String, Bitmap> cache;

	public ImageCache(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int maxBytes = am.getMemoryClass() * 1024 * 1024 / 8;
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		ImageUtils.registerOnLowMemoryListener(this);
	}

	/**
	 * Retorna a imagem da url, ou null se não estiver no cache.
	 */
	public Bitmap get(String url) {
		return url == null ? null : cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public void flush() {
		cache.evictAll();
	}

	@Override
	public void onLowMemoryReceived() {
		if (LOG.isInfoEnabled()) {
			LOG.info("onLowMemoryReceived - esvaziando cache de imagens");
		}
		flush();
	}
}
