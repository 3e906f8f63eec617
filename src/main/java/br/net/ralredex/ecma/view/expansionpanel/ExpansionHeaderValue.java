/*
 * Mutable pair of a header view and its indicator ImageView with plain accessors; nothing links
 * the two, so callers must keep them consistent.
 */
package br.net.ralredex.ecma.view.expansionpanel;

import android.view.View;
import android.widget.ImageView;

public class ExpansionHeaderValue {

    private View headerView;
    private ImageView indicator;

    public ImageView getIndicator() {
        return indicator;
    }

    public void setIndicator(ImageView indicator) {
        this.indicator = indicator;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

}
