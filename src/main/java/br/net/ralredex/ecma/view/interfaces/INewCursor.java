package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates a new row View for a Cursor under the given parent ViewGroup.
 */
public interface INewCursor {
    View handle(Context context, Cursor cursor, ViewGroup viewGroup);
}
