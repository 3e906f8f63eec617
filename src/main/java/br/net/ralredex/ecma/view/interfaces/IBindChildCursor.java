/*
 * Binds one child row of a Cursor into an existing View, and is told whether that row is the last
 * child.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public interface IBindChildCursor {
    void handle(View view, Context context, Cursor cursor, boolean isLastChild);
}
