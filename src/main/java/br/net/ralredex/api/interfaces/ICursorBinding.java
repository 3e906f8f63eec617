package br.net.ralredex.api.interfaces;

import android.database.Cursor;

/**
 * Entidade que se preenche a partir da linha atual de um Cursor.
 */
public interface ICursorBinding<T> {
    T binding(Cursor cursor);
}
