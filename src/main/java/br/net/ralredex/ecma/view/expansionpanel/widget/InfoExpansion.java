/*
 * Holds the settings for one expansion panel entry: an icon resource, title, description, toggle
 * flag and click listener, all fixed at construction. setOnRefresh stores the refresh callback,
 * while setTheme and updateView leave the built view unchanged.
 */
package br.net.ralredex.ecma.view.expansionpanel.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import br.net.ralredex.ecma.view.expansionpanel.ExpansionBuilder;
import br.net.ralredex.ecma.view.interfaces.IExpansion;
import br.net.ralredex.ecma.view.interfaces.IExpansionRefresh;

public class InfoExpansion implements IExpansion {

	private Context context;
	private ExpansionBuilder builder;
	private int imageTitleResource;
	private String title, description;
	private boolean isToggle;
	private IExpansionRefresh expansionRefresh;
	private View.OnClickListener onClickListener;

	public InfoExpansion(Context context, int imageTitleResource, String title, String description, boolean isToggle,
			View.OnClickListener onClickListener) {
		this.context = context;
		this.imageTitleResource = imageTitleResource;
		this.title = title;
		this.description = description;
		this.isToggle = isToggle;
		this.onClickListener = onClickListener;
	}

	@Override
	public void setTheme(Resources.Theme theme) {

	}

	@Override
	public View createView(Context context) {
		// The builder is configured once with the stored values and kept in a field, and then
		// apply() returns the finished view, built with the context passed to this method.
		return (builder = ExpansionBuilder.create(context)
				.setImageTitleResource(imageTitleResource).setTitle(title)
				.setDescription(description).setToggle(isToggle)
				.setOnClick(onClickListener)).apply();
	}

	@Override
	public void updateView(View view) {

	}

	@Override
	public void setOnRefresh(IExpansionRefresh expansionRefresh) {
		this.expansionRefresh = expansionRefresh;
	}
}
