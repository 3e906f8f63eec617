package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.ItemLine;
import br.net.ralredex.ecma.view.interfaces.ICursorItemLine;
import br.net.ralredex.ecma.view.interfaces.IFilterQueryProvider;
import br.net.ralredex.ecma.view.interfaces.IItemLine;

import org.slf4j.Logger;

/**
 * CursorScriptLineAdapter.
 *
 */
public class CursorScriptLineAdapter 
	
		extends CursorAdapter {

    /** Etiqueta de identificação da classe de log */
    private static final String TAG = "CursorScriptLineAdapter";

    /** Objeto de log */
    private static final Logger LOG = Logs.of(CursorScriptLineAdapter.class);
    
	/** Primeira coluna de exibição. */
	private static final int LINE1 = 1;
	
	/** Segunda coluna de exibição. */
	private static final int LINE2 = 2;
	
	/** Terceira coluna de exibição. */
	private static final int LINE3 = 4;
	
	/** Todas as colunas de exibição. */
	private static final int LINES_VISIBLE = 15;
	
	/** Quarta coluna de exibição. */
	private static final int LINE4 = 8;

    /** Layout Inflater. */
    private LayoutInflater mInflater;

    /** Linhas que podem ser exibidas. */
    private int linesVisible;
    
    /** Cor de fundo. */
    private String color1 = "";
    
    /** Cor de fundo. */
    private String color2 = "";
    
    /** Contexto da atividade. */
    private Context context;

	/** Observer utilizado para executar método de preenchimento da linha */
	private ICursorItemLine bindingHandler;

	/** Observer utilizado para filtrar o Cursor */
	private IFilterQueryProvider filterQueryProviderHandler;

	/** Layout utilizado */
	private int layout;
    
    /**
     * Construtor da classe.
     *
     * @param	context	Contexto da atividade.
     * @param	layout	Layout utilizado.
     * @param	linesVisible	Linhas que podem ser exibidas.
     * @param	c		Cursor.
     */
    public CursorScriptLineAdapter(final Context context,
    		
    							   final int layout,
    							   final int linesVisible,
    							   final Cursor c) {
   
        super(context, c);
        
        mInflater = LayoutInflater.from(context);
        
        this.linesVisible = linesVisible;

        this.context = context;

        // Layout resource inflated for every new row in newView. It must contain line1TextView
        // through line4TextView.
        this.layout = layout;

    }

    /**
     * Registra o Observer para ligar o layout ao cursor. 
     *  
     * @param handler
     */
    public void setOnBinding(final ICursorItemLine handler) {
    	
    	// Without a handler, bindView leaves rows exactly as inflated.
    	this.bindingHandler = handler;

    }

    /**
     * Chama o Observer para atualizar a lista a partir da coluna filtrada 
     *
     * @param	handler Observer.
     */
    public void setOnFilter(final IFilterQueryProvider handler) {
     
    	/**
    	 * Chama a lista tratando o resultado com o Observer recebido
    	 */
    	this.setFilterQueryProvider(new FilterQueryProvider() {
    		
    	    /* (non-Javadoc)
    	     * @see android.widget.FilterQueryProvider#runQuery(java.lang.CharSequence)
    	     */
    	    public Cursor runQuery(final CharSequence constraint) {
    	    
    	    	// The constraint must not be null, because toString is called on it directly.
    	    	return handler.handle(constraint.toString());
    	    	
    	    }
    	});
    }
    
    /* (non-Javadoc)
     * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
     */
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// Inflated detached from the parent. The ViewHolder is built lazily on the first bindView
		// for this view.
		return LayoutInflater.from(context).inflate(this.layout, null, false);
		
	}

    /* (non-Javadoc)
     * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if (bindingHandler != null) {
	
			// The handler maps the current cursor row to a line. If it or getItemLine returns
			// null, the view is left untouched and keeps whatever a recycled row last showed.
			IItemLine itemLine = bindingHandler.handle(cursor);
			
			ItemLine returnItemLine = null;
			
			if (itemLine != null) {
				
				returnItemLine = itemLine.getItemLine();
			}
			
			if (returnItemLine == null) {
				
				return;
			}
			
			/**
			 * Cria a View da linha da lista, se necessário.
			 */
			if (view == null) {
	            
				view = mInflater.inflate(this.layout, null);
	        }
	            
			/**
			 * Atribui o holder com base na View
			 */
			ViewHolder holder = (ViewHolder) view.getTag();

			/**
			 * Verifica o consistencia da View
			 */
			if (holder == null) {

				// Built once per view and cached in its tag, so later binds of a recycled view
				// skip the lookups.
				holder = new ViewHolder();
				
		        holder.line1TextView = (TextView) view.findViewById(R.id.line1TextView);
		        holder.line2TextView = (TextView) view.findViewById(R.id.line2TextView);            
		        holder.line3TextView = (TextView) view.findViewById(R.id.line3TextView);
		        holder.line4TextView = (TextView) view.findViewById(R.id.line4TextView);
	            
		        view.setTag(holder);
			}

			// A null field leaves the text view unchanged. In a recycled row, that is the text of
			// the row it showed before.
			if (returnItemLine.line1 != null) {

				holder.line1TextView.setText(Html.fromHtml(returnItemLine.line1));
			}
			
			if (returnItemLine.line2 != null) {
				
				holder.line2TextView.setText(Html.fromHtml(returnItemLine.line2));
	        }
	            
			if (returnItemLine.line3 != null) {
	            
				holder.line3TextView.setText(Html.fromHtml(returnItemLine.line3));
	        }
	         
			if (returnItemLine.line4 != null) {
	            
				holder.line4TextView.setText(Html.fromHtml(returnItemLine.line4));
	        }

			// The mask is fixed per adapter, so every row hides the same lines. Views are only
			// ever set to GONE here, never back to VISIBLE.
			if ((this.linesVisible&LINE1) != LINE1) holder.line1TextView.setVisibility(View.GONE);
			
	        if ((this.linesVisible&LINE2) != LINE2) holder.line2TextView.setVisibility(View.GONE);
	        
	        if ((this.linesVisible&LINE3) != LINE3) holder.line3TextView.setVisibility(View.GONE);
	        
	        if ((this.linesVisible&LINE4) != LINE4) holder.line4TextView.setVisibility(View.GONE);
			
	        // The level check avoids building the String.format message when debug logging is off.
	        if (LOG.isDebugEnabled()) LOG.debug(String.format("Posição do cursor: %s", cursor.getPosition()));
	        
			// Alternating row colours. If only one colour is set, rows of the other parity keep
			// their current background. Values must be strings Color.parseColor accepts.
			if (!Utils.nullOrEmpty(this.color1) || !Utils.nullOrEmpty(this.color2)) {
				
				int position = cursor.getPosition();
				
				// Position 0 uses color1, 1 uses color2, 2 uses color1, and so on.
				if ((position % 2) == 1) {
					
					if (!Utils.nullOrEmpty(this.color2)) view.setBackgroundColor(Color.parseColor(this.color2));
					
				} else {
					
					if (!Utils.nullOrEmpty(this.color1)) view.setBackgroundColor(Color.parseColor(this.color1));
				}
			}
		}

	}

	/**
     * ViewHolder.
     */
    static class ViewHolder {
    	
        TextView line1TextView;
        TextView line2TextView;
        TextView line3TextView;
        TextView line4TextView;
        ImageView iconImageView;
    }	
}
