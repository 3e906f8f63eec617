/*
 * Shows a list of Preference objects as read-only rows of a title and a value. getView picks a row
 * layout by the preference's type, inflates it anew on every call without reusing convertView, and
 * fills it: groups show only their title as a section header, while the other kinds pair the title
 * with a value text taken from the preference.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import java.util.List;

import org.slf4j.Logger;

/**
 * InfoAdapter.
 *
 */
public class InfoAdapter extends ArrayAdapter<Preference> {

	/** Objeto de log */
	private static final Logger LOG = Logs.of(InfoAdapter.class);

	/** Contexto da atividade */
	private Context context;

	/**
	 * Construtor da Classe.
	 * 
	 * @param context           Contexto do aplicativo.
	 * @param textViewResourceId Layout do item.
	 * @param objects            Conjunto de preferências.
	 */
	public InfoAdapter(final Context context,
			          	final int textViewResourceId,
			          	final List<Preference> objects) {

		// getView builds rows from its own fixed layouts, so this id does not shape the rows drawn
		// here.
		super(context, textViewResourceId, objects);
		
		this.context = context;
	}

	/* (non-Javadoc)
	* @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	*/
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
	    
	    Preference item =  this.getItem(position);
	    
	    View retView = null;
	    
	    // PreferenceGroup also covers categories and screens, so any of them renders as a header
	    // row with only a title.
	    if (item instanceof PreferenceGroup) {

			LayoutInflater layoutInflater = LayoutInflater.from(context);
	    
			// A null root means the header keeps only its own layout attributes; since the view is
			// never recycled, each scroll back to this row inflates it again.
			retView = layoutInflater.inflate(R.layout.preference_group, null);
	        
			final TextView descricaoTextView = (TextView) retView.findViewById(R.id.textViewDescricao);
	      
			descricaoTextView.setText(item.getTitle());

		} else if (item instanceof EditTextPreference) {

			LayoutInflater layoutInflater = LayoutInflater.from(context);
	    
			retView = layoutInflater.inflate(R.layout.preference_item, null);
	        
			final TextView descricaoTextView = (TextView) retView.findViewById(R.id.textViewDescricao);
	        final TextView conteudoTextView = (TextView) retView.findViewById(R.id.textViewConteudo);
	      
			descricaoTextView.setText(item.getTitle());
			// Shows the stored string itself rather than the summary, so the row reflects what was
			// typed.
			conteudoTextView.setText(((EditTextPreference) item).getText());
		} else if (item instanceof CheckBoxPreference) {

			LayoutInflater layoutInflater = LayoutInflater.from(context);
	    
			retView = layoutInflater.inflate(R.layout.preference_item, null);
	        
			final TextView descricaoTextView = (TextView) retView.findViewById(R.id.textViewDescricao);
	        final TextView conteudoTextView = (TextView) retView.findViewById(R.id.textViewConteudo);
	      
			descricaoTextView.setText(item.getTitle());
			// The boolean becomes a word: a checked box shows Sim, an unchecked one Não.
			conteudoTextView.setText(((CheckBoxPreference) item).isChecked() ? "Sim" : "Não");
		} else {

			// Any other preference type, for example a list preference, falls back to its summary
			// as the value text.
			LayoutInflater layoutInflater = LayoutInflater.from(context);
	    
			retView = layoutInflater.inflate(R.layout.preference_item, null);
	        
			final TextView descricaoTextView = (TextView) retView.findViewById(R.id.textViewDescricao);
	        final TextView conteudoTextView = (TextView) retView.findViewById(R.id.textViewConteudo);
	      
			descricaoTextView.setText(item.getTitle());
			conteudoTextView.setText(item.getSummary());
	    }	
		
		return retView;
	}

}
