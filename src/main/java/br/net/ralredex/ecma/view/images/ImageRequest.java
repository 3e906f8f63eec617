/*
 * Runs one image download as a task on the shared executor and reports each stage to a callback
 * through a main-thread handler. load submits the task, which posts started and then downloads and
 * decodes the image with the given options. It then runs the processor, caches the bitmap under
 * its url and posts ended; any exception posts failed instead. cancel sets a flag that silences
 * every event still waiting on the main thread, and asks the executor to interrupt the task.
 */
package br.net.ralredex.ecma.view.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Future;

import org.slf4j.Logger;

/**
 * Baixa uma imagem de uma url no pool de threads da aplicação, decodifica, aplica o ImageProcessor,
 * guarda no ImageCache e avisa o callback na thread principal.
 */
public class ImageRequest {

	private static final Logger LOG = Logs.of(ImageRequest.class);

	/**
	 * Eventos de uma requisição, sempre chamados na thread principal.
	 */
	public static interface ImageRequestCallback {
		void onImageRequestStarted(ImageRequest request);

		void onImageRequestFailed(ImageRequest request, Throwable throwable);

		void onImageRequestEnded(ImageRequest request, Bitmap image);

		void onImageRequestCancelled(ImageRequest request);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final String url;
	private final ImageRequestCallback callback;
	private final ImageProcessor processor;
	private final BitmapFactory.Options options;
	/**
	 * Set once by load under the lock; once it is non-null, later load calls return at once.
	 */
	private Future<?> future;
	/**
	 * Volatile because cancel writes it while the posted events read it on the main thread.
	 */
	private volatile boolean cancelled;

	public ImageRequest(String url, ImageRequestCallback callback, ImageProcessor processor, BitmapFactory.Options options) {
		this.url = url;
		this.callback = callback;
		this.processor = processor;
		this.options = options;
	}

	/**
	 * Inicia o download; uma segunda chamada não faz nada.
	 */
	public synchronized void load(Context context) {
		if (future != null) {
			return;
		}
		future = ImageUtils.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// Every event goes through the same handler from the same task, so started arrives
				// before ended or failed.
				post(new Runnable() {
					@Override
					public void run() {
						callback.onImageRequestStarted(ImageRequest.this);
					}
				});
				try {
					Bitmap bitmap = download();
					if (processor != null && bitmap != null) {
						bitmap = processor.processImage(bitmap);
					}
					// A null from decodeStream or from the processor becomes a failure, so the
					// cache never stores null and ended always receives a bitmap.
					if (bitmap == null) {
						throw new IOException("Imagem inválida: " + url);
					}
					ImageUtils.getImageCache().put(url, bitmap);
					final Bitmap result = bitmap;
					post(new Runnable() {
						@Override
						public void run() {
							callback.onImageRequestEnded(ImageRequest.this, result);
						}
					});
				} catch (final Exception e) {
					LOG.error("load {}", url, e);
					post(new Runnable() {
						@Override
						public void run() {
							callback.onImageRequestFailed(ImageRequest.this, e);
						}
					});
				}
			}
		});
	}

	private Bitmap download() throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Posta o evento na thread principal, a menos que a requisição tenha sido cancelada.
	 */
	private void post(final Runnable event) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					event.run();
				}
			}
		});
	}

	public synchronized void cancel() {
		if (!cancelled) {
			cancelled = true;
			if (future != null) {
				future.cancel(true);
			}
			// Runs on the caller's thread rather than being posted, and only on the first cancel.
			callback.onImageRequestCancelled(this);
		}
	}
}
