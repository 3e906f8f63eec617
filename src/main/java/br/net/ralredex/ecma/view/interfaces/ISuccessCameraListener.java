/*
 * Callback handed a path string and a data string, with the same shape as IFileListener.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface ISuccessCameraListener {
    void handle(String path, String data);
}
