package br.net.ralredex.api.logging;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Server;
import br.net.ralredex.api.slf4j.Logs;

/**
 * Envia o logcat do aparelho ao servidor (LOG), quando a configuração EnviarLogcat pede.
 */
public class Logcat {

	private static final org.slf4j.Logger LOG = Logs.of(Logcat.class);

	/**
	 * Roda numa thread própria, pois é chamado na inicialização (thread principal).
	 */
	public static void enviarLogcat() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Logger.urlLog = Server.url + "LOG?sessao=" + Integer.toString(Identificacao.sessao);
					boolean enviado = Logger.sendToServer(TerminalCommand.logcat("-d"));
					if (LOG.isInfoEnabled()) {
						LOG.info("enviarLogcat: " + enviado);
					}
				} catch (Exception e) {
					LOG.error("enviarLogcat", e);
				}
			}
		}, "Logcat").start();
	}
}
