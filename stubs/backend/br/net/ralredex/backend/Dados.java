// Stand-in for the OSE back-end: reads its data folder (companies, users, definitions and their scripts, lists,
// list databases, instances, actions, settings, assets) and builds what the server hands out from it.
package br.net.ralredex.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Cada leitura vai ao arquivo, de modo que uma mudança na pasta de dados vale já na próxima requisição.
 * Os bancos SQLite das listas são montados com sqlite-jdbc na primeira vez que cada versão é pedida.
 */
final class Dados {

	private final File dir;
	private final File cacheBancos;
	private final Map<String, byte[]> bancos = new HashMap<>();

	Dados(File dir, File cacheBancos) {
		this.dir = dir;
		this.cacheBancos = cacheBancos;
	}

	Object json(String nome) {
		try {
			return Json.ler(new String(Files.readAllBytes(new File(dir, nome).toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("dados: " + nome, e);
		}
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> lista(String nome) {
		File f = new File(dir, nome);
		return f.exists() ? (List<Map<String, Object>>) json(nome) : Collections.emptyList();
	}

	static int num(Map<String, Object> m, String k, int padrao) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).intValue() : padrao;
	}

	static long numLong(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).longValue() : 0L;
	}

	static String txt(Map<String, Object> m, String k, String padrao) {
		Object v = m.get(k);
		return v == null ? padrao : v instanceof String ? (String) v : Json.escrever(v);
	}

	static boolean bool(Map<String, Object> m, String k, boolean padrao) {
		Object v = m.get(k);
		return v instanceof Boolean ? (Boolean) v : padrao;
	}

	// ---- empresas e usuários ----

	Map<String, Object> empresa(int id) {
		for (Map<String, Object> e : lista("empresas.json")) {
			if (num(e, "id", -1) == id) {
				return e;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> usuario(int empresaId, int usuarioId) {
		Map<String, Object> e = empresa(empresaId);
		if (e == null) {
			return null;
		}
		for (Map<String, Object> u : (List<Map<String, Object>>) e.get("usuarios")) {
			if (num(u, "id", -1) == usuarioId) {
				u.put("empresa", (double) empresaId);
				return u;
			}
		}
		return null;
	}

	/** A sessão que o servidor deu a um usuário quando ele entrou pela última vez. */
	@SuppressWarnings("unchecked")
	Map<String, Object> usuarioPorSessao(int sessao) {
		for (Map<String, Object> e : lista("empresas.json")) {
			for (Map<String, Object> u : (List<Map<String, Object>>) e.get("usuarios")) {
				if (num(u, "sessao", Integer.MIN_VALUE) == sessao) {
					u.put("empresa", e.get("id"));
					return u;
				}
			}
		}
		return null;
	}

	// ---- definições de processo ----

	List<Map<String, Object>> definicoes() {
		return lista("definicoes.json");
	}

	Map<String, Object> definicao(int id) {
		return porId(definicoes(), id);
	}

	String script(Map<String, Object> def) {
		try {
			return new String(Files.readAllBytes(new File(dir, "scripts/" + txt(def, "script", "")).toPath()),
				StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("script da definição " + num(def, "id", 0), e);
		}
	}

	// ---- listas, bancos de lista, instâncias, ações ----

	List<Map<String, Object>> listas() {
		return lista("listas.json");
	}

	Map<String, Object> listaPorId(int id) {
		return porId(listas(), id);
	}

	List<Map<String, Object>> bancosDeLista() {
		return lista("bancos.json");
	}

	List<Map<String, Object>> instancias() {
		return lista("instancias.json");
	}

	Map<String, Object> instancia(int id) {
		return porId(instancias(), id);
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> acao(int id) {
		File f = new File(dir, "acoes.json");
		return f.exists() ? (Map<String, Object>) ((Map<String, Object>) json("acoes.json")).get(Integer.toString(id)) : null;
	}

	static Map<String, Object> porId(List<Map<String, Object>> l, int id) {
		for (Map<String, Object> m : l) {
			if (num(m, "id", Integer.MIN_VALUE) == id) {
				return m;
			}
		}
		return null;
	}

	Properties propriedades(String nome) {
		Properties p = new Properties();
		File f = new File(dir, nome);
		if (f.exists()) {
			try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				throw new IllegalStateException(nome, e);
			}
		}
		return p;
	}

	/** As configurações que o servidor empurra para os aparelhos (chave=valor). */
	Properties configuracao() {
		return propriedades("configuracao.properties");
	}

	/**
	 * Monta (uma vez por lista e versão) o arquivo SQLite descrito em bancos.json: cada tabela com suas colunas
	 * (definição SQL de cada uma) e linhas, inseridas com parâmetros.
	 */
	@SuppressWarnings("unchecked")
	synchronized byte[] bancoSqlite(Map<String, Object> banco) throws Exception {
		int lista = num(banco, "lista", 0);
		int versao = num(banco, "versao", 1);
		String chave = lista + "_" + versao;
		byte[] pronto = bancos.get(chave);
		if (pronto != null) {
			return pronto;
		}
		cacheBancos.mkdirs();
		File f = new File(cacheBancos, "lista_" + chave + ".db");
		f.delete();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f.getAbsolutePath())) {
			for (Map<String, Object> t : (List<Map<String, Object>>) banco.get("tabelas")) {
				String nome = txt(t, "nome", "");
				List<Object> colunas = (List<Object>) t.get("colunas");
				try (Statement st = c.createStatement()) {
					st.execute("CREATE TABLE " + nome + " (" + String.join(", ", (List<String>) (List<?>) colunas) + ")");
				}
				String marcas = String.join(",", Collections.nCopies(colunas.size(), "?"));
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + nome + " VALUES (" + marcas + ")")) {
					for (Object linha : (List<Object>) t.get("linhas")) {
						List<Object> valores = (List<Object>) linha;
						for (int n = 0; n < valores.size(); n++) {
							Object v = valores.get(n);
							if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
								v = ((Double) v).longValue();
							}
							ps.setObject(n + 1, v);
						}
						ps.executeUpdate();
					}
				}
			}
		}
		pronto = Files.readAllBytes(f.toPath());
		bancos.put(chave, pronto);
		return pronto;
	}

	// ---- pacote de assets ----

	Properties assets() {
		return propriedades("assets.properties");
	}

	/** A pasta assets/ dos dados compactada (conteúdo do 0x0F). */
	byte[] assetsZip() throws IOException {
		return zip(new File(dir, "assets"));
	}

	/**
	 * Um arquivo para download (arquivos/): o próprio arquivo, ou, para nome.zip / nome.apk sem arquivo, a pasta
	 * arquivos/nome compactada. Null quando não há nenhum dos dois.
	 */
	byte[] arquivo(String nome) throws IOException {
		if (!nome.matches("[A-Za-z0-9_.-]+") || nome.startsWith(".")) {
			return null;
		}
		File f = new File(dir, "arquivos/" + nome);
		if (f.isFile()) {
			return Files.readAllBytes(f.toPath());
		}
		File pasta = new File(dir, "arquivos/" + nome.replaceFirst("\\.(zip|apk)$", ""));
		return !pasta.equals(f) && pasta.isDirectory() ? zip(pasta) : null;
	}

	/**
	 * Entradas de pasta antes dos seus arquivos, como o Decompress do aparelho exige. Um licenca.txt nunca
	 * entra num pacote: a licença não é dada pelo servidor.
	 */
	private static byte[] zip(File raiz) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(baos)) {
			List<File> todos = new ArrayList<>();
			juntar(raiz, todos);
			for (File f : todos) {
				String nome = raiz.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
				if (f.getName().equalsIgnoreCase("licenca.txt")) {
					continue;
				}
				zos.putNextEntry(new ZipEntry(f.isDirectory() ? nome + "/" : nome));
				if (f.isFile()) {
					zos.write(Files.readAllBytes(f.toPath()));
				}
				zos.closeEntry();
			}
		}
		return baos.toByteArray();
	}

	private static void juntar(File d, List<File> todos) {
		File[] fs = d.listFiles();
		if (fs == null) {
			return;
		}
		java.util.Arrays.sort(fs);
		for (File f : fs) {
			todos.add(f);
			if (f.isDirectory()) {
				juntar(f, todos);
			}
		}
	}
}
