package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.FilterQueryProvider;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.interfaces.IBindChildCursor;
import br.net.ralredex.ecma.view.interfaces.IBindGroupCursor;
import br.net.ralredex.ecma.view.interfaces.IBindGroupExtendedCursor;
import br.net.ralredex.ecma.view.interfaces.IChildrenCursor;
import br.net.ralredex.ecma.view.interfaces.IFilterQueryProvider;
import br.net.ralredex.ecma.view.interfaces.INewChildCursor;
import br.net.ralredex.ecma.view.interfaces.INewGroupCursor;

import org.slf4j.Logger;

/**
 * CursorExpandableAdapter.
 *
 */
public class CursorExpandableAdapter extends CursorTreeAdapter {

    /** Etiqueta de identificação da classe de log */
    private static final String TAG = "CursorScriptAdapter";

    /** Objeto de log */
    private static final Logger LOG = Logs.of(CursorExpandableAdapter.class);
    
    /** Manipulador do filtro dos grupos. */
	private IFilterQueryProvider filterQueryProviderHandler;

	/** Fornece o cursor dos filhos de um grupo. */
	private IChildrenCursor childrenCursor;

	/** Método disparado na ligação (binding) dos filhos. */
	private IBindChildCursor bindChildCursor;

	/** Método disparado na criação da exibição do grupo. */
	private INewGroupCursor newGroupCursor;

	/** Método disparado na criação da exibição dos filhos. */
	private INewChildCursor newChildCursor;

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

	/** Método disparado na ligação (binding) do grupo. */
	private IBindGroupCursor bindGroupCursor;

	/**
	 * Optional callback that runs after the base class has built or rebound a group row. Unlike
	 * bindGroupCursor, it also receives the group position.
	 */
	private IBindGroupExtendedCursor bindGroupExtendedCursor;
	
    /**
     * Construtor da classe.
     *
     * @param	context	Contexto da atividade.
     * @param	c		Cursor.
     */
    public CursorExpandableAdapter(final Context context, final Cursor c) {
   
        // CursorTreeAdapter takes the cursor first and the context second. Each row of the cursor
        // is one group.
        super(c, context);
        
        mInflater = LayoutInflater.from(context);
        
        this.context = context;
        
    }

    /**
     * Chama o Observer para atualizar a lista a partir da coluna filtrada 
     *
     * @param	handler Observer.
     */
    public void setOnGroupFilter(final IFilterQueryProvider handler) {
     
    	/**
    	 * Chama a lista tratando o resultado com o Observer recebido
    	 */
    	this.setFilterQueryProvider(new FilterQueryProvider() {
    		
    	    /* (non-Javadoc)
    	     * @see android.widget.FilterQueryProvider#runQuery(java.lang.CharSequence)
    	     */
    	    public Cursor runQuery(final CharSequence constraint) {
    	    
    	    	// The constraint must not be null, because toString is called on it directly. The
    	    	// handler's cursor replaces the group cursor.
    	    	return handler.handle(constraint.toString());
    	    	
    	    }
    	});
    }
    
/**
 * Registra o Observer que fornece o cursor dos filhos de um grupo.
 * 
 * @param handler Observer.
 */
public void setOnChildren(final IChildrenCursor handler) {

	// Must be registered before any group is expanded, because getChildrenCursor calls this
	// handler without a null check.
	this.childrenCursor = handler;
}

    /**
     * Registra o Observer a ser disparado na ligação (binding) do componente 
     * de exibição do Grupo.
     *
     * @param	handler Observer.
     */
    public void setOnBindGroup(final IBindGroupCursor handler) {
     
    	this.bindGroupCursor = handler;
    }

    /**
     * Registra o Observer a ser disparado na ligação (binding) do componente 
     * de exibição do Grupo.
     *
     * @param	handler Observer.
     */
    public void setOnBindGroupExtended(final IBindGroupExtendedCursor handler) {
     
    	// Runs in getGroupView after the base class binding, so it sees the view already passed
    	// through bindGroupCursor.
    	this.bindGroupExtendedCursor = handler;
    	
    }

/**
 * Method to set On BindChild cursor. 
 * 
 * @param handler
 */
public void setOnBindChild(final IBindChildCursor handler) {

	this.bindChildCursor = handler;
	
}

/**
 * Method to set On NewGroup cursor. 
 * 
 * @param handler
 */
public void setOnNewGroup(final INewGroupCursor handler) {

	this.newGroupCursor = handler;
	
}

/**
 * Method to set On NewChild cursor. 
 * 
 * @param handler
 */
public void setOnNewChild(final INewChildCursor handler) {

	this.newChildCursor = handler;
	
}

    /* (non-Javadoc)
     * @see android.widget.CursorTreeAdapter#getChildrenCursor(android.database.Cursor)
     */
	@Override
	protected Cursor getChildrenCursor(final Cursor cursor) {

		// The base class calls this with the group cursor positioned on the group whose children
		// are needed. The returned cursor supplies that group's child rows.
		return childrenCursor.handle(cursor);
		
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		
		// No null check here, so setOnNewGroup must be called before the list is first drawn.
		return newGroupCursor.handle(context, cursor, isExpanded, parent);
		
	}

	@Override
	protected void bindGroupView(View viewGroup, Context context, Cursor cursor, boolean isExpanded) {
		
		// Binding is optional. With no handler, the view stays as newGroupView built it.
		if (bindGroupCursor != null) bindGroupCursor.handle(viewGroup, context, cursor, isExpanded);
		
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		
		// Like newGroupView, this requires setOnNewChild to have been called. Otherwise the first
		// child row fails.
		return newChildCursor.handle(context, cursor, isLastChild, parent);
		
	}

	@Override
	protected void bindChildView(View viewGroup, Context context, Cursor cursor, boolean isLastChild) {

		// Optional. Without a handler, child views are shown as created.
		if (bindChildCursor != null) bindChildCursor.handle(viewGroup, context, cursor, isLastChild);
		
	}
	
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
	    
	    // The base class creates or recycles the view and already calls bindGroupView. The
	    // extended handler therefore runs last and can override what the plain bind handler set.
	    final View convertViewGroup = super.getGroupView(groupPosition, isExpanded, convertView, parent); 

	    if (this.bindGroupExtendedCursor != null) {
	    	
	    	// getGroup returns the group cursor moved to groupPosition, so the handler reads the
	    	// row for this position.
	    	final Cursor value = getGroup(groupPosition);
	    	
	    	bindGroupExtendedCursor.handle(groupPosition, convertViewGroup, context, value, isExpanded);
    	}
	    
	    return convertViewGroup;
	}
	
}
