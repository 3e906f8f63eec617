package br.net.ralredex.api.comm;

import android.content.Context;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Server;
import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.interfaces.IProcessCommands;
import br.net.ralredex.api.slf4j.Logs;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Envia ao servidor (EMB) as mensagens guardadas no CommManager, na ordem; cada mensagem aceita
 * sai da fila. Para na primeira que o servidor não aceitar.
 */
public class BinaryCommandServer extends CommandServer implements IProcessCommands {

	private static final Logger LOG = Logs.of(BinaryCommandServer.class);

	/**
	 * Registros aceitos na leitura atual; saem da fila depois que a leitura termina.
	 */
	private final List<Long> enviados = new ArrayList<Long>();

	public BinaryCommandServer(Context context, AsyncCommunication asyncCommunication) {
		super(context, asyncCommunication);
	}

	/**
	 * Quantidade de mensagens aguardando envio.
	 */
	public static int count() {
		DB db = new DB(CommManager.DB_COMMMANAGER);
		try {
			return db.count();
		} finally {
			db.close();
		}
	}

	public static String criarUrlEnvio() {
		return Server.url + "EMB?sessao=" + Integer.toString(Identificacao.sessao);
	}

	@Override
	public void processar() {
		status = 4;
		enviados.clear();
		CommManager.generateCommand(this);
		for (Long recordId : enviados) {
			CommManager.deleteById(recordId);
		}
	}

	@Override
	public boolean onCommand(long recordId, byte[] command) {
		CommMessage message = command != null ? CommMessage.getObjectFromBytes(recordId, command) : null;
		if (message == null || message.data == null) {
			// Sem dados não há o que enviar.
			enviados.add(recordId);
			return true;
		}
		try {
			if (HttpHelper.communicateViaPost3(criarUrlEnvio(), message.data)) {
				enviados.add(recordId);
				return true;
			}
		} catch (Exception e) {
			LOG.error("onCommand " + recordId, e);
		}
		return false;
	}

	@Override
	public void onEOF() {
		status = 1;
	}
}
