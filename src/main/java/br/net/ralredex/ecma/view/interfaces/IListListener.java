package br.net.ralredex.ecma.view.interfaces;

import android.view.View;
import android.widget.AdapterView;

/**
 * Takes the same arguments as IItemClickListener but is declared as a separate type.
 */
public interface IListListener {
    void handle(AdapterView<?> adapterView, View view, int position, long id);
}
