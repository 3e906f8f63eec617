package br.net.ralredex.ecma.view.dashboard.view;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;

import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;
import br.net.ralredex.ecma.view.dashboard.util.ActivityHelper;

/**
 * Base das telas de preferências, com o mesmo ActivityHelper das demais telas.
 */
public class BasePreferenceActivity extends PreferenceActivity implements IBaseActivity {

	final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);

	public ActivityHelper getActivityHelper() {
		return this.mActivityHelper;
	}

	@Override
	public void initializer() {
	}

	@Override
	public void openActivityOrFragment(Intent intent) {
		this.startActivity(intent);
	}

	@Override
	public ViewGroup getActionBarCompat() {
		// The preference list layout has no actionbar_compat, so this is null unless a layout adds one.
		return (ViewGroup) this.findViewById(R.id.actionbar_compat);
	}
}
