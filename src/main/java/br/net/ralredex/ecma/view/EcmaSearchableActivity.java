/*
 * Adds a SearchView to the top toolbar of a list screen and filters the list as the query changes.
 * Typed text goes to the adapter's Filter when the adapter is Filterable, and otherwise to the
 * ListView's own text filter, which setListAdapter enables. Submitting a query while exactly one
 * row is left acts as a click on that row. setupSearchView runs after the superclass
 * initialization and whenever the view is requested or replaced, and its tag check keeps the view
 * from being added twice.
 */
package br.net.ralredex.ecma.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.util.UIHelper;

import org.slf4j.Logger;

public class EcmaSearchableActivity extends EcmaScriptListActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	
	private static final Logger LOG = Logs.of(EcmaSearchableActivity.class);
	
	private SearchView searchView;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        
		super.onCreate(savedInstanceState);

	}
	
	@Override
    public void initializerOnCreate(Bundle savedInstanceState) {
    	super.initializerOnCreate(savedInstanceState);
    	
    	setupSearchView();
    }

	/**
	 * @param searchView
	 */
	public void setSearchView(SearchView searchView) {
		this.searchView = searchView;
		// A supplied view skips the configuration block, so it keeps its own listeners and tag; a
		// view with no tag finds no match and is added again on each call.
		setupSearchView();
	}

	public SearchView getSearchView() {
		if (searchView == null) {
			setupSearchView();
		}
		return searchView;
	}
	
	/**
	 * Creates the search view when missing and adds it once to the top toolbar.
	 */
	public void setupSearchView() {
		if (searchView == null) {
	    	searchView = new SearchView(this);
	    	searchView.setIconified(false);
	    	searchView.setIconifiedByDefault(true);
	    	searchView.setOnQueryTextListener(this);
	    	searchView.setOnCloseListener(this);
	    	searchView.setTag("SEARCHABLE_SEARCHVIEW");
		}
		
		// The tag lookup stops repeated calls from adding the same search view to the toolbar
		// twice.
		if (getToolbarTopHorizontal() != null && getToolbarTopHorizontal().findViewWithTag(searchView.getTag()) == null) {
			getToolbarTopHorizontal().addView(searchView);
		}
	}

	@Override
	public void setHeightTopButton(float h) {
		getToolbarTopHorizontal().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UIHelper.convertDpToPixel(h, this)));
	}

	/* (non-Javadoc)
	 * @see android.widget.SearchView.OnQueryTextListener#onQueryTextChange(java.lang.String)
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onQueryTextChange");
		}
		
        // A Filterable adapter filters itself. Otherwise an empty query clears the ListView filter
        // and any other text sets it.
        if (getListView().getAdapter() instanceof Filterable) {
            Filter filter = ((Filterable) getListView().getAdapter()).getFilter();
            filter.filter(newText);
        } else if (TextUtils.isEmpty(newText)) {
        	getListView().clearTextFilter();
        } else {
        	getListView().setFilterText(newText.toString());
        }

		// Returning true marks the change as handled.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.widget.SearchView.OnQueryTextListener#onQueryTextSubmit(java.lang.String)
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onQueryTextSubmit");
		}
		
		// With exactly one row left, the submit acts as a click on row 0 with id 0. Returning
		// false then lets the SearchView apply its default submit handling.
		if (getListView().getCount() == 1) {
	        onListItemClick(getListView(), getListView(), 0, 0);
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.SearchView.OnCloseListener#onClose()
	 */
	@Override
	public boolean onClose() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onClose");
		}
		
		// Returning false keeps the SearchView's default close behavior.
		return false;
	}

	/**
	 * New intents are ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	}
	
	@Override
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
		// Enabling the text filter lets the non-Filterable branch of onQueryTextChange take
		// effect.
		getListView().setTextFilterEnabled(true);
	}
	
}
