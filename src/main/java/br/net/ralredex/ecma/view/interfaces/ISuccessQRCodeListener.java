/*
 * Callback that receives a single String value.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface ISuccessQRCodeListener {
    void handle(String value);
}
