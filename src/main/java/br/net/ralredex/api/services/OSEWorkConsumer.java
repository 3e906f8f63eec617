package br.net.ralredex.api.services;

import android.content.Context;

import br.net.ralredex.api.Processo;
import br.net.ralredex.api.comm.AsyncCommunication;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

/**
 * Um passo do trabalho em segundo plano: expira os processos vencidos e inicia um ciclo de
 * comunicação com o servidor (envio da fila e dos arquivos, busca do que está pendente).
 */
public class OSEWorkConsumer {

	private static final Logger LOG = Logs.of(OSEWorkConsumer.class);

	private AsyncCommunication asyncCommunication;

	public OSEWorkConsumer(Context context) {
	}

	/**
	 * Não bloqueia: o ciclo roda na thread do AsyncCommunication.
	 */
	public boolean doWork() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("doWork-START");
		}
		Processo.checkExpired();
		asyncCommunication = OSEController.getController().getAsyncCommunication();
		return true;
	}

	/**
	 * Espera o fim do ciclo iniciado por doWork, até o tempo indicado.
	 */
	public boolean aguardarFim(long tempoMaximo) throws InterruptedException {
		long limite = System.currentTimeMillis() + tempoMaximo;
		while (asyncCommunication != null && !asyncCommunication.isFinish()) {
			if (System.currentTimeMillis() > limite) {
				return false;
			}
			Thread.sleep(500);
		}
		return true;
	}
}
