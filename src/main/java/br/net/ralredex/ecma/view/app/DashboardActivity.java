/*
 * Home dashboard activity: on creation it sets the dashboard layout and an action bar with no
 * title, and after creation it marks itself as the home screen. Menu building and item selection
 * defer to the base class.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.dashboard.view.BaseActivity;

import org.slf4j.Logger;

public class DashboardActivity extends BaseActivity {

	private static final String TAG = "DashboardActivity";

	private static final Logger LOG = Logs.of(DashboardActivity.class);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initializer runs after super.onCreate so the base activity is fully set up before the
		// layout and action bar are applied.
		initializer();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initializer() {
		super.initializer();
		setContentView(R.layout.home_dashboard);
		getActivityHelper().setupActionBar(null, 0);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActivityHelper().setupHomeActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true keeps the menu displayed after the base class has filled it.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public ViewGroup getActionBarCompat() {
		// Returns null until initializer has loaded home_dashboard with setContentView, since the
		// view is looked up in that layout.
		return (ViewGroup) findViewById(R.id.actionbar_compat);
	}

	private void updateRefreshStatus(final boolean refreshing) {
		// Forwards the refresh state to the activity helper's compat refresh button.
		getActivityHelper().setRefreshActionButtonCompatState(refreshing);
	}

	private void triggerRefresh() {
	}

}
