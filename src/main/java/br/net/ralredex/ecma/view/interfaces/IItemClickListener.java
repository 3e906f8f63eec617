/*
 * Item-click callback with the standard AdapterView, View, position and id arguments.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface IItemClickListener {
    void handle(AdapterView<?> adapterView, View view, int position, long id);
}
