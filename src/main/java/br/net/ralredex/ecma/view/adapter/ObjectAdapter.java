/*
 * Adapts a list of arbitrary objects for an Android list view, and hands row creation to an
 * IObjectView handler registered with setOnBinding. getView looks up the item by position. When
 * the item is non-null and a handler is set, it replaces convertView with the handler's result.
 * Otherwise the recycled view passes through unchanged. getItem and getCount read items, and clear
 * nulls it so the adapter reports zero rows.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.interfaces.IFilterQueryProvider;
import br.net.ralredex.ecma.view.interfaces.IObjectView;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

/**
 * ObjectAdapter: adapter simples p/ itens definidos em objetos.
 *
 */
public class ObjectAdapter extends BaseAdapter {

    private static final Logger LOG = Logs.of(ObjectAdapter.class);

    private int resource;

    private LayoutInflater mInflater;

    private List<Object> items;

    private List<Object> allItems;

    private IObjectView bindingHandler;

    private IFilterQueryProvider filterQueryProviderHandler;

    public ObjectAdapter(Context context, Object[] objects) {
        // Arrays.asList gives a fixed-size list backed by the array, so later writes to the array
        // show up in the adapter.
        this(context, Arrays.asList(objects));
    }

    public ObjectAdapter(Context context, List<Object> lista) {
        // context used to retrieve the correct { @link LayoutInflater }
        mInflater = LayoutInflater.from(context);
        items = lista;
        // items and allItems start as the same list reference.
        this.allItems = lista;
        this.resource = resource;
    }

    /**
     * OnBinding: seta o handler de bind do item do list para o corrente adapter
     *
     * @param itemControllersHandler
     */
    public void setOnBinding(IObjectView itemControllersHandler) {
        this.bindingHandler = itemControllersHandler;
    }


    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public void clear() {
        items = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Object item = getItem(position);

        if (item != null) {
            if (bindingHandler != null) {
                convertView = bindingHandler.handle(item);
            }
        }
        return convertView;
    }

}
