/*
 * Shows ListaItem entries in an ArrayAdapter, with each row's description and a check image that
 * is visible only for checked items. The adapter keeps its own items and allItems lists. It
 * overrides getCount and getItem so that display follows items, which the inner filter replaces
 * with the entries whose description contains the typed text. Rows are recycled through a
 * ViewHolder stored in the view tag.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.ListaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class ListaItemAdapter extends ArrayAdapter<ListaItem> implements Filterable
{
    private static final Logger LOG = Logs.of(ListaItemAdapter.class);

    private int resourceLayout;

    private int resource;

    private List<ListaItem> items;

    private List<ListaItem> allItems;

    private LayoutInflater mInflater;

    private ListaItemFilter filter;

    private Context context;

    private String response;

    public ListaItemAdapter(Context context, int resourceLayout, ListaItem[] items)
    {
        this(context, resourceLayout, Arrays.asList(items));
    }

    public ListaItemAdapter(Context context, int resourceLayout, List<ListaItem> items)
    {
        // The resource id 0 passed to ArrayAdapter is never used for inflation, because getView
        // inflates resourceLayout itself.
        super(context, 0, items);

        this.items = items;
        // items and allItems start as the same list; filtering swaps items and always searches
        // allItems.
        this.allItems = items;

        this.context = context;
        this.resourceLayout = resourceLayout;

        this.mInflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
        // Unlike the other adapters, there is no null check here, so items must hold a list
        // whenever the view asks for a count.
        return this.items.size();
    }

    public ListaItem getItem(int position)
    {
        // Positions index the current, possibly filtered list, not the list held by the
        // ArrayAdapter base class.
        return this.items.get(position);
    }

    public Filter getFilter()
    {
        if (this.filter == null)
        {
            this.filter = new ListaItemFilter();
        }

        return this.filter;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ListaItem item = getItem(position);

        ViewHolder holder;

        if (convertView == null)
        {
            convertView = mInflater.inflate(this.resourceLayout, null);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.textViewDescricao);
            holder.check = (ImageView) convertView.findViewById(R.id.imageViewCheck);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(item.descricao);
        // The check image is set on every bind, so a recycled row never keeps the previous item's
        // state.
        holder.check.setVisibility(item.getChecked() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    static class ViewHolder
    {
        TextView text;

        ImageView check;
    }

    private class ListaItemFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {

            FilterResults result = new FilterResults();
            if (items != null)
            {
                // A null or empty constraint shows every entry again.
                if (constraint != null && constraint.length() > 0)
                {
                    List<ListaItem> foundItems = new ArrayList<ListaItem>();
                    for (int i = 0; i < allItems.size(); i++)
                    {
                        ListaItem item = allItems.get(i);

                        // Case-insensitive substring match: constraint "ma" keeps "Maçã" and
                        // "Tomate".
                        if (item.descricao.toLowerCase().contains(constraint.toString().toLowerCase()))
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

            // Android runs this on the UI thread. A zero count calls notifyDataSetInvalidated,
            // while any match calls notifyDataSetChanged.
            items = (List<ListaItem>) results.values;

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
