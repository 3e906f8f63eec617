package br.net.ralredex.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.services.OSEService;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

/**
 * Inicia o OSEService após o boot quando a preferência service_iniciar_boot está marcada (a tela
 * de preferências a mostra marcada por padrão). Após a atualização do aplicativo marca a troca de
 * versão (application_package_replace), e o próximo ciclo de sincronização busca de novo a
 * configuração no servidor.
 */
public class BootReceiver extends BroadcastReceiver {

	private static final Logger LOG = Logs.of(BootReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			ControllerPreferences.getInstance().setAppReplace(true);
			OSEController.getController().setAppReplace(true);
			return;
		}
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			return;
		}
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean iniciar = sharedPref.getBoolean(ControllerPreferences.SERVICE_INICIAR_BOOT, true);
		if (LOG.isInfoEnabled()) {
			LOG.info("onReceive-BOOT_COMPLETED iniciar: " + iniciar);
		}
		if (iniciar) {
			OSEService.startService(context);
		}
	}
}
