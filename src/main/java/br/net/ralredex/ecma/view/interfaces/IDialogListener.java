/*
 * No-argument callback with no result data; the listener learns only that it fired.
 */
package br.net.ralredex.ecma.view.interfaces;

public interface IDialogListener {
    void handle();
}
