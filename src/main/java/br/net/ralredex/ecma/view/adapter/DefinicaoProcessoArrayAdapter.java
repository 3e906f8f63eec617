package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

/**
 * DefinicaoProcessoArrayAdapter.
 *
 */
public class DefinicaoProcessoArrayAdapter extends BaseAdapter {

	/** Objeto de log */
	private static final Logger LOG = Logs.of(DefinicaoProcessoArrayAdapter.class);
	
	/** Lista dos processos. */
	private List<DefinicaoProcesso> items = null;
	
    /** Layout Inflater. */
    private LayoutInflater mInflater;
    
	/** Número do recurso. */
	private int resource;
    
	/**
	 * Construtor da Classe a partir de uma lista de processos.
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param processos
	 */
	public DefinicaoProcessoArrayAdapter(final Context context,
			
										 final int textViewResourceId,
										 final List<DefinicaoProcesso> processos) {
		
		// The list is stored by reference, not copied. Changes the caller makes to it appear after
		// notifyDataSetChanged.
		super();
		
        mInflater = LayoutInflater.from(context);
		
		items = processos;
		
		this.resource = textViewResourceId;
	}
	
	/**
	 * Construtor da Classe a partir de um vetor de processos.
	 * 
	 * @param context		Contexto da atividade.
	 * @param textViewResourceId	Layout do item da lista.
	 * @param processos		Vetor de processos.
	 */
	public DefinicaoProcessoArrayAdapter(final Context context,
										 
										 final int textViewResourceId,
										 final DefinicaoProcesso[] processos) {
		
		// Arrays.asList wraps the array in a fixed-size list backed by that array.
		this(context, textViewResourceId, Arrays.asList(processos));
		
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public DefinicaoProcesso getItem(final int position) {
		
		// A position outside the list throws from items.get. The null return happens only after
		// clear.
		if (items != null)
		
		return items.get(position);
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		
		// After clear, the adapter reports zero rows.
		return (items == null) ? 0 : items.size();
	}
	
	/**
	 * Limpa a lista.
	 */
	public void clear() {
		// Only the reference is dropped, so the caller's list is not emptied. The list view is not
		// notified here; call notifyDataSetChanged afterwards.
		items = null;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		DefinicaoProcesso definicaoProcesso = getItem(position);
		
		if (definicaoProcesso == null) {
			
			return convertView;
		}
		
		ViewHolder holder;
		
        if (convertView == null) {
        	
            convertView = mInflater.inflate(this.resource, null);

            holder = new ViewHolder();
            
            holder.RotuloDefinicaoProcesso = (TextView) convertView.findViewById(R.id.textViewRotuloDefinicaoProcesso);
            holder.Versao = (TextView) convertView.findViewById(R.id.textViewVersao);
         
            convertView.setTag(holder);

        } else {
        	
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The label is rendered as HTML. The version is formatted with a prefix, e.g. 3 becomes
        // "versão: 3".
        holder.RotuloDefinicaoProcesso.setText(Html.fromHtml(definicaoProcesso.rotulo));
        holder.Versao.setText(String.format("versão: %1$s", definicaoProcesso.versao));

        return convertView;
	}
	
    static class ViewHolder {
    	
        TextView RotuloDefinicaoProcesso;
        TextView Versao;
    }

}
