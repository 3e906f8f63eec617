/*
 * Gives every IExpansionListener callback an empty body, so each view handed over with its index
 * is accepted and ignored; a subclass can override only the callbacks it needs.
 */
package br.net.ralredex.ecma.view.expansionpanel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.net.ralredex.ecma.view.interfaces.IExpansionListener;

public class ExpansionListener implements IExpansionListener {

	@Override
	public void setRelativeLayout(int index, RelativeLayout relative) {

	}

	@Override
	public void setLinearLayout(int index, LinearLayout linear) {

	}

	@Override
	public void setImageView(int index, ImageView image) {

	}

	@Override
	public void setTextView(int index, TextView text) {

	}

	@Override
	public void setView(int index, View view) {

	}

}
