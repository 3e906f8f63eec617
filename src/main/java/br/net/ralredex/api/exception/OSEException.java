package br.net.ralredex.api.exception;

/**
 * Erro informado pelo servidor: um código (errorId) e a mensagem para o usuário.
 */
public class OSEException extends Exception {

    public int errorId;

    public OSEException(String message, int errorId) {
        super(message);
        this.errorId = errorId;
    }
}
