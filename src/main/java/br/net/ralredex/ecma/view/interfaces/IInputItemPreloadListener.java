/*
 * Callback handed an IAdapterInputItem, with the same shape as the click and result listeners.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IInputItemPreloadListener {
    void handle(IAdapterInputItem inputItem);
}
