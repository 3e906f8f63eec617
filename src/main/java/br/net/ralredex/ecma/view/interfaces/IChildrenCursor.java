/*
 * Single-method function that takes one Cursor and returns another Cursor.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.database.Cursor;

public interface IChildrenCursor {
    Cursor handle(Cursor cursor);
}
