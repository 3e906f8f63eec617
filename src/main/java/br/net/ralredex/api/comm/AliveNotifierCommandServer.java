package br.net.ralredex.api.comm;

import android.content.Context;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Server;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

/**
 * Avisa o servidor (ALV) que o aparelho está ativo, com o espaço livre e usado da fila de
 * comandos e a quantidade de mensagens pendentes.
 */
public class AliveNotifierCommandServer extends CommandServer {

	private static final Logger LOG = Logs.of(AliveNotifierCommandServer.class);

	/**
	 * Espaço livre e usado da fila de comandos, atualizados pelo CommManager a cada leitura.
	 */
	public static long rmsCmdFree;

	public static long rmsCmdSize;

	public AliveNotifierCommandServer(Context context, AsyncCommunication asyncCommunication) {
		super(context, asyncCommunication);
	}

	@Override
	public void processar() {
		status = 4;
		try {
			String url = Server.url + "ALV?sessao=" + Integer.toString(Identificacao.sessao)
					+ "&livre=" + Long.toString(rmsCmdFree)
					+ "&tamanho=" + Long.toString(rmsCmdSize)
					+ "&pendentes=" + Integer.toString(BinaryCommandServer.count());
			BrokerResponse broker = HttpHelper.communicateViaGet2(url);
			if (broker.codigoResposta == 200) {
				status = 1;
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
	}
}
