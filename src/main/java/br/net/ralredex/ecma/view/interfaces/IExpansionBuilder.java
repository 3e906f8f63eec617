/*
 * Receives widget references keyed by an int index. There is one setter for each of four widget
 * kinds, and setView takes any other View.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public interface IExpansionBuilder {
    void setLinearLayout(int index, LinearLayout ll);
    void setRelativeLayout(int index, RelativeLayout rl);
    void setImageView(int index, ImageView iv);
    void setTextView(int index, TextView tv);
    void setView(int index, View v);
}
