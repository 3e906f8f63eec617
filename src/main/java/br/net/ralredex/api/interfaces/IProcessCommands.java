package br.net.ralredex.api.interfaces;

/**
 * Processador dos comandos guardados no CommManager.
 */
public interface IProcessCommands {

    /**
     * Retorna false para parar a leitura da fila neste comando.
     */
    boolean onCommand(long recordId, byte[] command);

    /**
     * Chamado quando todos os comandos foram aceitos.
     */
    void onEOF();
}
