/*
 * Callback that receives a single String value.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IInputItemListener {
    void handle(String value);
}
