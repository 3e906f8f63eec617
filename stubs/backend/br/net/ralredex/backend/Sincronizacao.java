// Stand-in for the OSE back-end: what each device has pending (the poll Bv6 and the pull-by-id endpoints), the
// confirmations, the lists and actions asked on demand, and the login with its configuration stream.
package br.net.ralredex.backend;

import br.net.ralredex.backend.BackendStandIn.Resposta;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cada sessão conhecida (a que o usuário recebeu ao entrar) tem o seu conjunto de confirmações; o que os dados
 * têm e a sessão ainda não confirmou está pendente.
 */
final class Sincronizacao {

	private final Dados dados;
	private final Gravacoes grav;
	private final Map<Integer, Set<String>> confirmados = new HashMap<>();

	Sincronizacao(Dados dados, Gravacoes grav) {
		this.dados = dados;
		this.grav = grav;
		reaplicarConfirmacoes();
	}

	// ---- sincronização (Bv6) ----

	/**
	 * Uma coisa pendente por resposta, nesta ordem: definições (0x01), listas (0x0C/0x02; complexas 0x08 por item
	 * pai), bancos de lista (0x0E), pacote de assets (0x0F), instâncias do usuário (0x03). Sem nada pendente: a
	 * inconformidade do usuário (0x10), se houver, ou liberado (0x00).
	 */
	@SuppressWarnings("unchecked")
	byte[] pendente(int sessao, Map<String, Object> usuario) throws Exception {
		List<Integer> definicoes = definicoesPendentes(sessao);
		if (!definicoes.isEmpty()) {
			Map<String, Object> def = dados.definicao(definicoes.get(0));
			return Protocolo.bytes(o -> {
				o.writeByte(0x01);
				definicao(o, def);
			});
		}
		for (Map<String, Object> l : dados.listas()) {
			int id = Dados.num(l, "id", 0);
			int versao = Dados.num(l, "versao", 1);
			List<Map<String, Object>> itens = (List<Map<String, Object>>) l.get("itens");
			if (Dados.bool(l, "complexa", false)) {
				for (int pai : pais(itens)) {
					if (!confirmado(sessao, "LD:" + id + ":" + pai + ":" + versao)) {
						return Protocolo.bytes(o -> {
							o.writeByte(0x08);
							o.writeInt(pai);
							o.write(Protocolo.lista(id, filhos(itens, pai)));
						});
					}
				}
			} else if (!confirmado(sessao, "LD:" + id + ":0:" + versao)) {
				byte[] conteudo = Protocolo.lista(id, itens);
				boolean compactada = Dados.bool(l, "compactada", false);
				return Protocolo.bytes(o -> {
					o.writeByte(compactada ? 0x0C : 0x02);
					if (compactada) {
						Protocolo.gz(o, conteudo);
					} else {
						o.write(conteudo);
					}
				});
			}
		}
		for (Map<String, Object> b : dados.bancosDeLista()) {
			int lista = Dados.num(b, "lista", 0);
			int versao = Dados.num(b, "versao", 1);
			if (!confirmado(sessao, "LDB:" + lista + ":" + versao)) {
				return Protocolo.bytes(o -> {
					o.writeByte(0x0E);
					Protocolo.gz(o, bancoComCabecalho(b));
				});
			}
		}
		Properties a = dados.assets();
		if (!a.isEmpty() && !confirmado(sessao, "AS:" + a.getProperty("id") + ":" + a.getProperty("versao"))) {
			byte[] zip = dados.assetsZip();
			byte[] conteudo = Protocolo.bytes(o -> {
				o.writeInt(Integer.parseInt(a.getProperty("id")));
				o.writeInt(Integer.parseInt(a.getProperty("versao")));
				o.write(zip);
			});
			return Protocolo.bytes(o -> {
				o.writeByte(0x0F);
				Protocolo.gz(o, conteudo);
			});
		}
		List<Integer> instancias = instanciasPendentes(sessao, usuario);
		if (!instancias.isEmpty()) {
			List<Integer> lote = instancias.subList(0, Math.min(127, instancias.size()));
			return Protocolo.bytes(o -> {
				o.writeByte(0x03);
				o.writeByte(lote.size());
				for (int piid : lote) {
					Protocolo.instancia(o, dados.instancia(piid));
				}
			});
		}
		String inconformidade = Dados.txt(usuario, "inconformidade", "");
		if (!inconformidade.isEmpty()) {
			return Protocolo.bytes(o -> {
				o.writeByte(0x10);
				o.writeUTF(inconformidade);
				o.writeUTF(Dados.txt(usuario, "horarioPermitido", ""));
				o.writeUTF(Dados.txt(usuario, "horarioProximoDia", ""));
			});
		}
		return new byte[]{0x00};
	}

	List<Integer> definicoesPendentes(int sessao) {
		List<Integer> l = new ArrayList<>();
		for (Map<String, Object> d : dados.definicoes()) {
			if (!confirmado(sessao, "PD:" + Dados.num(d, "id", 0) + ":" + Dados.num(d, "versao", 1))) {
				l.add(Dados.num(d, "id", 0));
			}
		}
		return l;
	}

	List<Integer> instanciasPendentes(int sessao, Map<String, Object> usuario) {
		List<Integer> l = new ArrayList<>();
		for (Map<String, Object> pi : dados.instancias()) {
			if (doUsuario(pi, usuario) && !confirmado(sessao, "PI:" + Dados.num(pi, "id", 0))) {
				l.add(Dados.num(pi, "id", 0));
			}
		}
		return l;
	}

	/** O usuário da instância é "empresa-identificador", como Identificacao.usuario no aparelho. */
	static boolean doUsuario(Map<String, Object> pi, Map<String, Object> usuario) {
		return Dados.txt(pi, "usuario", "").equals(Dados.num(usuario, "empresa", 0) + "-" + Dados.num(usuario, "id", 0));
	}

	/** GLPD/GLI: 0 quando nada falta; senão i8 n e n ids (no máximo 127). */
	static byte[] ids(List<Integer> ids) throws Exception {
		if (ids.isEmpty()) {
			return new byte[]{0};
		}
		List<Integer> lote = ids.subList(0, Math.min(127, ids.size()));
		return Protocolo.bytes(o -> {
			o.writeByte(lote.size());
			for (int id : lote) {
				o.writeInt(id);
			}
		});
	}

	int versaoDefinicao(int pdid) {
		Map<String, Object> d = dados.definicao(pdid);
		return d == null ? 0 : Dados.num(d, "versao", 1);
	}

	int versaoLista(int ldid) {
		Map<String, Object> l = dados.listaPorId(ldid);
		return l == null ? 0 : Dados.num(l, "versao", 1);
	}

	/** i32 id da lista, i32 versão e os bytes do arquivo SQLite (conteúdo do 0x0E e da ação "banco"). */
	byte[] bancoComCabecalho(Map<String, Object> b) throws Exception {
		byte[] sqlite = dados.bancoSqlite(b);
		return Protocolo.bytes(o -> {
			o.writeInt(Dados.num(b, "lista", 0));
			o.writeInt(Dados.num(b, "versao", 1));
			o.write(sqlite);
		});
	}

	static List<Integer> pais(List<Map<String, Object>> itens) {
		List<Integer> l = new ArrayList<>();
		for (Map<String, Object> it : itens) {
			int pai = Dados.num(it, "pai", 0);
			if (!l.contains(pai)) {
				l.add(pai);
			}
		}
		return l;
	}

	static List<Map<String, Object>> filhos(List<Map<String, Object>> itens, int pai) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> it : itens) {
			if (Dados.num(it, "pai", 0) == pai) {
				l.add(it);
			}
		}
		return l;
	}

	/**
	 * GOLD (pai 0), GOLDF (itens do pai pedido) e LC (pai -1: todos os itens cujas colunas batem com os
	 * parâmetros, o parâmetro n comparado à coluna n sem distinguir maiúsculas; parâmetro vazio aceita tudo).
	 */
	@SuppressWarnings("unchecked")
	Resposta listaSob(int listaId, int pai, String[] filtro) throws Exception {
		Map<String, Object> l = dados.listaPorId(listaId);
		if (l == null) {
			return new Resposta(404, "");
		}
		List<Map<String, Object>> itens = (List<Map<String, Object>>) l.get("itens");
		List<Map<String, Object>> escolhidos = new ArrayList<>();
		for (Map<String, Object> it : itens) {
			if (filtro == null ? Dados.num(it, "pai", 0) == pai : bate(it, filtro)) {
				escolhidos.add(it);
			}
		}
		return new Resposta(Protocolo.listaCompactada(listaId, escolhidos));
	}

	@SuppressWarnings("unchecked")
	static boolean bate(Map<String, Object> it, String[] filtro) {
		List<Object> colunas = (List<Object>) it.get("colunas");
		for (int n = 0; n < filtro.length; n++) {
			if (filtro[n] != null && !filtro[n].isEmpty()) {
				Object c = colunas != null && n < colunas.size() ? colunas.get(n) : null;
				String v = c instanceof Double && (Double) c == Math.rint((Double) c) ? Long.toString(((Double) c).longValue())
					: String.valueOf(c);
				if (c == null || !v.equalsIgnoreCase(filtro[n])) {
					return false;
				}
			}
		}
		return true;
	}

	// ---- confirmações ----

	synchronized boolean confirmado(int sessao, String chave) {
		Set<String> s = confirmados.get(sessao);
		return s != null && s.contains(chave);
	}

	Resposta confirmar(int sessao, String nome, Map<String, String> q, String chave) throws IOException {
		StringBuilder linha = new StringBuilder(nome);
		for (Map.Entry<String, String> e : q.entrySet()) {
			linha.append(' ').append(e.getKey()).append('=').append(e.getValue());
		}
		linha.append(" chave=").append(chave);
		synchronized (this) {
			aplicar(sessao, chave);
			grav.anexar("confirmacoes.txt", linha.toString());
		}
		return BackendStandIn.OK;
	}

	/** GFOLD (chave terminada em ":") desfaz as confirmações do banco da lista, que volta a ser enviado inteiro. */
	synchronized void aplicar(int sessao, String chave) {
		Set<String> s = confirmados.computeIfAbsent(sessao, k -> new HashSet<>());
		if (chave.endsWith(":")) {
			s.removeIf(c -> c.startsWith(chave));
		} else {
			s.add(chave);
		}
	}

	/** Uma pasta de gravações reaproveitada guarda as confirmações de antes. */
	void reaplicarConfirmacoes() {
		for (String l : grav.linhas("confirmacoes.txt")) {
			Map<String, String> campos = new HashMap<>();
			for (String p : l.split(" ")) {
				int i = p.indexOf('=');
				if (i > 0) {
					campos.put(p.substring(0, i), p.substring(i + 1));
				}
			}
			if (campos.containsKey("chave")) {
				aplicar(BackendStandIn.inteiro(campos.get("sessao"), Integer.MIN_VALUE), campos.get("chave"));
			}
		}
	}

	// ---- ações de processo (EAC) ----

	/**
	 * Ação "consulta": texto JSON com os itens da lista cuja descrição, colunas ou JSON contêm a mensagem. Ação
	 * "banco": um byte de cabeçalho e P-GZ{ lista, versão, SQLite } do banco da lista.
	 */
	@SuppressWarnings("unchecked")
	Resposta acao(Map<String, String> q, byte[] corpo) throws Exception {
		String mensagem = new String(corpo, StandardCharsets.UTF_8);
		grav.anexar("acoes.txt", "aId=" + q.get("aId") + " piid=" + q.get("piid") + " pdid=" + q.get("pdid") + " mensagem=" + mensagem);
		Map<String, Object> a = dados.acao(BackendStandIn.inteiro(q.get("aId"), 0));
		if (a == null) {
			return new Resposta(404, "ação desconhecida");
		}
		int listaId = Dados.num(a, "lista", 0);
		if ("banco".equals(a.get("tipo"))) {
			for (Map<String, Object> b : dados.bancosDeLista()) {
				if (Dados.num(b, "lista", 0) == listaId) {
					byte[] conteudo = bancoComCabecalho(b);
					return new Resposta(Protocolo.bytes(o -> {
						o.writeByte(0x0E);
						Protocolo.gz(o, conteudo);
					}));
				}
			}
			return new Resposta(404, "");
		}
		List<Object> achados = new ArrayList<>();
		Map<String, Object> l = dados.listaPorId(listaId);
		String busca = mensagem.trim().toLowerCase();
		for (Map<String, Object> it : l == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) l.get("itens")) {
			String tudo = (Dados.txt(it, "descricao", "") + " " + Dados.txt(it, "colunas", "") + " "
				+ Dados.txt(it, "json", "")).toLowerCase();
			if (tudo.contains(busca)) {
				achados.add(it);
			}
		}
		return new Resposta(200, Json.escrever(achados));
	}

	// ---- login (LGN) ----

	/**
	 * Corpo: utf usuário ("empresa-identificador"), utf licença, i32 sessão, i8 versão do protocolo, utf build,
	 * i8 forçar. Empresa ou usuário fora dos dados: u8 1 e a mensagem. Usuário conhecido: u8 2, errorId 60000 e a
	 * mensagem (a licença é sempre recusada). Só a atualização de configuração (forçar 1) de um aparelho que
	 * já tem a sessão que o servidor deu a esse usuário recebe u8 0 e a configuração (identificação,
	 * configurações e definições).
	 */
	Resposta login(byte[] corpo) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(corpo));
		String usuarioTxt = in.readUTF();
		String licenca = in.readUTF();
		int sessao = in.readInt();
		int versaoProtocolo = in.readByte();
		String build = in.readUTF();
		boolean forcar = in.readByte() == 1;
		String[] partes = usuarioTxt.split("-");
		Map<String, Object> usuario = partes.length == 2
			? dados.usuario(BackendStandIn.inteiro(partes[0], Integer.MIN_VALUE), BackendStandIn.inteiro(partes[1], Integer.MIN_VALUE)) : null;
		byte[] resposta;
		if (usuario == null) {
			resposta = Protocolo.bytes(o -> {
				o.writeByte(1);
				o.writeUTF("Empresa ou usuário não cadastrado.");
			});
		} else if (forcar && sessao == Dados.num(usuario, "sessao", Integer.MIN_VALUE)) {
			resposta = Protocolo.bytes(o -> {
				o.writeByte(0);
				configuracao(o, usuario);
			});
		} else {
			resposta = Protocolo.bytes(o -> {
				o.writeByte(2);
				o.writeInt(60000);
				o.writeUTF("Licença não autorizada para este aparelho.");
			});
		}
		grav.anexar("logins.txt", "usuario=" + usuarioTxt + " licenca=" + licenca + " sessao=" + sessao + " protocolo="
			+ versaoProtocolo + " build=" + build + " forcar=" + (forcar ? 1 : 0) + " resultado=" + resposta[0]);
		return new Resposta(resposta);
	}

	/**
	 * O fluxo que OSEController.carregarConfiguracao lê: identificação (sessão, nome, admin, serial, menu),
	 * configurações (configuracao.properties: true/false vão como bool, números como int ou long, o resto
	 * como texto) e todas as definições.
	 */
	void configuracao(DataOutputStream o, Map<String, Object> usuario) throws IOException {
		o.writeInt(Dados.num(usuario, "sessao", -1));
		o.writeUTF(Dados.txt(usuario, "nome", ""));
		o.writeBoolean(Dados.bool(usuario, "admin", false));
		o.writeUTF(Dados.txt(usuario, "serial", ""));
		o.writeInt(Dados.num(usuario, "menu", Integer.MIN_VALUE));
		Properties cfg = dados.configuracao();
		o.writeInt(cfg.size());
		for (String chave : new TreeSet<>(cfg.stringPropertyNames())) {
			String v = cfg.getProperty(chave).trim();
			o.writeUTF(chave);
			if (v.equals("true") || v.equals("false")) {
				o.writeByte(2);
				o.writeBoolean(Boolean.parseBoolean(v));
			} else if (v.matches("-?\\d{1,18}")) {
				long n = Long.parseLong(v);
				if (n == (int) n) {
					o.writeByte(1);
					o.writeInt((int) n);
				} else {
					o.writeByte(3);
					o.writeLong(n);
				}
			} else {
				o.writeByte(4);
				o.writeUTF(v);
			}
		}
		List<Map<String, Object>> defs = dados.definicoes();
		o.writeInt(defs.size());
		for (Map<String, Object> d : defs) {
			definicao(o, d);
		}
	}

	// ---- definição de processo (formato de DefinicaoProcesso.getObjectFromBytes) ----

	/**
	 * i32 chave, i8 tipo (0 ordem de serviço, 1 autônomo, 2 automático, 3 menu), i8 tipoVersaoId, i32 versão,
	 * utf rótulo, bool ativo e o script (i32 tamanho e os bytes em UTF-8).
	 */
	void definicao(DataOutputStream o, Map<String, Object> def) throws IOException {
		o.writeInt(Dados.num(def, "id", 0));
		o.writeByte(Dados.num(def, "tipo", 0));
		o.writeByte(Dados.num(def, "tipoVersao", 0));
		o.writeInt(Dados.num(def, "versao", 1));
		o.writeUTF(Dados.txt(def, "rotulo", ""));
		o.writeBoolean(Dados.bool(def, "ativo", true));
		byte[] script = dados.script(def).getBytes(StandardCharsets.UTF_8);
		o.writeInt(script.length);
		o.write(script);
	}
}
