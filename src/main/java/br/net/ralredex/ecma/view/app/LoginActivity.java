/*
 * Hosts the login screen as a single-pane activity whose pane is LoginFragment. After
 * super.onCreate, initializer installs the empty single-pane layout and sets up the action bar
 * through the activity helper; no framework fragment is offered.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.dashboard.view.BaseSinglePaneActivity;

import org.slf4j.Logger;

public class LoginActivity extends BaseSinglePaneActivity {

	@SuppressWarnings("unused")
	private static final Logger LOG = Logs.of(LoginActivity.class);

	@Override
	protected Fragment onCreatePane() {
		return new LoginFragment();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		initializer();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void initializer() {
		
    	setContentView(R.layout.activity_singlepane_empty);
		getActivityHelper().setupActionBar(null, 0);
	}
	
	@Override
	protected android.app.Fragment onCreatePaneAppFragment() {
		return null;
	}
}
