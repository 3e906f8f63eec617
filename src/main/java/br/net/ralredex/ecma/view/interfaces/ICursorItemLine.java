/*
 * Converts the row at the Cursor's current position into an IItemLine.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.database.Cursor;

public interface ICursorItemLine {
    IItemLine handle(Cursor cursor);
}
