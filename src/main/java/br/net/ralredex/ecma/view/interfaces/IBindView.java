/*
 * Single-method hook that is handed any Android View to act on.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.view.View;

public interface IBindView {
    void handle(View view);
}
