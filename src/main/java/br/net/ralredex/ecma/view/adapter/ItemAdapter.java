/*
 * Feeds a list view with IItem rows, showing each item's ListaItem description in one text view,
 * and narrows the rows to those whose description contains a typed text. The inner filter reads
 * allItems, the full list given at construction, and publishes its matches into items, which
 * getCount, getItem and getView read. The two lists differ only after a filter has run. Rows are
 * recycled through a ViewHolder kept in the view tag, and an optional IBindItem gets the final say
 * over each row view.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.ListaItem;
import br.net.ralredex.ecma.view.interfaces.IBindItem;
import br.net.ralredex.ecma.view.interfaces.IItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemAdapter extends BaseAdapter implements Filterable
{
    private int resourceLayout;

    private Context context;

    private List<IItem> items;

    private List<IItem> allItems;

    private IBindItem bindItem;

    private LayoutInflater mInflater;

    private ItemFilter filter;

    private String response;

    public ItemAdapter(Context context, int resourceLayout, IItem[] items)
    {
        this(context, resourceLayout, Arrays.asList(items));
    }

    public ItemAdapter(Context context, int resourceLayout, List<IItem> items)
    {
        this.mInflater = LayoutInflater.from(context);
        // Both fields start as the same list; filtering replaces only items, so allItems keeps
        // every entry for later, wider searches.
        this.items = items;
        this.allItems = items;
        this.resourceLayout = resourceLayout;
    }

    public IItem getItem(int position)
    {
        // Returns null once clear or an empty filter result has left items null, and getView then
        // hands back the recycled view untouched.
        return this.items != null ? this.items.get(position) : null;
    }

    public int getCount()
    {
        return this.items == null ? 0 : this.items.size();
    }

    public void clear()
    {
        // Drops both lists, so getCount reports 0 and a later filter call sees items as null and
        // publishes an empty result.
        this.items = null;
        this.allItems = null;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        IItem item = getItem(position);
        ListaItem lista = item != null ? item.getListaItem() : null;

        if (lista == null)
        {
            return convertView;
        }

        ViewHolder holder;

        if (convertView == null)
        {
            // The holder stored as the tag lets recycled rows skip the findViewById lookup on
            // later calls.
            convertView = mInflater.inflate(this.resourceLayout, null);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.textViewDescricao);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(lista.descricao);

        if (this.bindItem != null)
        {
            // The hook's return value is what the list shows, so it may decorate convertView or
            // return a different view.
            return this.bindItem.handle(position, convertView, parent, item);
        }

        return convertView;
    }

    public void setOnBindItem(IBindItem bindItem)
    {
        this.bindItem = bindItem;
    }

    public Filter getFilter()
    {
        if (this.filter == null)
        {
            this.filter = new ItemFilter();
        }

        return this.filter;
    }

    public long getItemId(int position)
    {
        // Ids are positions in the current list, so after a filter the same id can name a
        // different item.
        return position;
    }

    static class ViewHolder
    {
        TextView text;
    }

    private class ItemFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {

            FilterResults result = new FilterResults();
            if (items != null)
            {
                // A null or empty constraint restores the full, unfiltered list.
                if (constraint != null && constraint.length() > 0)
                {
                    List<IItem> foundItems = new ArrayList<IItem>();
                    for (int i = 0; i < allItems.size(); i++)
                    {
                        IItem item = allItems.get(i);

                        // Case-insensitive substring test: constraint "az" matches a description
                        // "Rua Azul". Every item in allItems is expected to have a ListaItem with
                        // a descricao here.
                        if (item.getListaItem().descricao.toLowerCase().contains(constraint.toString().toLowerCase()))
                        {
                            foundItems.add(item);
                        }
                    }
                    result.count = foundItems.size();
                    result.values = foundItems;
                }
                else
                {
                    result.count = allItems.size();
                    result.values = allItems;
                }
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results)
        {

            // Android runs this on the UI thread after performFiltering ran on a worker thread. A
            // zero count invalidates the data set instead of just refreshing it.
            items = (List<IItem>) results.values;

            if (results.count > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }
}
