package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.interfaces.IAdapterInputItem;
import br.net.ralredex.ecma.view.listeners.RefreshListener;

import java.util.List;

import org.slf4j.Logger;

/**
 * InputItemAdapter.
 *
 */
public class InputItemAdapter extends ArrayAdapter<IAdapterInputItem> {
	
	/** Objeto de log */
	private static final Logger LOG = Logs.of(InputItemAdapter.class);
	
	/** Contexto da atividade */
	private Context context;

	/**
	 * Construtor da classe.
	 * 
	 * @param context Contexto da atividade.
	 * @param textViewResourceId textViewResourceId.
	 * @param objects Objetos.
	 */
	public InputItemAdapter(final Context context, 
			   				final int textViewResourceId,
			   				final List<IAdapterInputItem> objects) {
		
		// textViewResourceId is accepted but 0 is passed, because each item creates its own view
		// in getView.
		super(context, 0, objects);

		this.context = context;
	}

	/**
	 * Construtor da classe.
	 * 
	 * @param context			Contexto da atividade.
	 * @param textViewResourceId	Recurso.
	 * @param objects			Itens.
	 */
	public InputItemAdapter(final Context context,
							final int textViewResourceId,
							final IAdapterInputItem[] objects) {
		
		super(context, 0, objects);

		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		final IAdapterInputItem item = this.getItem(position);
		
		// The theme is set before createView so the item can style the view it builds.
		item.setTheme(this.context.getTheme());

		/**
		 * Registra o Observer para atualizar o adapter na mudança de dados
		 */
		item.setOnRefresh(new RefreshListener() { 
	        
			// A change in any item redraws the whole list. The listener is replaced on every
			// getView.
			public void onRefresh() {
			
				notifyDataSetChanged();
	        }
	    });
		
		// Logged on every getView call, which can be frequent while scrolling.
		if (LOG.isInfoEnabled()) {
			
			LOG.info("InputItemAdapter.getView() -> Descrição: {}", item.getDescricao());
		}
		
		// A new view comes from the item each time; convertView is not reused.
		return item.createView(this.context);
	}
	
}
