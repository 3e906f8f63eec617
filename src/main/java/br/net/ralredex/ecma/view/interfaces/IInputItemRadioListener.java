/*
 * Callback that receives an int index together with a String value.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IInputItemRadioListener {
    void handle(int index, String value);
}
