/*
 * Forwards button, toggle, expand and collapse requests to the activity's floating actions menu,
 * which is found by layout id on first use and then cached. Each public method does nothing when
 * getActions yields null, and in that case isExpanded returns false.
 */
package br.net.ralredex.ecma.view.floating;

import android.app.Activity;
import android.view.View;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import org.slf4j.Logger;

public class FloatingHelper {

	private final static Logger LOG = Logs.of(FloatingHelper.class);

	private Activity context;
	private FloatingActionsMenu actionsMenu;

	public static FloatingHelper createInstance(Activity context) {
		return new FloatingHelper(context);
	}

	public FloatingHelper(Activity context) {
		this.context = context;
	}

	/**
	 * A failed lookup or cast is logged and leaves the cache null, so the next call searches
	 * again.
	 */
	public FloatingActionsMenu getActions() {
		try {
			if (actionsMenu == null)
				actionsMenu = (FloatingActionsMenu) context
						.findViewById(R.id.floatingActions);
		} catch (Exception ex) {
			LOG.error(ex.toString());
		}
		return actionsMenu;
	}

	public void addActions(FloatingActionButton... actions) {
		if (getActions() != null) {
			// An empty call leaves the menu's visibility unchanged; any button makes the menu
			// visible.
			if (actions.length > 0)
				getActions().setVisibility(View.VISIBLE);
			for (int i = 0; i < actions.length; i++)
				getActions().addButton(actions[i]);
		}
	}

	public void toggle() {
		if (getActions() != null) {
			getActions().toggle();
		}
	}

	public void expand() {
		if (getActions() != null) {
			getActions().expand();
		}
	}

	public void collapse() {
		if (getActions() != null) {
			getActions().collapse();
		}
	}

	public boolean isExpanded() {
		if (getActions() != null) {
			return getActions().isExpanded();
		}
		return false;
	}
}
