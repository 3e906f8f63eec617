/*
 * Has the same five index-keyed setters as IExpansionBuilder, but the two are unrelated types, so
 * an implementation of one cannot be passed where the other is expected.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public interface IExpansionListener {
    void setLinearLayout(int index, LinearLayout ll);
    void setRelativeLayout(int index, RelativeLayout rl);
    void setImageView(int index, ImageView iv);
    void setTextView(int index, TextView tv);
    void setView(int index, View v);
}
