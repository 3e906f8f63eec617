/*
 * Single-method hook that is handed a ListView to act on.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.widget.ListView;

public interface IBindListView {
    void handle(ListView listView);
}
