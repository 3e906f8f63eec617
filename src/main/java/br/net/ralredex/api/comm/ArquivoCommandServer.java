/*
 * Turns each new Arquivo (situation 1) into upload work. For each file it reads the pending
 * binary, works out how many parts it splits into, writes one ControleEnvioArquivo record per part
 * into the store named ControleEnvioArquivo.TAG, and then moves the file to situation 2.
 * TransferWithValidationCommandServer later cuts the same binary with tamanhoPacote, so both
 * classes agree on where each part starts. An exception stops the loop and sets status 4.
 */
package br.net.ralredex.api.comm;

import android.content.Context;

import br.net.ralredex.api.Arquivo;
import br.net.ralredex.api.ArquivoPendente;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.media.ControleEnvioArquivo;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import java.util.List;

import org.slf4j.Logger;

/**
 * Prepara o envio dos arquivos novos (SituacaoId 1): divide o binário em partes e grava um
 * ControleEnvioArquivo por parte, que o TransferWithValidationCommandServer envia.
 */
public class ArquivoCommandServer extends CommandServer {

	private static final Logger LOG = Logs.of(ArquivoCommandServer.class);

	/**
	 * Lifecycle of a file: this class moves it from 1 to 2. After validation the transfer server
	 * moves it to 3, or back to 1 so it is prepared and sent again.
	 */
	public static final byte SITUACAO_NOVO = 1;
	public static final byte SITUACAO_EM_ENVIO = 2;
	public static final byte SITUACAO_ENVIADO = 3;

	/**
	 * 64 KiB, the smallest part size ever used.
	 */
	public static final int TAMANHO_PACOTE = 64 * 1024;

	public ArquivoCommandServer(Context context, AsyncCommunication asyncCommunication) {
		super(context, asyncCommunication);
	}

	/**
	 * Tamanho de cada parte; as partes são contadas num byte, então no máximo 127.
	 */
	public static int tamanhoPacote(int tamanhoBinario) {
		// This is a ceiling division that grows the part size only when 127 parts of 64 KiB can't
		// hold the binary. For example, 10,000,000 bytes gives (10,000,000 + 126) / 127 = 78,741,
		// which is above 65,536, so the file fits in at most 127 parts. A binary of 1,000,000
		// bytes stays at 65,536.
		return Math.max(TAMANHO_PACOTE, (tamanhoBinario + 126) / 127);
	}

	/**
	 * Uses the shared read-only connection, so the close in finally does not close it for other
	 * users.
	 */
	private static List<Arquivo> getNovos() {
		DB db = new DB(true);
		try {
			return Utils.getListDB(Arquivo.class, db.rawQuery(Arquivo.getScriptSelect(), "SituacaoId = ?",
					new String[]{Byte.toString(SITUACAO_NOVO)}, "ArquivoId"));
		} finally {
			db.close();
		}
	}

	/**
	 * Quantidade de arquivos ainda não preparados para envio.
	 */
	public static int count(Context context) {
		return getNovos().size();
	}

	@Override
	public void processar() {
		status = 1;
		try {
			for (Arquivo arquivo : getNovos()) {
				byte[] binario = ArquivoPendente.getBinario(arquivo.arquivoId);
				// A file without a binary is skipped but stays in situation 1, so it is checked
				// again on every cycle.
				if (binario == null) {
					LOG.warn("Arquivo sem binário: " + arquivo.controle);
					continue;
				}
				// Math.max records at least one part even when the computed total is 0. The byte
				// casts below assume the total stays within the 127 that tamanhoPacote is sized
				// for.
				int totalPartes = Math.max(1, Arquivo.getTotalPartes(tamanhoPacote(binario.length), binario.length));
				DB db = new DB(ControleEnvioArquivo.TAG);
				try {
					for (int parte = 1; parte <= totalPartes; parte++) {
						// substring(0, 14) needs controle to have at least 14 characters. A
						// shorter value throws, which ends this cycle with status 4.
						new ControleEnvioArquivo(Identificacao.sessao, arquivo.arquivoTipoId, arquivo.controle,
								arquivo.arquivoId, arquivo.controle.substring(0, 14), (byte) totalPartes, (byte) parte).save(db);
					}
				} finally {
					db.close();
				}
				// The situation changes only after every part record is written, so a file whose
				// preparation threw stays in situation 1.
				Arquivo.update(arquivo.arquivoId, SITUACAO_EM_ENVIO);
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			status = 4;
		}
	}
}
