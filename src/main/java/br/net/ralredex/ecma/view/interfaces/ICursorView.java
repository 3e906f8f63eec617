/*
 * Builds a View from the row at the Cursor's current position.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.database.Cursor;
import android.view.View;

public interface ICursorView {
    View handle(Cursor cursor);
}
