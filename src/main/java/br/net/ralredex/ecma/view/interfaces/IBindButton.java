/*
 * Single-method hook that is handed an Android Button to act on.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.widget.Button;

public interface IBindButton {
    void handle(Button button);
}
