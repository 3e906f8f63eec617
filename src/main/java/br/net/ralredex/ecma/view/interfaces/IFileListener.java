/*
 * Callback that is handed a path string and a data string.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IFileListener {
    void handle(String path, String data);
}
