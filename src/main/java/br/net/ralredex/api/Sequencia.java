package br.net.ralredex.api;

import br.net.ralredex.api.comm.CommManager;

/**
 * Número de sequência das mensagens ao servidor: o mesmo contador de todas as requisições
 * (CommManager).
 */
public class Sequencia {

    public static int getNumeroSequencia() {
        return CommManager.getNumeroSequencia();
    }
}
