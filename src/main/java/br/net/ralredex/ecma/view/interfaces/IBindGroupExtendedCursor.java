/*
 * Same as IBindGroupCursor, but the group's int position is passed ahead of the View.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public interface IBindGroupExtendedCursor {
    void handle(int groupPosition, View view, Context context, Cursor cursor, boolean isExpanded);
}
