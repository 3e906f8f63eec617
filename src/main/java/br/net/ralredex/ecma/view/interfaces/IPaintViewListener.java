/*
 * Callback that is handed a file path string and a paint data string.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IPaintViewListener {
    void handle(String filePath, String paintData);
}
