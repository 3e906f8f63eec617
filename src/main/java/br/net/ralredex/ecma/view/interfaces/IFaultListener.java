/*
 * Failure callback carrying a single String argument.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IFaultListener {
    void handle(String erro);
}
