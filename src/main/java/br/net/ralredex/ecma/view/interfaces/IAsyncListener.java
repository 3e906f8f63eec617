/*
 * Progress sink taking an int progress value together with a message string.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IAsyncListener {
    void updateProgress(int progress, String message);
}
