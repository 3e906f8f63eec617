package br.net.ralredex.api.comm;

/**
 * Resposta de uma chamada síncrona: código HTTP e corpo (null quando não houve corpo).
 */
public class BrokerResponse {

	public int codigoResposta;

	public byte[] buffer;

	public BrokerResponse(int codigoResposta, byte[] buffer) {
		this.codigoResposta = codigoResposta;
		this.buffer = buffer;
	}
}
