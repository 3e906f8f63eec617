package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates a new group row View for a Cursor, given its expanded state and the parent ViewGroup.
 */
public interface INewGroupCursor {
    View handle(Context context, Cursor cursor, boolean isExpanded, ViewGroup viewGroup);
}
