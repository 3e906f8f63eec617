/*
 * Callback that receives a boolean checked state.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IInputItemCheckListener {
    void handle(boolean checked);
}
