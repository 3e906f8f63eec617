// Stand-in for the OSE back-end: writes the byte layouts the app's SincronizacaoServer, Lista/ListaComplexa and
// Processo read (DataOutputStream, big-endian, modified UTF-8), and reads the layouts the app sends.
package br.net.ralredex.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

final class Protocolo {

	private Protocolo() {
	}

	interface Escrita {
		void escrever(DataOutputStream out) throws Exception;
	}

	static byte[] bytes(Escrita e) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		e.escrever(out);
		out.flush();
		return baos.toByteArray();
	}

	/** Envelope P-GZ: i32 tamanho do buffer (> 0) e o fluxo gzip até o fim do corpo. */
	static void gz(DataOutputStream out, byte[] conteudo) throws IOException {
		out.writeInt(Math.max(1, Math.min(conteudo.length, 65536)));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(baos)) {
			gz.write(conteudo);
		}
		out.write(baos.toByteArray());
	}

	/**
	 * P-LIST: i32 quantidade e, por item, i32 id, utf descrição, i8 quantidade de extensões (127 = um texto JSON)
	 * e as extensões.
	 */
	@SuppressWarnings("unchecked")
	static void itens(DataOutputStream out, List<Map<String, Object>> itens) throws IOException {
		out.writeInt(itens.size());
		for (Map<String, Object> it : itens) {
			out.writeInt(Dados.num(it, "id", 0));
			out.writeUTF(Dados.txt(it, "descricao", ""));
			if (it.get("json") != null) {
				out.writeByte(127);
				out.writeUTF(Json.escrever(it.get("json")));
			} else {
				List<Object> colunas = (List<Object>) it.get("colunas");
				out.writeByte(colunas == null ? 0 : colunas.size());
				if (colunas != null) {
					for (Object c : colunas) {
						out.writeUTF(c instanceof Double && (Double) c == Math.rint((Double) c)
							? Long.toString(((Double) c).longValue()) : String.valueOf(c));
					}
				}
			}
		}
	}

	/** i32 id da lista seguido de P-LIST. */
	static byte[] lista(int listaId, List<Map<String, Object>> itens) throws Exception {
		return bytes(o -> {
			o.writeInt(listaId);
			itens(o, itens);
		});
	}

	/** Resposta de GOLD, GOLDF e LC: marcador 0x0C e P-GZ{ i32 id da lista + P-LIST }. */
	static byte[] listaCompactada(int listaId, List<Map<String, Object>> itens) throws Exception {
		byte[] conteudo = lista(listaId, itens);
		return bytes(o -> {
			o.writeByte(0x0C);
			gz(o, conteudo);
		});
	}

	/** P-PI-IN: uma instância de processo como Processo.getObjectFromBytes a lê. */
	static void instancia(DataOutputStream out, Map<String, Object> pi) throws IOException {
		out.writeLong(Dados.numLong(pi, "criacao"));
		out.writeInt(Dados.num(pi, "id", 0));
		out.writeInt(Dados.num(pi, "definicao", 0));
		out.writeByte(1);
		out.writeUTF(Dados.txt(pi, "rotulo", ""));
		out.writeByte(Dados.num(pi, "passo", 0));
		out.writeInt(Dados.num(pi, "versao", 1));
		out.writeLong(Dados.numLong(pi, "programacao"));
		out.writeLong(Dados.numLong(pi, "expiracao"));
		byte[] content = Dados.txt(pi, "content", "").getBytes("UTF-8");
		out.writeInt(content.length);
		out.write(content);
	}

	/** P-LC-REQ: i8 n e n textos. */
	static String[] parametros(byte[] corpo) throws IOException {
		if (corpo.length == 0) {
			return new String[0];
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(corpo));
		String[] p = new String[Math.max(0, in.readByte())];
		for (int i = 0; i < p.length; i++) {
			p[i] = in.readUTF();
		}
		return p;
	}

	/**
	 * Descreve uma mensagem da fila do aparelho: tipo 1 (P-PI-OUT, estado de um processo) e tipo 5 (P-EVT-OUT,
	 * evento do aparelho) são lidos campo a campo; outros tipos ficam só com o tipo e o tamanho.
	 */
	static String descrever(byte[] m) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(m));
			int tipo = in.readUnsignedByte();
			if (tipo == 1) {
				int seq = in.readInt();
				long envio = in.readLong();
				long criacao = in.readLong();
				int piid = in.readInt();
				int pdid = in.readInt();
				int situacao = in.readByte();
				String rotulo = in.readUTF();
				int passo = in.readByte();
				int tipoVersao = in.readByte();
				int versao = in.readInt();
				long programacao = in.readLong();
				long expiracao = in.readLong();
				byte[] content = new byte[in.readInt()];
				in.readFully(content);
				return String.format("tipo=1 seq=%d envio=%d criacao=%d piid=%d pdid=%d situacao=%d rotulo=%s passo=%d"
						+ " tipoVersao=%d versao=%d programacao=%d expiracao=%d content=%s", seq, envio, criacao, piid, pdid,
					situacao, rotulo, passo, tipoVersao, versao, programacao, expiracao, new String(content, "UTF-8"));
			}
			if (tipo == 5) {
				int seq = in.readInt();
				long envio = in.readLong();
				int destino = in.readInt();
				StringBuilder b = new StringBuilder();
				int n = in.readByte();
				for (int i = 0; i < n && in.available() > 0; i++) {
					b.append(i == 0 ? "" : "|").append(in.readUTF());
				}
				return String.format("tipo=5 seq=%d envio=%d evento=%d parametros=%s", seq, envio, destino, b);
			}
			return "tipo=" + tipo + " tamanho=" + m.length;
		} catch (Exception e) {
			return "ilegivel tamanho=" + m.length;
		}
	}
}
