/*
 * Binds a group row of a Cursor into an existing View, with that group's expanded state passed in.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public interface IBindGroupCursor {
    void handle(View view, Context context, Cursor cursor, boolean isExpanded);
}
