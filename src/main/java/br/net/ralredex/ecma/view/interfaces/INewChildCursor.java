package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates a new child row View for a Cursor under a parent ViewGroup, and is told whether that row
 * is the last child.
 */
public interface INewChildCursor {
    View handle(Context context, Cursor cursor, boolean isLastChild, ViewGroup viewGroup);
}
