/*
 * Callback with a boolean outcome flag and a String array of data.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IGenericListener {
    void handle(boolean ok, String[] data);
}
