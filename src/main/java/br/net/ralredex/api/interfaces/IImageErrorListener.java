package br.net.ralredex.api.interfaces;

import android.webkit.ConsoleMessage;

/**
 * Recebe os erros da página (console ou carga) durante a geração da imagem.
 */
public interface IImageErrorListener {
    void handle(ConsoleMessage consoleMessage);
}
