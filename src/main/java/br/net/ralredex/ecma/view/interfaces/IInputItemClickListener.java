/*
 * Click callback that is handed the IAdapterInputItem involved in the click.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IInputItemClickListener {
    void handle(IAdapterInputItem inputItem);
}
