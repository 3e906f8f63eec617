/*
 * Fluent builder that fills a ListView with input items through InputItemAdapter and reacts to
 * taps. Set the list and the items, then call builder(), which registers the click listener and
 * binds the adapter. In edit mode a tap clears the item's error and opens its edit dialog, then
 * refreshes the existing adapter. Otherwise it runs the item's action and rebinds with a new
 * adapter. Each tap stores its position in currentPosition, which getCurrent reads.
 */
package br.net.ralredex.ecma.view.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.adapter.InputItemAdapter;
import br.net.ralredex.ecma.view.interfaces.IAdapterInputItem;
import br.net.ralredex.ecma.view.listeners.RefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

/**
 * Classe responsavel por construir a lista de inputs
 */
public class InputItemBuilder {

    private static final Logger LOG = Logs.of(InputItemBuilder.class);

    private Context context;
    private ListView listView;
    private List<IAdapterInputItem> items = new ArrayList<>();
    private int currentPosition = 0;
    private boolean edit = true;

    public InputItemBuilder(Context context) {
        this.context = context;
    }

    public InputItemBuilder setList(ListView listView) {
        this.listView = listView;
        return this;
    }

    public InputItemBuilder setList(int id) {
        // Requires the context to be an Activity; the cast fails otherwise.
        this.listView = ((Activity) this.context).findViewById(id);
        return this;
    }

    public InputItemBuilder adds(IAdapterInputItem... items) {
        // Replaces any items added earlier; wrapping in a new ArrayList keeps the list growable
        // for later add calls.
        this.items = new ArrayList<>(Arrays.asList(items));
        return this;
    }

    public InputItemBuilder add(IAdapterInputItem item) {
        this.items.add(item);
        return this;
    }

    public InputItemBuilder setEdit(boolean edit) {
        this.edit = edit;
        return this;
    }

    public ListView getListView() {
        return listView;
    }

    public boolean isEdit() {
        return edit;
    }

    public void bind() {
        // Requires setList first; each call sets a new adapter over the items list.
        this.getListView().setAdapter(new InputItemAdapter(context, R.layout.lista_inputitem, items));
    }

    public void setListener() {

        if (LOG.isInfoEnabled()) {
            LOG.info("setListener-START");
        }

        try {
            this.getListView().setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                            // Stored before branching so getCurrent returns this item while the
                            // dialog or action runs.
                            currentPosition = position;
                            final IAdapterInputItem entity = items.get(position);

                            if (isEdit()) {
                                entity.setError(null);
                                entity.executeEditDialog(context, new RefreshListener() {
                                    public void onRefresh() {

                                        ListView listView = getListView();
                                        // Notifies the adapter already set instead of rebinding;
                                        // that adapter must be a BaseAdapter or the cast throws.
                                        BaseAdapter baseAdapter = (BaseAdapter) listView.getAdapter();
                                        baseAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                entity.executeAction(context, new RefreshListener() {
                                    public void onRefresh() {
                                        // In read-only mode the refresh sets a fresh adapter
                                        // through bind.
                                        bind();
                                    }
                                });
                            }
                        }
                    }
            );
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("setListener", e);
            }
        }
    }

    /**
     * Requires setList first, since both steps act on the list view.
     */
    public InputItemBuilder builder() {
        this.setListener();
        this.bind();
        return this;
    }

    public IAdapterInputItem getCurrent() {
        // Before any tap this returns the first item; with an empty list it throws
        // IndexOutOfBoundsException.
        return items.get(currentPosition);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public IAdapterInputItem getByPosition(int position) {

        // Only the upper bound is checked: a position equal to or past the size gives null, while
        // a negative one throws.
        if (position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }
}
