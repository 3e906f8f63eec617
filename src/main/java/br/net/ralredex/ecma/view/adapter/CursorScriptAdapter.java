package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.interfaces.IBindCursor;
import br.net.ralredex.ecma.view.interfaces.IFilterQueryProvider;
import br.net.ralredex.ecma.view.interfaces.INewCursor;

import org.slf4j.Logger;

/**
 * CursorScriptAdapter.
 *
 */
public class CursorScriptAdapter extends CursorAdapter {

    /** Etiqueta de identificação da classe de log */
    private static final String TAG = "CursorScriptAdapter";

    /** Objeto de log */
    private static final Logger LOG = Logs.of(CursorScriptAdapter.class);
    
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

	/** Manipulador de binding de cursor */
	private IBindCursor bindCursor;

	/** Método disparado para criar a exibição de cada item da Lista. */
	private INewCursor newCursor;

	/** Manipulador do filtro da Lista. */
	private IFilterQueryProvider filterQueryProviderHandler;
	
	/** Layout utilizado */
	private int layout;
	
	/**
     * Construtor da classe.
     *
     * @param	context	Contexto da atividade.
     * @param	c		Cursor.
     */
    public CursorScriptAdapter(final Context context, final Cursor c) {
   
        // The cursor may be null; the adapter then shows no rows until a cursor is supplied.
        super(context, c);
        
        mInflater = LayoutInflater.from(context);
        
        this.context = context;
        
    }

    /**
     * Registra o método de binding para a construção de cada elemento de uma lista.
     * 
     * @param handler
     */
    public void setOnBindView(final IBindCursor handler) {

    	// Optional. Without it, bindView does nothing and rows keep whatever newView produced.
    	this.bindCursor = handler;
    	
    }


	/**
     * Registra o método de livre interpretação dos itens da lista.
     * 
     * @param	handler	Método de interpretação dos itens da lista.
     */
    public void setOnNewView(final INewCursor handler) {
    
    	// Required: newView calls this handler without a null check. The views it creates are
    	// recycled across rows, so the bind handler must set everything that varies per row.
    	this.newCursor = handler;
    	
    }
    
    /**
     * Adiciona Observer a ser disparado ao chamar o filtro do Cursor.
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
    	    
    	    	// The constraint must not be null, because toString is called on it directly. The
    	    	// cursor returned becomes the adapter's new cursor.
    	    	return handler.handle(constraint.toString());
    	    	
    	    }
    	});
    }
    
    /* (non-Javadoc)
     * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
     */
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// View creation is left entirely to the registered handler.
		return newCursor.handle(context, cursor, parent);
		
	}

    /* (non-Javadoc)
     * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if (bindCursor != null) bindCursor.handle(view, context, cursor);
		
	}

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		
		// CursorAdapter closes the previous cursor here, so callers must not keep using it.
		super.changeCursor(cursor);
		
	}
	
}
