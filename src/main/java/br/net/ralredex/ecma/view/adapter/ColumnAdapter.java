/*
 * Shows a list of ItemColumn entries, each row laid out as five text slots (two on top, three on
 * the bottom) filled from the item's HTML-formatted strings. Both constructors keep the row layout
 * id that getView later inflates. getView reuses recycled rows through a ViewHolder stored in the
 * row's tag, so the five findViewById lookups run once per row view rather than once per displayed
 * item.
 */
package br.net.ralredex.ecma.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.ItemColumn;

import java.util.List;

import org.slf4j.Logger;

public class ColumnAdapter extends ArrayAdapter<ItemColumn> {
	
	static final private Logger LOG = Logs.of(ColumnAdapter.class);
	
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Row layout id passed in as textViewResourceId; getView inflates it and looks up the five
	 * text view ids inside it, so it must be a full row layout holding all of them.
	 */
	private int resource;
	private String response;
	
	public ColumnAdapter(Context context, int textViewResourceId, List<ItemColumn> objects) {
		
    	super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        this.resource = textViewResourceId;
	}    

    public ColumnAdapter(Context context, int textViewResourceId, ItemColumn[] objects) {
		
    	super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        this.resource = textViewResourceId;
	}    
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        ItemColumn item = this.getItem(position);
        ViewHolder holder; 
        
        if (convertView == null) {
        	
            // A null parent means the row's root layout parameters are not applied against the
            // list.
            convertView = mInflater.inflate(this.resource, null);
            holder = new ViewHolder();
            
            holder.topLeftTextView = (TextView) convertView.findViewById(R.id.topLeftTextView);
            holder.topRightTextView = (TextView) convertView.findViewById(R.id.topRightTextView);            
            holder.bottomLeftTextView = (TextView) convertView.findViewById(R.id.bottomLeftTextView);
            holder.bottomCenterTextView = (TextView) convertView.findViewById(R.id.bottomCenterTextView);
            holder.bottomRightTextView = (TextView) convertView.findViewById(R.id.bottomRightTextView);
            // Keeping the holder in the tag is what lets the else branch recover the cached views
            // when the list hands back a recycled row.
            convertView.setTag(holder);
            
        } else holder = (ViewHolder) convertView.getTag();
    
        // Every field is rewritten on each call because a recycled row still shows the previous
        // item's text; Html.fromHtml turns markup such as <b>10</b> into bold styled text.
        holder.topLeftTextView.setText(Html.fromHtml(item.topLeft));
        holder.topRightTextView.setText(Html.fromHtml(item.topRight));
        holder.bottomLeftTextView.setText(Html.fromHtml(item.bottomLeft));
        holder.bottomCenterTextView.setText(Html.fromHtml(item.bottomCenter));
        holder.bottomRightTextView.setText(Html.fromHtml(item.bottomRight));
            return convertView;
    }
    
    static class ViewHolder {
    	
        TextView topLeftTextView;
        TextView topRightTextView;
        TextView bottomLeftTextView;
        TextView bottomCenterTextView;
        TextView bottomRightTextView;
        LinearLayout barLeftLinearLayout;
        ImageView iconLeftImageView;
    }
}
