/*
 * No-argument cancel callback, declared as a separate type from ICancelListener.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IInputItemCancelListener {
    void handle();
}
