/*
 * Supplies the sync entry of an expansion panel, whose view comes entirely from
 * ExpansionBuilder.newExpansionSync using the context given to createView. The constructor only
 * records a context; setOnRefresh stores the refresh callback, and setTheme and updateView leave
 * the view as built.
 */
package br.net.ralredex.ecma.view.expansionpanel.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import br.net.ralredex.ecma.view.expansionpanel.ExpansionBuilder;
import br.net.ralredex.ecma.view.interfaces.IExpansion;
import br.net.ralredex.ecma.view.interfaces.IExpansionRefresh;

public class SyncExpansion implements IExpansion {

	private Context context;
	private boolean isToggle = true;
	private ExpansionBuilder builder;
	private int imageTitleResource;
	private String title, description;
	private IExpansionRefresh expansionRefresh;
	private View.OnClickListener onClickListener;

	public SyncExpansion(Context context) {
		this.context = context;
	}

	@Override
	public void setTheme(Resources.Theme theme) {

	}

	@Override
	public View createView(Context context) {
		return ExpansionBuilder.newExpansionSync(context);
	}

	@Override
	public void updateView(View view) {

	}

	@Override
	public void setOnRefresh(IExpansionRefresh expansionRefresh) {
		this.expansionRefresh = expansionRefresh;
	}
}
