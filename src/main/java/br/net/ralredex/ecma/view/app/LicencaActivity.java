/*
 * Single-pane activity that hosts LicencaFragment as its androidx pane and returns no platform
 * fragment. After creation it sets up the sub-activity action bar.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.view.BaseSinglePaneActivity;

import org.slf4j.Logger;

public class LicencaActivity
        extends BaseSinglePaneActivity {
    private final static Logger LOG = Logs.of(LicencaActivity.class);

    @Override
    protected Fragment onCreatePane() {
        return new LicencaFragment();
    }

    @Override
    protected android.app.Fragment onCreatePaneAppFragment() {
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActivityHelper().setupSubActivity();
    }
}
