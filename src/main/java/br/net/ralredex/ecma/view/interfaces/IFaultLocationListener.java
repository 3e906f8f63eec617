/*
 * Failure callback with no arguments, so no reason reaches the listener.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IFaultLocationListener {
    void handle();
}
