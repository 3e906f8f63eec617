/*
 * Returns the row View for an IItem at a position, given the current View and the parent
 * ViewGroup.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface IBindItem {
    View handle(int position, View view, ViewGroup viewGroup, IItem item);
}
