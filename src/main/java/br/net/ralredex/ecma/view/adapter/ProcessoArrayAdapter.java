/*
 * Binds a list of Processo objects to rows inflated from the layout resource given at
 * construction. getView inflates a row only when no recycled view is supplied. It caches the row's
 * five child views in a ViewHolder stored as the view's tag, and on reuse reads them back from the
 * tag instead of searching again. Each row then shows the process label, the instance situation
 * text and color, the process definition label, and a creation time formatted by getDateFormat.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.net.ralredex.api.Processo;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.R;

import java.sql.Date;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

/**
 * ProcessoArrayAdapter
 *
 */
public class ProcessoArrayAdapter extends BaseAdapter {

    private static final Logger LOG = Logs.of(ProcessoArrayAdapter.class);

    private int resource;

    private LayoutInflater mInflater;

    private List<Processo> items;

    public ProcessoArrayAdapter(Context context, int resource, Processo[] objects) {
        this(context, resource, Arrays.asList(objects));
    }

    public ProcessoArrayAdapter(Context context, int resource, List<Processo> lista) {
        // context used to retrieve the correct { @link LayoutInflater }
        mInflater = LayoutInflater.from(context);
        items = lista;
        this.resource = resource;
    }

    @Override
    public Processo getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public void clear() {
        // Afterwards getCount returns 0 and getItem returns null.
        items = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Processo item = getItem(position);

        // A null item leaves convertView untouched, so it is returned as given, possibly null.
        if (item != null) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(resource, null);

                holder = new ViewHolder();

                holder.processoLinearLayout = convertView.findViewById(R.id.processolinearLayout);
                holder.descricaoTextView = convertView.findViewById(R.id.textViewDescricaoProcesso);
                holder.situacaoInstanciaTextView = convertView.findViewById(R.id.textViewSituacao);
                holder.rotuloTextView = convertView.findViewById(R.id.textViewRotulo);
                holder.criacaoTextView = convertView.findViewById(R.id.textViewCriacao);

                convertView.setTag(holder);

            } else {
                // Get the ViewHolder back to get fast access to the TextView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Setting all values in listview
            holder.processoLinearLayout.setBackgroundColor(item.getColorSituacaoInstancia());
            holder.descricaoTextView.setText(item.label);
            holder.situacaoInstanciaTextView.setText(item.getDescricaoSituacaoInstancia());
            holder.rotuloTextView.setText(item.getDefinicaoProcesso().rotulo);
            holder.criacaoTextView.setText(getDateFormat(item.criacao));
        }
        return convertView;
    }

    /**
     * Compares the day of month, month and year of the timestamp with those of the current time,
     * read through Date getters in the default time zone. A creation today uses format code 4 and
     * any other day uses code 5. For example, a timestamp from earlier today takes code 4, while
     * one from the same calendar date a year ago differs in year and takes code 5.
     */
    private static String getDateFormat(long dataMsec) {
        final Date date = new Date(dataMsec);
        final Date hoje = new Date(System.currentTimeMillis());
        if (date.getDate() == hoje.getDate() && date.getMonth() == hoje.getMonth()
                && date.getYear() == hoje.getYear()) {
            return Utils.getFormatDateTime(dataMsec, (byte) 4);
        } else {
            return Utils.getFormatDateTime(dataMsec, (byte) 5);
        }
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        LinearLayout processoLinearLayout;
        TextView descricaoTextView;
        TextView situacaoInstanciaTextView;
        TextView rotuloTextView;
        TextView criacaoTextView;
    }
}
