/*
 * Builds the application settings screen: once the activity is created, it marks itself as a
 * sub-screen and installs a preference hierarchy that ControllerPreferences builds from this
 * activity's preference manager.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;

import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.view.BasePreferenceActivity;

import org.slf4j.Logger;

public class ApplicationPreferenceActivity extends BasePreferenceActivity {

	private static final Logger LOG = Logs.of(ApplicationPreferenceActivity.class);

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		getActivityHelper().setupSubActivity();

		setPreferenceScreen(ControllerPreferences.applicationPreferences(this.getPreferenceManager(), this));
	}

}
