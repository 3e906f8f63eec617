/*
 * A base screen that handles its action bar, long key presses and screen orientation by passing
 * them to one ActivityHelper. It builds action-bar titles and buttons, and sets the orientation,
 * through that helper. Intents are simply started as new activities.
 */
package br.net.ralredex.ecma.view.dashboard.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;
import br.net.ralredex.ecma.view.dashboard.util.ActivityHelper;

/**
 * Base das telas nativas (sem script): barra de ação própria pelo ActivityHelper, como em
 * EcmaBaseScriptActivity.
 */
public class BaseActivity extends FragmentActivity implements IBaseActivity {

	/**
	 * Created during construction, before onCreate runs, so every method below can use it from the
	 * start.
	 */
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
		// Null when the current layout has no actionbar_compat view.
		return (ViewGroup) this.findViewById(R.id.actionbar_compat);
	}

	public View addActionBarTitle(String title) {
		return this.getActivityHelper().addActionBarTitle(title);
	}

	public View addActionButton(int drawableResId, View.OnClickListener onClickListener) {
		return this.getActivityHelper().addActionButton(drawableResId, onClickListener);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// The helper handles the long press first; the framework's default handling runs only when
		// the helper returns false.
		return this.getActivityHelper().onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
	}

	public void setOrientation(int orientation) {
		// Portrait, landscape and any other ActivityInfo orientation constant all reach the helper
		// by this single path.
		this.getActivityHelper().setOrientation(orientation);
	}

	public void setPortrait() {
		this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setLandscape() {
		this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
