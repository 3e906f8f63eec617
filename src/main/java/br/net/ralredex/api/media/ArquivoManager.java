package br.net.ralredex.api.media;

import android.content.Context;

import br.net.ralredex.api.Arquivo;
import br.net.ralredex.api.util.Utils;

/**
 * Controle (chave de correlação) das fotos e arquivos e sua gravação para envio.
 */
public class ArquivoManager {

	/**
	 * Nova chave: data e hora yyyyMMddHHmmss seguida de 12 caracteres hexadecimais (26 no total).
	 */
	public static String criarControleFoto() {
		return Utils.getFlatDateTime() + Utils.newGuid().replace("-", "").substring(0, 12);
	}

	/**
	 * Guarda a foto para o envio ao servidor (ArquivoCommandServer).
	 */
	public static boolean salvarFotoParaEnvio(Context context, String controle, byte[] bytes) throws Exception {
		return Arquivo.insert(ControleEnvioArquivo.ARQUIVO_TIPO_IMAGEM, controle, bytes);
	}
}
