package br.net.ralredex.api.interfaces;

/**
 * Resultado do download de uma imagem pela sua correlação.
 */
public interface IDownloadImage {
    void handle(boolean success, String correlation);
}
