package br.net.ralredex.api.services;

import android.app.Service;
import android.content.Context;
import android.os.PowerManager;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

/**
 * Serviço que mantém o aparelho acordado (PARTIAL_WAKE_LOCK) enquanto um ciclo de trabalho roda.
 * O wake lock expira sozinho após OSEController.tempoEsperaWakeLook ms.
 */
public abstract class OSEWakefulService extends Service {

	private static final Logger LOG = Logs.of(OSEWakefulService.class);

	private static final String WAKE_LOCK_TAG = "OSE:OSEWakefulService";

	private PowerManager.WakeLock wakeLock;

	/**
	 * Obtém (ou renova) o wake lock.
	 */
	public synchronized void obterWakeLock(Context context) {
		liberarWakeLock();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire(OSEController.getController().tempoEsperaWakeLook);
		if (LOG.isDebugEnabled()) {
			LOG.debug("obterWakeLock");
		}
	}

	public synchronized void liberarWakeLock() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
	}
}
