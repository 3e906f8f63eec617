/*
 * Callback that receives a String array of values.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface ISuccessArrayQRCodeListener {
    void handle(String[] values);
}
