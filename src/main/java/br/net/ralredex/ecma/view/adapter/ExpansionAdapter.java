/*
 * Lists IExpansion items that each build their own view: getView gives the item the activity
 * theme, hooks the item's refresh callback to this adapter, and returns whatever view the item
 * creates.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.interfaces.IExpansion;
import br.net.ralredex.ecma.view.interfaces.IExpansionRefresh;

import java.util.List;

import org.slf4j.Logger;

/**
 * ExpansionAdapter.
 *
 */
public class ExpansionAdapter extends ArrayAdapter<IExpansion> {
	
	/** Objeto de log */
	static final private Logger LOG = Logs.of(ExpansionAdapter.class);
	
	private Context context;
	
	public ExpansionAdapter(Context context, List<IExpansion> itemsExpansion) {
		
		super(context, 0, itemsExpansion);

		this.context = context;
	}

	public ExpansionAdapter(final Context context, final IExpansion[] objects) {
		
		super(context, 0, objects);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final IExpansion item = this.getItem(position);
		
		item.setTheme(this.context.getTheme());

		/**
		 * Registra o Observer para atualizar o adapter na mudança de dados
		 */
		item.setOnRefresh(new IExpansionRefresh() { 
	        
			// A refresh from any item redraws the whole list, which calls getView again and
			// registers a new callback.
			public void onRefresh(final IExpansion item) {
			
				notifyDataSetChanged();
	        }
	    });
		
		// convertView is not passed on, so a new view is built on every call.
		return item.createView(this.context);
	}
	
}
