/*
 * Base script activity that hands most work to three helpers. An ActivityHelper handles the theme,
 * action bar, orientation and long key presses. A DrawerHelper handles the navigation drawer and
 * its menu, and a FloatingHelper handles floating action buttons. All three are built in the
 * constructor, each given this activity, so they exist before onCreate. The class also holds a
 * PaintView reference that callers set and read, and a key code that is only stored.
 */
package br.net.ralredex.ecma.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.base.BaseScriptActivity;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;
import br.net.ralredex.ecma.view.dashboard.util.ActivityHelper;
import br.net.ralredex.ecma.view.entity.MenuDrawer;
import br.net.ralredex.ecma.view.entity.MenuDrawerBase;
import br.net.ralredex.ecma.view.floating.FloatingActionButton;
import br.net.ralredex.ecma.view.floating.FloatingHelper;
import br.net.ralredex.ecma.view.graphics.PaintView;
import br.net.ralredex.ecma.view.interfaces.IPaintView;
import br.net.ralredex.ecma.view.util.DrawerHelper;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.slf4j.Logger;

/**
 * Activity Base.
 */
public class EcmaBaseScriptActivity extends BaseScriptActivity implements IBaseActivity, IPaintView {

	private static final Logger LOG = Logs.of(EcmaBaseScriptActivity.class);

	/**
	 * Each helper is final and assigned once in the constructor, so every delegating method below
	 * reaches the same instance for the activity's whole life.
	 */
	final ActivityHelper mActivityHelper;
	/** Variavel representa observer dos drawers da activity. */
	final DrawerHelper drawerHelper;
	/** Variavel representa observer das acoes e menu flutuante. */
	final FloatingHelper floatingHelper;

	/**
	 * Stays null until setPaintView is called, so getPaintView returns null before then.
	 */
	private PaintView paintView;

	private int keyCode;

	public EcmaBaseScriptActivity() {
		this.mActivityHelper = ActivityHelper.createInstance(this);
		this.drawerHelper = DrawerHelper.createInstance(this);
		this.floatingHelper = FloatingHelper.createInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initializerOnCreate(Bundle savedInstanceState) {
		// The theme is applied from the saved state first, and only then does the superclass
		// initialization run.
		this.getActivityHelper().setTheme(savedInstanceState);
		super.initializerOnCreate(savedInstanceState);
	}

	/**
	 * Left empty, so this class adds no work at this initialization step.
	 */
	@Override
	public void initializer() {
	}

	public void setTitle(String title, int iconResId) {
		// The action bar is set up with the activity's current title, the given icon and 0. Then
		// the shown title is replaced with the given one.
		this.getActivityHelper().setupActionBar(this.getTitle(), iconResId, 0);
		this.getActivityHelper().setActionBarTitle(title);
	}

	public void setTitle(String title) {
		// Without an icon, ic_title_home is used.
		this.setTitle(title, R.drawable.ic_title_home);
	}

	public View addActionBarTitle(String title) {
		return this.getActivityHelper().addActionBarTitle(title);
	}

	public ActivityHelper getActivityHelper() {
		return this.mActivityHelper;
	}

	@Override
	public void openActivityOrFragment(Intent intent) {
		this.startActivity(intent);
	}

	@Override
	public ViewGroup getActionBarCompat() {
		// findViewById returns null when the current layout has no view with the actionbar_compat
		// id.
		return (ViewGroup) this.findViewById(R.id.actionbar_compat);
	}

	public View addActionButton(int drawableResId, View.OnClickListener onClickListener) {
		return this.getActivityHelper().addActionButton(drawableResId, onClickListener);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// The helper gets the long press first. If it returns true the event counts as consumed
		// and the framework's default handling is skipped.
		if (this.getActivityHelper().onKeyLongPress(keyCode, event)) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	public void setKeyDown(int keyCode) {
		this.keyCode = keyCode;
	}

	@Override
	public void onDestroy() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onDestroy-START");
		}
		super.onDestroy();
	}

	@Override
	public void setPaintView(PaintView paintView) {
		this.paintView = paintView;
	}

	@Override
	public PaintView getPaintView() {
		return paintView;
	}

	// Funcionalidade para configurar o Menu

	public DrawerLayout getDrawer() {
		// The drawer methods forward to DrawerHelper, which owns the DrawerLayout and
		// NavigationView.
		return this.drawerHelper.getDrawer();
	}

	public void openDrawer() {
		this.drawerHelper.openDrawer();
	}

	public void closeDrawer() {
		this.drawerHelper.closeDrawer();
	}

	public NavigationView getNavigation() {
		return this.drawerHelper.getNavigation();
	}

	public DrawerHelper getDrawerHelper() {
		return this.drawerHelper;
	}

	public void addMenuItems(List<MenuDrawerBase> menuItems) {
		// A whole list and a single MenuDrawer go to two different addMenu overloads of the
		// helper.
		this.getDrawerHelper().addMenu(menuItems);
	}

	public void addMenu(MenuDrawer menuDrawerBase) {
		this.getDrawerHelper().addMenu(menuDrawerBase);
	}

	public FloatingHelper getFloating() {
		return this.floatingHelper;
	}
	public void addActions(FloatingActionButton... actions) {
		this.getFloating().addActions(actions);
	}

	public void floatingActionToggle() {
		// The floating methods act only when a helper is present.
		if (this.getFloating() != null) {
			this.getFloating().toggle();
		}
	}

	public void floatingActionExpand() {
		if (this.getFloating() != null) {
			this.getFloating().expand();
		}
	}

	public void floatingActionCollapse() {
		if (this.getFloating() != null) {
			this.getFloating().collapse();
		}
	}

	public boolean floatingActionIsExpanded() {
		if (this.getFloating() != null) {
			return this.getFloating().isExpanded();
		}
		// With no helper, the menu is reported as collapsed.
		return false;
	}

	public void setOrientation(int orientation) {
		this.getActivityHelper().setOrientation(orientation);
	}

	public void setPortrait() {
		// setPortrait and setLandscape pass ActivityInfo constants through setOrientation to the
		// helper.
		this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setLandscape() {
		this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

}
