package br.net.ralredex.api.interfaces;

import java.io.File;

/**
 * Resultado do download de um arquivo.
 */
public interface IDownloadFile {
    void handle(boolean success, File file);
}
