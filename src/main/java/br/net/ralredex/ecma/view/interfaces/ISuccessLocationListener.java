/*
 * No-argument success callback that carries no data itself.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface ISuccessLocationListener {
    void handle();
}
