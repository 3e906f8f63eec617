/*
 * Hosts ProcessoDefinicaoFragment as the single pane of this screen and sets the screen up as a
 * sub-activity once creation has completed.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.view.BaseSinglePaneActivity;

import org.slf4j.Logger;

public class ProcessoDefinicaoActivity extends BaseSinglePaneActivity {

    private static final Logger LOG = Logs.of(ProcessoDefinicaoActivity.class);

    @Override
    protected Fragment onCreatePane() {
        return new ProcessoDefinicaoFragment();
    }

    @Override
    protected android.app.Fragment onCreatePaneAppFragment() {
        // No framework-level fragment is supplied here; the pane comes only from onCreatePane.
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getActivityHelper().setupSubActivity();
    }

}
