/*
 * Callback handed an IAdapterInputItem, with the same signature as IInputItemPreloadListener.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IInputItemResultListener {
    void handle(IAdapterInputItem inputItem);
}
