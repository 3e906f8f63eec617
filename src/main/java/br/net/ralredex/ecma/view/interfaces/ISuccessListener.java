/*
 * No-argument success callback; no result data is passed.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface ISuccessListener {
    void handle();
}
