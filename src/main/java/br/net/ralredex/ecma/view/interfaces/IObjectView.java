/*
 * Builds a View from an untyped Object, so each implementation has to cast the Object itself.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.view.View;

public interface IObjectView {
    View handle(Object object);
}
