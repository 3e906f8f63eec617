package br.net.ralredex.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.net.ralredex.api.services.GpsLoggingService;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

/**
 * Alvo do alarme exato (disparo único) de GpsLoggingService: reinicia o serviço com o mesmo
 * intervalo, que atualiza a posição e arma o próximo alarme.
 */
public class AlarmGpsReceiver extends BroadcastReceiver {

	private static final Logger LOG = Logs.of(AlarmGpsReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		// 10000 ms é o intervalo padrão do GpsLoggingService.
		int intervalo = intent.getIntExtra("INTERVAL", 10000);
		if (LOG.isDebugEnabled()) {
			LOG.debug("onReceive-INTERVAL: {}", intervalo);
		}
		GpsLoggingService.startService(context, intervalo);
	}
}
