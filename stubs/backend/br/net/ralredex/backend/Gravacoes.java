// Stand-in for the OSE back-end: the run folder where it stores what the app sends (queued messages, logs,
// uploaded file parts) and the lines it records (confirmations, logins, actions, alive, presence).
package br.net.ralredex.backend;

import br.net.ralredex.backend.BackendStandIn.Resposta;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Gravacoes {

	final File run;

	Gravacoes(File run) {
		this.run = run;
		run.mkdirs();
	}

	// ---- arquivos enviados (UploadFile3, VUF3) ----

	private static final String[] EXTENSOES = {"bin", "jpg", "txt", "db"};

	/**
	 * Guarda a parte p de t da remessa r; com todas as partes, monta uploads/&lt;r&gt;.&lt;extensão do tipo&gt;
	 * (1 imagem, 2 texto, 3 SQLite).
	 */
	synchronized Resposta receberParte(Map<String, String> q, byte[] corpo) throws IOException {
		String r = q.get("r");
		if (r == null || !r.matches("[A-Za-z0-9_.-]+")) {
			return new Resposta(400, "remessa inválida");
		}
		int p = BackendStandIn.inteiro(q.get("p"), 1);
		int t = BackendStandIn.inteiro(q.get("t"), 1);
		int tipo = BackendStandIn.inteiro(q.get("tipo"), 0);
		File pasta = new File(run, "uploads/" + r);
		pasta.mkdirs();
		Files.write(new File(pasta, String.format("parte-%03d", p)).toPath(), corpo);
		if (!partesCompletas(r, t)) {
			return BackendStandIn.OK;
		}
		ByteArrayOutputStream tudo = new ByteArrayOutputStream();
		for (int n = 1; n <= t; n++) {
			tudo.write(ler(new File(pasta, String.format("parte-%03d", n))));
		}
		String ext = tipo >= 0 && tipo < EXTENSOES.length ? EXTENSOES[tipo] : EXTENSOES[0];
		Files.write(new File(run, "uploads/" + r + "." + ext).toPath(), tudo.toByteArray());
		return BackendStandIn.OK;
	}

	/** VUF3: o servidor tem as t partes da remessa r. */
	boolean partesCompletas(String r, int t) {
		if (r == null || !r.matches("[A-Za-z0-9_.-]+")) {
			return false;
		}
		for (int n = 1; n <= t; n++) {
			if (!new File(run, "uploads/" + r + String.format("/parte-%03d", n)).exists()) {
				return false;
			}
		}
		return true;
	}

	// ---- fila do aparelho (EMB) e logs (LOG) ----

	/** Descreve a mensagem em mensagens.txt. */
	synchronized Resposta guardarMensagem(int sessao, byte[] corpo) throws IOException {
		if (corpo.length == 0) {
			return new Resposta(400, "mensagem vazia");
		}
		anexar("mensagens.txt", "sessao=" + sessao + " " + Protocolo.descrever(corpo));
		return BackendStandIn.OK;
	}

	synchronized Resposta guardarLog(int sessao, byte[] corpo) throws IOException {
		File pasta = new File(run, "logs");
		pasta.mkdirs();
		String[] ja = pasta.list();
		Files.write(new File(pasta, String.format("%06d-sessao%d.txt", ja == null ? 0 : ja.length, sessao)).toPath(), corpo);
		return BackendStandIn.OK;
	}

	// ---- utilidades ----

	synchronized void anexar(String arquivo, String linha) throws IOException {
		Files.write(new File(run, arquivo).toPath(), (linha.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
			StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	List<String> linhas(String arquivo) {
		File f = new File(run, arquivo);
		try {
			return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] ler(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
