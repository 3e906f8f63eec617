// Stand-in for the OSE back-end: a small HTTP server (and the presence socket) answering the app's endpoints from the
// data folder (stubs/backend/data) and storing what the app sends under a run folder that tests read back.
package br.net.ralredex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * O servidor aceita qualquer caminho de serviço: o nome do ponto de acesso é o último trecho do caminho
 * (Server.url + "Bv6?..." chega como /servico/Bv6). Fora LGN, cfs3/cf e os downloads (…/arquivos/nome), todo
 * pedido traz uma sessão que os dados conhecem; com outra, a resposta é 403.
 */
public class BackendStandIn {

	public static final int PORTA = 8765;
	public static final int PORTA_PRESENCA = 9999;

	private HttpServer http;
	private ExecutorService executor;
	private ServerSocket presenca;
	private Dados dados;
	private Gravacoes grav;
	private Sincronizacao sinc;

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : PORTA;
		File dados = new File(args.length > 1 ? args[1] : "stubs/backend/data");
		File run = new File(args.length > 2 ? args[2] : "target/backend-run");
		BackendStandIn b = new BackendStandIn();
		b.start(porta, dados, run);
		System.out.println("Servidor OSE (substituto) em http://127.0.0.1:" + porta + "/ , presença na porta "
			+ PORTA_PRESENCA + ", dados " + dados.getAbsolutePath() + ", gravações em " + run.getAbsolutePath());
	}

	public synchronized void start(int port, File dataDir) throws IOException {
		start(port, dataDir, Files.createTempDirectory("ose-backend-run").toFile());
	}

	public synchronized void start(int port, File dataDir, File runDir) throws IOException {
		grav = new Gravacoes(runDir);
		dados = new Dados(dataDir, new File(runDir, "bancos"));
		sinc = new Sincronizacao(dados, grav);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		http.createContext("/", this::atender);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
		presenca = new ServerSocket();
		presenca.setReuseAddress(true);
		presenca.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORTA_PRESENCA));
		Thread t = new Thread(this::aceitarPresenca, "presenca");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
			executor.shutdownNow();
		}
		if (presenca != null) {
			try {
				presenca.close();
			} catch (IOException ignored) {
			}
			presenca = null;
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public File getRunDir() {
		return grav.run;
	}

	// ---- o que o aparelho mandou, lido de volta da pasta de gravações ----

	/** Confirmações recebidas, uma por linha: "GCRPD sessao=S pdid=2". */
	public List<String> confirmacoes() {
		return grav.linhas("confirmacoes.txt");
	}

	/** Mensagens da fila do aparelho (processos tipo 1, eventos tipo 5, ...) descritas campo a campo (mensagens.txt), na ordem em que chegaram. */
	public List<String> mensagensDescritas() {
		return grav.linhas("mensagens.txt");
	}

	/** O arquivo enviado com a remessa (parâmetro r), montado quando todas as partes chegaram; null antes. */
	public File upload(String remessa) {
		File[] fs = new File(grav.run, "uploads").listFiles((d, n) -> n.startsWith(remessa + ".") && !new File(d, n).isDirectory());
		return fs == null || fs.length == 0 ? null : fs[0];
	}

	/** Textos de log enviados pelo aparelho, um por envio. */
	public List<String> logs() {
		List<String> l = new ArrayList<>();
		File[] fs = new File(grav.run, "logs").listFiles();
		if (fs != null) {
			Arrays.sort(fs);
			for (File f : fs) {
				l.add(new String(Gravacoes.ler(f), StandardCharsets.UTF_8));
			}
		}
		return l;
	}

	/** Ações de servidor pedidas (EAC): "aId=1 piid=9001 pdid=2 mensagem=...". */
	public List<String> acoes() {
		return grav.linhas("acoes.txt");
	}

	/** Pedidos de login (LGN): "usuario=1-100 licenca=... forcar=0 resultado=2". */
	public List<String> logins() {
		return grav.linhas("logins.txt");
	}

	/** Avisos de vida (ALV): "sessao=5001 livre=... tamanho=... pendentes=0". */
	public List<String> alives() {
		return grav.linhas("alive.txt");
	}

	/** O que cada conexão ao socket de presença mandou (o IMEI). */
	public List<String> presencas() {
		return grav.linhas("presenca.txt");
	}

	// ---- HTTP ----

	private void atender(HttpExchange ex) throws IOException {
		try {
			String caminho = ex.getRequestURI().getPath();
			String nome = caminho.substring(caminho.lastIndexOf('/') + 1);
			Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
			byte[] corpo = ex.getRequestBody().readAllBytes();
			responder(ex, caminho.contains("/arquivos/") ? arquivo(nome) : rotear(nome, q, corpo));
		} catch (Exception e) {
			e.printStackTrace();
			responder(ex, new Resposta(500, String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	static final class Resposta {
		final int codigo;
		final byte[] corpo;
		final String tipo;

		Resposta(int codigo, byte[] corpo, String tipo) {
			this.codigo = codigo;
			this.corpo = corpo;
			this.tipo = tipo;
		}

		Resposta(int codigo, String texto) {
			this(codigo, texto.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
		}

		Resposta(byte[] binario) {
			this(200, binario, "application/octet-stream");
		}
	}

	static final Resposta OK = new Resposta(200, "OK");

	private Resposta rotear(String nome, Map<String, String> q, byte[] corpo) throws Exception {
		switch (nome) {
			case "cfs3":
			case "cf":
				return imagem(q.get("c"));
			case "LGN":
				return sinc.login(corpo);
			default:
				break;
		}
		int sessao = inteiro(q.get("sessao"), Integer.MIN_VALUE);
		Map<String, Object> usuario = dados.usuarioPorSessao(sessao);
		if (usuario == null) {
			return new Resposta(403, "sessão desconhecida");
		}
		switch (nome) {
			case "Bv6":
				return new Resposta(sinc.pendente(sessao, usuario));
			case "GCRPD":
				return sinc.confirmar(sessao, "GCRPD", q, "PD:" + q.get("pdid") + ":" + sinc.versaoDefinicao(inteiro(q.get("pdid"), 0)));
			case "GCRIP":
				return sinc.confirmar(sessao, "GCRIP", q, "PI:" + q.get("piid"));
			case "GCRLDv3":
				return sinc.confirmar(sessao, "GCRLDv3", q, "LD:" + q.get("ldid") + ":" + q.get("liId") + ":"
					+ sinc.versaoLista(inteiro(q.get("ldid"), 0)));
			case "GCRLDv4":
			case "GCMLD2":
				return sinc.confirmar(sessao, nome, q, "LDB:" + q.get("ldid") + ":" + q.get("versao"));
			case "GFOLD":
				return sinc.confirmar(sessao, "GFOLD", q, "LDB:" + q.get("ldid") + ":");
			case "CASSETS":
				return sinc.confirmar(sessao, "CASSETS", q, "AS:" + q.get("pdId") + ":" + q.get("versao"));
			case "GCPD": {
				Map<String, Object> def = dados.definicao(inteiro(q.get("pdId"), 0));
				return def == null ? new Resposta(404, "") : new Resposta(Protocolo.bytes(o -> sinc.definicao(o, def)));
			}
			case "GCI": {
				Map<String, Object> pi = dados.instancia(inteiro(q.get("piid"), 0));
				return pi == null || !Sincronizacao.doUsuario(pi, usuario) ? new Resposta(404, "")
					: new Resposta(Protocolo.bytes(o -> Protocolo.instancia(o, pi)));
			}
			case "GLPD":
				return new Resposta(Sincronizacao.ids(sinc.definicoesPendentes(sessao)));
			case "GLI":
				return new Resposta(Sincronizacao.ids(sinc.instanciasPendentes(sessao, usuario)));
			case "GOLD":
				return sinc.listaSob(inteiro(q.get("ldid"), 0), 0, null);
			case "GOLDF":
				return sinc.listaSob(inteiro(q.get("ldid"), 0), inteiro(q.get("liId"), 0), null);
			case "LC":
				return sinc.listaSob(inteiro(q.get("aId"), 0), -1, Protocolo.parametros(corpo));
			case "EAC":
				return sinc.acao(q, corpo);
			case "UploadFile3":
				return grav.receberParte(q, corpo);
			case "VUF3":
				return new Resposta(new byte[]{(byte) (grav.partesCompletas(q.get("r"), inteiro(q.get("t"), 1)) ? 1 : 0)});
			case "EMB":
				return grav.guardarMensagem(sessao, corpo);
			case "ALV":
				grav.anexar("alive.txt", "sessao=" + sessao + " livre=" + q.get("livre") + " tamanho=" + q.get("tamanho")
					+ " pendentes=" + q.get("pendentes"));
				return OK;
			case "LOG":
				return grav.guardarLog(sessao, corpo);
			default:
				return new Resposta(404, "ponto de acesso desconhecido: " + nome);
		}
	}

	// ---- imagens (cfs3/cf) e downloads ----

	/** Downloads pedidos pelos scripts (…/arquivos/nome): arquivos da pasta arquivos/ dos dados. */
	private Resposta arquivo(String nome) throws IOException {
		byte[] b = dados.arquivo(nome);
		return b == null ? new Resposta(404, "") : new Resposta(b);
	}

	/** A foto da correlação c, enviada pelo aparelho. */
	private Resposta imagem(String c) {
		if (c == null || !c.matches("[A-Za-z0-9_.-]+")) {
			return new Resposta(400, "");
		}
		File f = upload(c);
		return f == null ? new Resposta(404, "") : new Resposta(200, Gravacoes.ler(f), f.getName().endsWith(".png") ? "image/png" : "image/jpeg");
	}

	// ---- socket de presença ----

	private void aceitarPresenca() {
		ServerSocket ss = presenca;
		while (ss != null && !ss.isClosed()) {
			try {
				Socket s = ss.accept();
				Thread t = new Thread(() -> lerPresenca(s), "presenca-conexao");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** O aparelho manda o IMEI uma vez, sem prefixo nem terminador: cada leitura é gravada como uma linha. */
	private void lerPresenca(Socket s) {
		try (Socket sock = s; InputStream in = sock.getInputStream()) {
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				grav.anexar("presenca.txt", new String(buf, 0, n, StandardCharsets.UTF_8));
			}
		} catch (IOException ignored) {
		}
	}

	// ---- utilidades ----

	private static void responder(HttpExchange ex, Resposta r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.tipo);
		ex.sendResponseHeaders(r.codigo, r.corpo.length == 0 ? -1 : r.corpo.length);
		if (r.corpo.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(r.corpo);
			}
		}
	}

	private static Map<String, String> parametros(String query) {
		Map<String, String> m = new LinkedHashMap<>();
		if (query != null) {
			for (String par : query.split("&")) {
				int i = par.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	static int inteiro(String s, int padrao) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return padrao;
		}
	}
}
