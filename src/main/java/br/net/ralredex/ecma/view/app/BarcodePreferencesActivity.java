/*
 * Hosts the barcode scanner's settings in a single-pane screen. It supplies the pane as a platform
 * PreferencesFragment from the ZXing library and leaves the androidx pane slot empty.
 */
package br.net.ralredex.ecma.view.app;

import android.app.Fragment;
import android.os.Bundle;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.view.BaseSinglePaneActivity;

import com.google.zxing.client.android.PreferencesFragment;

import org.slf4j.Logger;

public class BarcodePreferencesActivity extends BaseSinglePaneActivity {

	private static final Logger LOG = Logs.of(BarcodePreferencesActivity.class);

	@Override
	protected androidx.fragment.app.Fragment onCreatePane() {
		return null;
	}

	@Override
	protected Fragment onCreatePaneAppFragment() {
		return new PreferencesFragment();
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs after super.onPostCreate so the base class finishes its own post-create setup
		// before this screen marks itself as a sub-screen.
		getActivityHelper().setupSubActivity();
	}

}
