package br.net.ralredex.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.net.ralredex.api.services.OSEService;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

/**
 * Alvo do alarme repetitivo do OSEService: a cada disparo reinicia o serviço, que roda um passo
 * de trabalho (OSEWorkConsumer).
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final Logger LOG = Logs.of(AlarmReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onReceive");
		}
		OSEService.startService(context);
	}
}
