/*
 * Lists ListaItem entries as checkable text rows and writes each tap straight back into the item's
 * checked flag. getView restores every row's check mark from the item, and the click listener
 * reads the item from the CheckedTextView's tag. Because of that, a recycled row always acts on
 * the entry it currently shows.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.ListaItem;

import java.util.List;

import org.slf4j.Logger;

public class ListaItemMultipleAdapter extends ArrayAdapter<ListaItem>
{
    private static final Logger LOG = Logs.of(ListaItemMultipleAdapter.class);

    private int resourceLayout;

    private int resource;

    private LayoutInflater mInflater;

    private Context context;

    private String response;

    public ListaItemMultipleAdapter(Context context, int resourceLayout, List<ListaItem> list)
    {
        super(context, 0, list);
        this.context = context;
        this.resourceLayout = resourceLayout;
        this.mInflater = LayoutInflater.from(context);
    }

    public ListaItemMultipleAdapter(Context context, int resourceLayout, ListaItem[] items)
    {
        // The array constructor hands the array to ArrayAdapter, which stores it as a fixed-size
        // list.
        super(context, 0, items);
        this.context = context;
        this.resourceLayout = resourceLayout;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ListaItem getItem(int position)
    {
        return super.getItem(position);
    }

    public long getItemId(int position)
    {
        return super.getItemId(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ListaItem item = getItem(position);

        ViewHolder holder;

        if (convertView == null)
        {
            convertView = mInflater.inflate(this.resourceLayout, null);

            holder = new ViewHolder();

            holder.text = (CheckedTextView) convertView.findViewById(R.id.textViewDescricao);
            // The listener is attached once per inflated row. It must not capture the item,
            // because the row will later show other entries.
            holder.text.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    CheckedTextView textView = (CheckedTextView) view;
                    // The toggled state is copied into the ListaItem, so the choice survives when
                    // the row scrolls away and is rebound.
                    textView.toggle();

                    ListaItem item = (ListaItem) view.getTag();
                    item.setChecked(textView.isChecked());
                }
            });

            // The holder sits on the row's tag and the item on the text view's tag; these are
            // different views, so the two tags do not collide.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Restores the mark from the model on every bind, which keeps recycled rows from showing
        // the last item's check.
        holder.text.setChecked(item.getChecked());

        holder.text.setText(item.descricao);
        // Retagged on every bind, so the click listener above always reads the entry this row is
        // showing now.
        holder.text.setTag(item);

        return convertView;
    }

    static class ViewHolder
    {
        CheckedTextView text;
    }

}
