/*
 * Adds a SearchView to the top toolbar of the expandable script list and uses its text to filter
 * the list. onCreate requests the action bar feature, initializerOnCreate creates the search view
 * after the base setup, and setListAdapter turns on text filtering for each new adapter.
 * onQueryTextChange then applies the typed text as the filter or clears it. The view is tagged so
 * setupSearchView adds it to the toolbar once, however often it is called.
 */
package br.net.ralredex.ecma.view;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SearchView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.util.UIHelper;

import org.slf4j.Logger;

public class EcmaExpandableSearchableActivity extends EcmaScriptExpandableListActivity
implements SearchView.OnQueryTextListener,
    SearchView.OnCloseListener{

    
    private static final Logger LOG = Logs
            .of(EcmaExpandableSearchableActivity.class);
    private ExpandableListActivity listView;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle b) {
        // requestFeature must run before the window's content is set, so it comes before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(b);
    }
    
    @Override
    public void initializerOnCreate(Bundle b) {
        super.initializerOnCreate(b);
        setupSearchView();
    }
    
    /**
     * A supplied view keeps its own listeners and tag, because setupSearchView configures only a
     * view it creates itself; it is added to the toolbar only if no view there carries its tag.
     */
    public void setSearchView(SearchView searchView) {
         this.searchView = searchView;
         setupSearchView();
    }
    
    public SearchView getSearchView() {
        
        if(searchView == null){
            setupSearchView();
        }
        
        return searchView;
   }

    public void setupSearchView() {

        if (searchView == null){
            searchView = new SearchView(this);
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
            searchView.setTag("SEARCHABLE_SEARCHVIEW");
        }

        // The tag check keeps repeated calls, from initializerOnCreate, getSearchView and
        // setSearchView, from adding the same view twice.
        if(getToolbarTopHorizontal() != null && getToolbarTopHorizontal().findViewWithTag(searchView.getTag()) == null){
            getToolbarTopHorizontal().addView(searchView);
        }
    }

    @Override
    public void setHeightTopButton(float dpHeight) {
        getToolbarTopHorizontal().setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        (int) UIHelper.convertDpToPixel(dpHeight, this)));
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    public boolean onQueryTextChange(String newText) {
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("onQueryTextChange");
        }

        if (getListView().getAdapter() instanceof Filter) {
            Filter filter = ((Filterable) getListView().getAdapter())
                    .getFilter();
            filter.filter(newText);
        } else {
            // The list's text filter works because setListAdapter enables it; empty text clears
            // the filter so every item shows again.
            if (TextUtils.isEmpty(newText)) {
                getListView().clearTextFilter();
            } else {
                getListView().setFilterText(newText.toString());
            }
        }

        // Returning true tells the SearchView the change was handled.
        return true;
    }

    public boolean onQueryTextSubmit(String query) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("onQueryTextSubmit");
        }

        // false leaves submit handling to the SearchView's default action.
        return false;
    }

    public boolean onClose() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("onClose");
        }

        // false lets the SearchView clear its text and collapse as it does by default.
        return false;
    }
    
    @Override
    public void setListAdapter(ExpandableListAdapter adapter) {

        // Filtering is re-enabled after every adapter change, which the filter calls in
        // onQueryTextChange rely on.
        super.setListAdapter(adapter);
        getListView().setTextFilterEnabled(true);
    }




}
