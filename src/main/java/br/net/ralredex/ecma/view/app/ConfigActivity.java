/*
 * Shows the configuration menu in a single-pane screen whose pane is an androidx ConfigFragment,
 * while the platform-fragment slot returns null; this is the mirror image of the barcode settings
 * screen.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.view.BaseSinglePaneActivity;

import org.slf4j.Logger;

public class ConfigActivity extends BaseSinglePaneActivity {

	private static final String TAG = "ConfigActivity";

	private static final Logger LOG = Logs.of(ConfigActivity.class);

	@Override
	protected Fragment onCreatePane() {
		// Each call returns a new fragment, so no pane instance is shared between creations.
		return new ConfigFragment();
	}

	@Override
	protected android.app.Fragment onCreatePaneAppFragment() {
		return null;
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		getActivityHelper().setupSubActivity();
	}

}
