/*
 * Callback for list item clicks, taking the same parameters as AdapterView.OnItemClickListener.
 */
package br.net.ralredex.ecma.view.listeners;

import android.view.View;
import android.widget.AdapterView;

public interface ListListener {
	
	void onItemClick(AdapterView parent, View v, int position, long id);
	
}
