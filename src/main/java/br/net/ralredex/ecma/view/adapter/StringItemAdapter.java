package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import java.util.List;

import org.slf4j.Logger;

public class StringItemAdapter extends ArrayAdapter<String> {
    private static final Logger LOG = Logs.of(StringItemAdapter.class);

    private Context context;
    private int resourceLayout;

    private LayoutInflater mInflater;

    /**
     * Constructor: StringItemAdapter
     *
     * @param context
     * @param resourceLayout
     * @param lista
     */
    public StringItemAdapter(Context context,
                                     int resourceLayout,
                                     List<String> lista) {

        // The superclass gets resource 0 because getView inflates resourceLayout itself, so that
        // resource is never used.
        super(context, 0, lista);
        this.context = context;
        this.resourceLayout = resourceLayout;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Constructor: StringItemAdapter
     *
     * @param context
     * @param resourceLayout
     * @param lista
     */
    public StringItemAdapter(Context context, int resourceLayout, String[] lista) {

        // ArrayAdapter wraps the array as a fixed-size list, so add and remove throw
        // UnsupportedOperationException.
        super(context, 0, lista);
        this.context = context;
        this.resourceLayout = resourceLayout;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            // convertView is null, so we can infalte the layout:
            convertView = mInflater.inflate(resourceLayout, null);

            // convertView: associa o layout:
            holder = new ViewHolder();
            // The given layout must contain textViewDescricao, because setText below has no null
            // check.
            holder.text = (TextView) convertView.findViewById(R.id.textViewDescricao);
            // Recycled rows find the holder here. A convertView without this tag would fail the
            // cast.
            convertView.setTag(holder);
        } else {
            // ViewHolder: recupera as referências
            // dos views mantidas em convertView.
            holder = (ViewHolder) convertView.getTag();
        }

        // atribui o texto do item:
        holder.text.setText(item);

        return convertView;

    }

    /**
     * View Holder
     *
     */
    static class ViewHolder {
        TextView text;
    }
}
