/*
 * Hosts SincronizacaoFragment as the single support-library pane of a BaseSinglePaneActivity and
 * offers no platform-fragment pane. After creation it asks its activity helper to set up the
 * screen as a sub-activity.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.view.BaseSinglePaneActivity;

import org.slf4j.Logger;

public class SincronizacaoActivity extends BaseSinglePaneActivity {

	private static final Logger LOG = Logs.of(SincronizacaoActivity.class);

	@Override
	protected Fragment onCreatePane() {
		return new SincronizacaoFragment();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		getActivityHelper().setupSubActivity();
	}

	@Override
	protected android.app.Fragment onCreatePaneAppFragment() {
		return null;
	}
}
