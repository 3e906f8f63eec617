/*
 * Converts the row at the Cursor's current position into an IItem.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.database.Cursor;

public interface ICursorListaItem {
    IItem handle(Cursor cursor);
}
