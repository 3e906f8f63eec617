/*
 * Shows ExtendItem entries as two text views, a description and its content. A fresh row is
 * inflated from the given layout on every call, and convertView is ignored.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.ExtendItem;

import java.util.List;

import org.slf4j.Logger;

public class LocationAdapter extends ArrayAdapter<ExtendItem>
{
    private static final Logger LOG = Logs.of(LocationAdapter.class);

    private int resourceLayout;

    private Context context;

    public LocationAdapter(Context context, int resourceLayout, List<ExtendItem> items)
    {
        // The layout id is also passed to ArrayAdapter, but display goes through the overridden
        // getView below.
        super(context, resourceLayout, items);

        this.resourceLayout = resourceLayout;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ExtendItem item = getItem(position);

        // A new view is built for each call, so no state from earlier rows can carry over, at the
        // cost of one inflation per row.
        View view = LayoutInflater.from(this.context).inflate(this.resourceLayout, null);

        TextView textDescricao = (TextView) view.findViewById(R.id.textViewDescricao);
        TextView textConteudo = (TextView) view.findViewById(R.id.textViewConteudo);

        textDescricao.setText(item.descricao);
        textConteudo.setText(item.conteudo);

        return view;
    }

}
