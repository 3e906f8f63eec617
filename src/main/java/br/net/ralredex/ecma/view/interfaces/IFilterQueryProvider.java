/*
 * Returns a Cursor for a String constraint, taking a String where Android's FilterQueryProvider
 * takes a CharSequence.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.database.Cursor;

public interface IFilterQueryProvider {
    Cursor handle(String constraint);
}
