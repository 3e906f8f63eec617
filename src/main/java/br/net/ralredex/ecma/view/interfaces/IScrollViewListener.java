/*
 * Callback that receives a single String argument.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IScrollViewListener {
    void handle(String ultimo);
}
