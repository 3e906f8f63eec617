package br.net.ralredex.api.logging;

import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.api.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;

/**
 * Executa comandos de diagnóstico (logcat) e grava a saída na pasta pública Download.
 */
public class TerminalCommand {

	private static final Logger LOG = Logs.of(TerminalCommand.class);

	/**
	 * Executa o comando e retorna a sua saída (UTF-8).
	 */
	public static String executar(String... comando) throws IOException, InterruptedException {
		Process processo = new ProcessBuilder(comando).redirectErrorStream(true).start();
		InputStream in = processo.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			IOHelper.copy(in, out);
		} finally {
			in.close();
		}
		processo.waitFor();
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * A saída do logcat; sem o comando (fora de um aparelho Android), o motivo.
	 */
	public static String logcat(String... argumentos) throws InterruptedException {
		String[] comando = new String[argumentos.length + 1];
		comando[0] = "logcat";
		System.arraycopy(argumentos, 0, comando, 1, argumentos.length);
		try {
			return executar(comando);
		} catch (IOException e) {
			return "logcat indisponível: " + e.getMessage();
		}
	}

	/**
	 * Grava todos os buffers do logcat em Download/dump_all_<data>.txt.
	 */
	public static void executeDumpAll() {
		dump("dump_all_", "-d", "-b", "all");
	}

	/**
	 * Grava o logcat principal em Download/dump_logcat_<data>.txt.
	 */
	public static void executeDumpLogcat() {
		dump("dump_logcat_", "-d");
	}

	private static void dump(final String prefixo, final String... argumentos) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String nome = prefixo + Utils.getFlatDateTime() + ".txt";
					if (DirectoryManager.saveFileForFolderDump(nome, logcat(argumentos).getBytes("UTF-8"))) {
						DirectoryManager.addManagerDownload(nome, nome, nome);
					}
				} catch (Exception e) {
					LOG.error("dump " + prefixo, e);
				}
			}
		}, "TerminalCommand").start();
	}
}
