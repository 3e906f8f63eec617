/*
 * Shows IItemLine rows as up to four HTML-formatted text lines, with a fixed mask choosing which
 * lines are visible and optional colors alternating the row backgrounds. An IBindItemLine hook, if
 * set, receives each finished row and returns the view the list shows. The inner filter scans
 * every line of every entry in allItems and publishes the matches into items, the list that
 * getCount, getItem and getView use. Rows are recycled through a ViewHolder kept in the view tag.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.graphics.Color;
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
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.ItemLine;
import br.net.ralredex.ecma.view.interfaces.IBindItemLine;
import br.net.ralredex.ecma.view.interfaces.IItemLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class LineAdapter extends BaseAdapter implements Filterable
{

    private static final Logger LOG = Logs.of(LineAdapter.class);

    // Bit flags selecting which of the four text lines are shown
    private static final int LINE1 = 0x0001;

    private static final int LINE2 = 0x0002;

    private static final int LINE3 = 0x0004;

    private static final int LINE4 = 0x0008;

    /**
     * 0x000F is the four line flags combined (1+2+4+8), the default that the shorter constructors
     * pass, so all lines show.
     */
    private static final int LINES_VISIBLE = 0x000F;

    private int resource;

    private List<IItemLine> items;

    private List<IItemLine> allItems;

    private LayoutInflater mInflater;

    private ItemLineFilter filter;

    private int linesVisible;

    private IBindItemLine bindItemLine;

    /**
     * Empty by default; getView only parses and applies a color that passes the Utils.nullOrEmpty
     * check, so leaving both unset keeps the layout's own background.
     */
    private String color1 = "";

    private String color2 = "";

    public void setColor1(String color1)
    {
        // The value is later passed to Color.parseColor, which throws IllegalArgumentException for
        // text it cannot parse, such as a bare name it does not know.
        this.color1 = color1;
    }

    public void setColor2(String color2)
    {
        this.color2 = color2;
    }

    public LineAdapter(Context context, int resource, IItemLine[] items)
    {
        this(context, resource, Arrays.asList(items));
    }

    public LineAdapter(Context context, int resource, List<IItemLine> items)
    {
        this(context, resource, LINES_VISIBLE, items);
    }

    public LineAdapter(Context context, int resource, int linesVisible, List<IItemLine> items)
    {
        this.mInflater = LayoutInflater.from(context);

        this.items = items;
        // Both lists start as the same instance; a filter replaces only items and always searches
        // allItems.
        this.allItems = items;

        this.linesVisible = linesVisible;

        this.resource = resource;
    }

    public IItemLine getItem(int position)
    {
        return this.items != null ? this.items.get(position) : null;
    }

    public int getCount()
    {
        return this.items == null ? 0 : this.items.size();
    }

    public Filter getFilter()
    {
        if (this.filter == null)
        {
            this.filter = new ItemLineFilter();
        }

        return this.filter;
    }

    public void clear()
    {
        // Only the visible list is cleared. A later filter call sees items as null and publishes
        // an empty result even though allItems still holds entries.
        this.items = null;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        IItemLine item = getItem(position);
        ItemLine itemLine = item != null ? item.getItemLine() : null;

        if (itemLine == null)
        {
            // Without an ItemLine, the recycled view, or null, goes back as is, and neither colors
            // nor the bind hook are applied.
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
            holder = (ViewHolder) convertView.getTag();
        }

        // Line text is parsed as HTML, so markup is rendered rather than shown literally. A null
        // line clears the text a recycled row still holds.
        holder.line1TextView.setText(itemLine.line1 != null ? Html.fromHtml(itemLine.line1) : null);
        holder.line2TextView.setText(itemLine.line2 != null ? Html.fromHtml(itemLine.line2) : null);
        holder.line3TextView.setText(itemLine.line3 != null ? Html.fromHtml(itemLine.line3) : null);
        holder.line4TextView.setText(itemLine.line4 != null ? Html.fromHtml(itemLine.line4) : null);

        // Lines are only hidden, never shown again. That is consistent because the mask is fixed
        // for the adapter's lifetime.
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

        // Alternating row background: color2 on even rows, color1 on odd rows
        if (!Utils.nullOrEmpty(color1) || !Utils.nullOrEmpty(color2))
        {
            // Parity comes from the position in the current list: position 0 gets color2, position
            // 3 gets color1. After filtering, the same item can change color.
            if (position % 2 == 0)
            {
                if (!Utils.nullOrEmpty(color2))
                {
                    convertView.setBackgroundColor(Color.parseColor(color2));
                }
            }
            else
            {
                if (!Utils.nullOrEmpty(color1))
                {
                    convertView.setBackgroundColor(Color.parseColor(color1));
                }
            }
        }

        if (this.bindItemLine != null)
        {
            // Runs last, so the hook sees the text, visibility and background already set, and its
            // return value replaces convertView.
            return this.bindItemLine.handle(position, convertView, parent, item);
        }

        return convertView;
    }

    public void setOnBindItemLine(IBindItemLine bindItemLine)
    {
        this.bindItemLine = bindItemLine;
    }

    public long getItemId(int position)
    {
        // The id is the current position, so it does not follow an item through filtering.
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

    private class ItemLineFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults result = new FilterResults();

            if (items != null)
            {
                // A null or empty constraint brings back the full list.
                if (constraint != null && constraint.length() > 0)
                {
                    List<IItemLine> foundItems = new ArrayList<IItemLine>();

                    for (int i = 0; i < allItems.size(); i++)
                    {
                        IItemLine iitem = allItems.get(i);
                        // The else-if chain below adds each wrapper once, even when several of its
                        // lines match.
                        ItemLine item = iitem != null ? iitem.getItemLine() : null;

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
            // Null lines never match; otherwise the test is a case-insensitive substring search,
            // so "ab" matches "Cabo".
            return (text != null ? text.toLowerCase().contains(constraint.toString().toLowerCase()) : false);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Android calls this on the UI thread with the result from the worker thread. A zero
            // count invalidates the list instead of just refreshing it.
            items = (List<IItemLine>) results.values;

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
