/*
 * Long-click callback mirroring Android's OnItemLongClickListener signature, where a true return
 * means the click was consumed.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface IItemLongClickListener {
    boolean handle(AdapterView<?> adapterView, View view, int position, long id);
}
