package br.net.ralredex.api.interfaces;

/**
 * Recebe a escala calculada entre a largura pedida e a largura medida da página.
 */
public interface IScaleListener {
    void handle(double scale);
}
