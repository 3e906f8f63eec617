/*
 * Shows IItemGeo rows as up to four HTML-formatted text lines taken from each item's ItemGeo. A
 * bit mask fixed at construction picks which lines are visible. The inner filter searches all four
 * lines of every entry in allItems and publishes the matches into items, the list that getCount,
 * getItem and getView read. Rows are recycled through a ViewHolder stored in the view tag.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.ItemGeo;
import br.net.ralredex.ecma.view.interfaces.IItemGeo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class ItemGeoAdapter extends BaseAdapter implements Filterable
{
    private static final Logger LOG = Logs.of(ItemGeoAdapter.class);

    // Bit flags selecting which of the four text lines are shown
    private static final int LINE1 = 0x0001;

    private static final int LINE2 = 0x0002;

    private static final int LINE3 = 0x0004;

    private static final int LINE4 = 0x0008;

    /**
     * 0x000F is LINE1|LINE2|LINE3|LINE4 (1+2+4+8), the default used by the shorter constructors,
     * so all four lines stay visible.
     */
    private static final int LINES_VISIBLE = 0x000F;

    private int resource;

    private List<IItemGeo> items;

    private List<IItemGeo> allItems;

    private LayoutInflater mInflater;

    private Filter filter;

    private int linesVisible;

    public ItemGeoAdapter(Context context, int resource, IItemGeo[] items)
    {
        // Arrays.asList gives a fixed-size list backed by the array, and it serves as both the
        // visible list and the full list.
        this(context, resource, Arrays.asList(items));
    }

    public ItemGeoAdapter(Context context, int resource, List<IItemGeo> items)
    {
        this(context, resource, LINES_VISIBLE, items);
    }

    public ItemGeoAdapter(Context context, int resource, int linesVisible, List<IItemGeo> items)
    {
        this.mInflater = LayoutInflater.from(context);

        this.items = items;
        // Sharing one list at the start means an unfiltered adapter shows exactly what it was
        // given.
        this.allItems = items;

        this.resource = resource;
        this.linesVisible = linesVisible;
    }

    public IItemGeo getItem(int position)
    {
        return this.items != null ? this.items.get(position) : null;
    }

    public int getCount()
    {
        return this.items == null ? 0 : this.items.size();
    }

    public void clear()
    {
        // Only the visible list is dropped; allItems is kept. Because the filter checks items
        // first, filtering after clear publishes an empty result.
        this.items = null;
    }

    public Filter getFilter()
    {
        if (this.filter == null)
        {
            this.filter = new ItemGeoFilter();
        }

        return this.filter;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        IItemGeo item = getItem(position);
        ItemGeo itemGeo = item != null ? item.getItemGeo() : null;

        if (itemGeo == null)
        {
            // With no ItemGeo to show, the recycled view, or null if none was passed, is returned
            // unchanged.
            return convertView;
        }

        ViewHolder holder;

        if (convertView == null)
        {
            convertView = mInflater.inflate(this.resource, null);

            holder = new ViewHolder();
            holder.line1TextView = (TextView) convertView.findViewById(R.id.line1TextView);
            holder.line2TextView = (TextView) convertView.findViewById(R.id.line2TextView);
            holder.line3TextView = (TextView) convertView.findViewById(R.id.line3TextView);
            holder.line4TextView = (TextView) convertView.findViewById(R.id.line4TextView);

            convertView.setTag(holder);
        }
        else
        {
            // A recycled row already holds the four TextViews found when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Line text is parsed as HTML, so tags such as <b> are rendered as styling rather than
        // shown literally. A null line clears the text a recycled row still holds.
        holder.line1TextView.setText(itemGeo.getLine1() != null ? Html.fromHtml(itemGeo.getLine1()) : null);
        holder.line2TextView.setText(itemGeo.getLine2() != null ? Html.fromHtml(itemGeo.getLine2()) : null);
        holder.line3TextView.setText(itemGeo.getLine3() != null ? Html.fromHtml(itemGeo.getLine3()) : null);
        holder.line4TextView.setText(itemGeo.getLine4() != null ? Html.fromHtml(itemGeo.getLine4()) : null);

        // Visibility is only ever set to GONE here. Since the mask never changes after
        // construction, every row hides the same lines, and a recycled row never needs them shown
        // again.
        if ((this.linesVisible & LINE1) == 0)
        {
            holder.line1TextView.setVisibility(View.GONE);
        }
        if ((this.linesVisible & LINE2) == 0)
        {
            holder.line2TextView.setVisibility(View.GONE);
        }
        if ((this.linesVisible & LINE3) == 0)
        {
            holder.line3TextView.setVisibility(View.GONE);
        }
        if ((this.linesVisible & LINE4) == 0)
        {
            holder.line4TextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public long getItemId(int position)
    {
        // Ids are positions in the current, possibly filtered list, not properties of the item.
        return position;
    }

    static class ViewHolder
    {
        TextView line1TextView;

        TextView line2TextView;

        TextView line3TextView;

        TextView line4TextView;

        ImageView iconImageView;
    }

    private class ItemGeoFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {

            FilterResults result = new FilterResults();
            if (items != null)
            {
                // A null or empty constraint publishes the full list again.
                if (constraint != null && constraint.length() > 0)
                {
                    List<IItemGeo> foundItems = new ArrayList<IItemGeo>();
                    for (int i = 0; i < allItems.size(); i++)
                    {
                        IItemGeo iitem = allItems.get(i);
                        ItemGeo item = iitem != null ? iitem.getItemGeo() : null;

                        // A row matches when any of its four lines contains the constraint,
                        // ignoring case. The else-if chain adds each row at most once, even when
                        // several lines match. The IItemGeo wrapper is added, so the published
                        // list keeps the element type that publishResults casts to.
                        if (contains(item.line1, constraint))
                        {
                            foundItems.add(iitem);
                        }
                        else if (contains(item.line2, constraint))
                        {
                            foundItems.add(iitem);
                        }
                        else if (contains(item.line3, constraint))
                        {
                            foundItems.add(iitem);
                        }
                        else if (contains(item.line4, constraint))
                        {
                            foundItems.add(iitem);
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

        private boolean contains(String text, CharSequence constraint)
        {
            // A null line never matches. Otherwise matching is case-insensitive, so "SÉ" matches a
            // line "praça da sé".
            return (text != null ? text.toLowerCase().contains(constraint.toString().toLowerCase()) : false);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results)
        {

            // Android runs this on the UI thread after performFiltering. A zero count, including
            // the empty result after clear, calls notifyDataSetInvalidated instead of
            // notifyDataSetChanged.
            items = (List<IItemGeo>) results.values;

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
