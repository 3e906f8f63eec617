package br.net.ralredex.api.interfaces;

/**
 * Resposta de uma ação executada no servidor.
 */
public interface IActionListener {
    void handle(boolean success, String content);
}
