/*
 * Preference screen listing information entries. After creation it sets up the sub-activity action
 * bar, and in onPostCreate it asks ControllerPreferences for the entries and shows them through
 * InfoAdapter with text filtering turned on.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;
import android.preference.Preference;

import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.adapter.InfoAdapter;
import br.net.ralredex.ecma.view.dashboard.view.BasePreferenceActivity;

import java.util.List;

import org.slf4j.Logger;

/**
 * Preferences activity.
 */
public class InfoPreferenceActivity
        extends BasePreferenceActivity {
    private final static Logger LOG = Logs.of(InfoPreferenceActivity.class);
    @SuppressWarnings("unused")
    private static final String TAG = "InfoPreferenceActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityHelper().setupSubActivity();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Bound in onPostCreate, after the super call, once onCreate has finished.
        bind();
    }

    private void bind() {
        if (LOG.isInfoEnabled())
            LOG.info("bind- START");
        try {
            List<Preference> lista = ControllerPreferences.infoPreferences(getPreferenceManager(), this);
            // A null list leaves the screen with no adapter. Any exception is logged, not
            // rethrown, so the screen still opens empty.
            if (lista != null) {
                InfoAdapter adapter = new InfoAdapter(this, R.layout.preference_item, lista);
                setListAdapter(adapter);
                getListView().setTextFilterEnabled(true);
            }
        } catch (Exception e) {
            LOG.error("onCreate", e);
        }
    }
}
