/*
 * Binds the current row of a Cursor into an existing View with the given Context.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public interface IBindCursor {
    void handle(View view, Context context, Cursor cursor);
}
