package br.net.ralredex.ecma.view;

import android.content.DialogInterface;
import android.content.Intent;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.HostApplication;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.app.Gui;
import br.net.ralredex.ecma.view.app.HomeActivity;
import br.net.ralredex.ecma.view.images.ImageCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * Application that opens the scripted or built-in menu. It also holds the shared executor, image
 * cache and low-memory listeners, each created lazily.
 */
public class EcmaHostApplication extends HostApplication {

	public static final int CORE_POOL_SIZE = 5;

	private static final Logger LOG = Logs.of(EcmaHostApplication.class);

	public interface OnLowMemoryListener {
		/**
		 * Called when the application's onLowMemory is invoked.
		 */
		public void onLowMemoryReceived();
	}

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(final Runnable r) {
			return new Thread(r, "GreenDroid thread #" + mCount.getAndIncrement());
		}
	};

	private ExecutorService mExecutorService;
	private ImageCache mImageCache;
	private ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();

	public EcmaHostApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void showMenu() {
		boolean isConnected = OSEController.getController().isConnected();
		// When not connected, the main entry is relaunched with SPLASH false, so EcmaHostActivity
		// starts in HOME. NEW_TASK is required to start an activity from an Application context.
		// setPackage keeps the intent inside this app.
		if (!isConnected) {
			Intent intent = new Intent(Constantes.INTENT_ACTION_MAIN);
			intent.putExtra("SPLASH", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage(OSEController.getApplicationContext().getPackageName());
			startActivity(intent);
		} else {
			try {
				// A menuId of Integer.MIN_VALUE means there is no scripted menu, so the built-in
				// HomeActivity is shown instead.
				if (Identificacao.menuId == Integer.MIN_VALUE) {
					Intent intent = new Intent(this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					// The menu instance is created once and reused; desregistrarTodos is called
					// before every executar.
					if (Identificacao.menu == null) {
						Identificacao.menu = DefinicaoProcesso.getByKey(Identificacao.menuId).criarInstancia();
					}
					Identificacao.menu.desregistrarTodos();
					Identificacao.menu.executar(this);
				}
			} catch (Exception e) {
				LOG.error("EcmaHostApplication.showMenu", e);
				// Retry calls showMenu again with no limit; declining ends the application.
				Gui.messageErroShow(this, "Erro", "N\u00e3o foi poss\u00edvel iniciar o aplicativo! Tentar novamente?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showMenu();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								finishApplication();
							}
						});
			}
		}
	}

	@Override
	public void goHome() {
		showMenu();
	}

	/**
	 * Gets the {@link java.util.concurrent.ExecutorService} shared in the
	 * application. You are strongly encouraged to use this to run your
	 * background tasks in order to save resources.
	 * 
	 * @return the application's executor service
	 */
	public ExecutorService getExecutor() {
		// Created on the first call. Holds five threads named "GreenDroid thread #1", "#2" and so
		// on.
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);
		}
		return mExecutorService;
	}

	/**
	 * Gets the {@link ImageCache} shared in the application. You are strongly
	 * encouraged to use this instead of creating you own or instantiate bitmap
	 * yourself in order to save a huge amount of resources.
	 * 
	 * @return the application's image cache
	 */
	public ImageCache getImageCache() {
		if (mImageCache == null) {
			mImageCache = new ImageCache(this);
		}
		return mImageCache;
	}

	/**
	 * Register a callback to be invoked when this application's
	 * {@link #onLowMemory()} method is called.
	 * 
	 * @param listener
	 *            The new listener to add
	 */
	public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
		if (listener != null) {
			// Held weakly, so registering alone does not keep a listener alive. Registering the
			// same listener twice adds two entries, and it is then notified twice.
			mLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));
		}
	}

	/**
	 * Unregister a callback to be invoked when this application's
	 * {@link #onLowMemory()} method is called.
	 * 
	 * @param listener
	 *            The previously added listener to remove
	 */
	public void unregisterOnLowMemoryListener(OnLowMemoryListener listener) {
		if (listener != null) {
			int i = 0;
			while (i < mLowMemoryListeners.size()) {
				final OnLowMemoryListener l = mLowMemoryListeners.get(i).get();
				// Removes every entry for this listener plus any cleared ones. The index advances
				// only when nothing was removed, because a removal shifts the next entry into slot
				// i.
				if (l == null || l == listener) {
					mLowMemoryListeners.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	/* ----------- */
	/* LIFE CYCLES */
	/* ----------- */

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		int i = 0;
		// Cleared references are purged here. The index advances only after a live listener is
		// called.
		while (i < mLowMemoryListeners.size()) {
			final OnLowMemoryListener listener = mLowMemoryListeners.get(i).get();
			if (listener == null) {
				mLowMemoryListeners.remove(i);
			} else {
				listener.onLowMemoryReceived();
				i++;
			}
		}
	}
}
