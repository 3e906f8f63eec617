package br.net.ralredex.api.comm;

import android.content.Context;

/**
 * Base dos servidores de comando que o AsyncCommunication executa a cada ciclo.
 * status: 1 = liberado/ok, 2 = processando um comando (há mais a fazer), 4 = falha HTTP,
 * falha de leitura ou sem rede.
 */
public abstract class CommandServer {

	public Context context;

	public AsyncCommunication communication;

	public int status = 1;

	public CommandServer(Context context, AsyncCommunication asyncCommunication) {
		this.context = context;
		this.communication = asyncCommunication;
	}

	public abstract void processar();
}
