/*
 * Sends the part records kept in ControleEnvioArquivo, in ascending record id. Each part is cut
 * from its file's binary with the same size rule ArquivoCommandServer used, posted, and its record
 * deleted only after a 200. When the last part of a file is accepted, validar asks the server
 * whether the file arrived whole. If it did, the file becomes situation 3 and its pending binary
 * is removed. If not, the file goes back to situation 1 so ArquivoCommandServer splits it again. A
 * refused post stops the cycle with status 4 and leaves the remaining records for the next run.
 */
package br.net.ralredex.api.comm;

import android.content.Context;

import br.net.ralredex.api.Arquivo;
import br.net.ralredex.api.ArquivoPendente;
import br.net.ralredex.api.Server;
import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.db.RecordEnumeration;
import br.net.ralredex.api.media.ControleEnvioArquivo;
import br.net.ralredex.api.slf4j.Logs;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Envia as partes registradas em ControleEnvioArquivo (UploadFile3) e, depois da última parte
 * de um arquivo, confirma com o servidor (VUF3) que o arquivo chegou inteiro; se não chegou, o
 * arquivo volta a ser preparado e todas as partes são enviadas de novo.
 */
public class TransferWithValidationCommandServer extends CommandServer {

	private static final Logger LOG = Logs.of(TransferWithValidationCommandServer.class);

	public TransferWithValidationCommandServer(Context context, AsyncCommunication asyncCommunication) {
		super(context, asyncCommunication);
	}

	/**
	 * Quantidade de partes aguardando envio.
	 */
	public static int count(Context context) {
		// Counts the part records still waiting, since each record is deleted as soon as its part
		// is accepted.
		DB db = new DB(ControleEnvioArquivo.TAG);
		try {
			return db.count();
		} finally {
			db.close();
		}
	}

	public static String criarUrlEnvio(ControleEnvioArquivo controle) {
		return Server.url + "UploadFile3?tipo=" + Byte.toString(controle.arquivoTipoId)
				+ "&sessao=" + Integer.toString(controle.sessao)
				+ "&r=" + controle.remessa
				+ "&c=" + controle.data
				+ "&p=" + Byte.toString(controle.parte)
				+ "&t=" + Byte.toString(controle.totalPartes);
	}

	public static String criarUrlValidacao(ControleEnvioArquivo controle) {
		return Server.url + "VUF3?sessao=" + Integer.toString(controle.sessao)
				+ "&r=" + controle.remessa
				+ "&t=" + Byte.toString(controle.totalPartes);
	}

	@Override
	public void processar() {
		status = 1;
		DB db = new DB(ControleEnvioArquivo.TAG);
		try {
			// Records are read in ascending id order, and ArquivoCommandServer saves a file's
			// parts consecutively from 1 to the total. So parts go out in order and the last part
			// follows the earlier ones.
			List<Long> registros = new ArrayList<Long>();
			RecordEnumeration lista = db.enumerate();
			while (lista.hasNextElement()) {
				registros.add(lista.nextRecordId());
			}
			lista.destroy();

			long arquivoAtual = -1;
			byte[] binario = null;
			for (long recordId : registros) {
				ControleEnvioArquivo controle = ControleEnvioArquivo.getObjectFromBytes(db.get(recordId));
				// The binary is reloaded only when the owning file changes, so consecutive parts
				// of one file share a single read.
				if (controle.arquivoRecordId != arquivoAtual) {
					arquivoAtual = controle.arquivoRecordId;
					binario = ArquivoPendente.getBinario(arquivoAtual);
				}
				// This also deletes every later part of a file whose binary is gone, since the
				// null binary stays cached until the file id changes.
				if (binario == null) {
					// O arquivo não existe mais: não há o que enviar.
					db.deleteRecord(recordId);
					continue;
				}
				int tamanho = ArquivoCommandServer.tamanhoPacote(binario.length);
				// The offset is (part - 1) times the size. With 65,536-byte parts, part 3 starts
				// at byte 131,072.
				byte[] parte = Arquivo.getPackage(binario, (controle.parte - 1) * tamanho, tamanho);
				// On a refused post the record stays and the loop breaks, so the next cycle
				// resumes from this part.
				if (!HttpHelper.communicateViaPost3(criarUrlEnvio(controle), parte)) {
					status = 4;
					break;
				}
				db.deleteRecord(recordId);
				// Validation runs only after the part numbered totalPartes is accepted, never on
				// earlier parts.
				if (controle.parte == controle.totalPartes) {
					validar(controle);
				}
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			status = 4;
		} finally {
			db.close();
		}
	}

	/**
	 * Pergunta ao servidor se todas as partes chegaram: 1 = arquivo completo, 0 = incompleto.
	 */
	private void validar(ControleEnvioArquivo controle) throws Exception {
		// Any failure of the query leaves completo false, so the file is prepared again rather
		// than left waiting.
		boolean completo = false;
		try {
			BrokerResponse broker = HttpHelper.communicateViaGet2(criarUrlValidacao(controle));
			// The file counts as complete only with HTTP 200 and a body whose first byte is 1. An
			// empty body or any other byte means incomplete.
			completo = broker.codigoResposta == 200 && broker.buffer != null && broker.buffer.length > 0
					&& broker.buffer[0] == 1;
		} catch (Exception e) {
			LOG.error("validar " + controle.remessa, e);
		}
		if (completo) {
			Arquivo.update((int) controle.arquivoRecordId, ArquivoCommandServer.SITUACAO_ENVIADO);
			// The pending binary is deleted only after confirmation, so an incomplete file can
			// still be read when it is resent.
			ArquivoPendente.delete(controle.arquivoRecordId);
		} else {
			Arquivo.update((int) controle.arquivoRecordId, ArquivoCommandServer.SITUACAO_NOVO);
		}
	}
}
