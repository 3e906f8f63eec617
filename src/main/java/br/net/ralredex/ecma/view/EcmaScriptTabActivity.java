/*
 * Hosts the shared chrome of a tabbed screen: three toolbar containers that are looked up lazily
 * and filled with weighted buttons, a single progress dialog driven through a Handler, and action
 * bar, drawer and floating button work passed to helper objects created with the activity. Dialog
 * requests (showDialog, setDialogMessage, dismissDialog) never touch the dialog directly. They
 * post codes 10, 30 and 20 to updateHandler, and the dialog's show listener posts 40 to run
 * onDialogShow. updateHandler is built in initializerOnCreate, so any dialog request made before
 * that returns without effect. onDialogShow, onDialogChangeMessage and onDialogDismiss are the
 * hooks the handler calls after each step.
 */
package br.net.ralredex.ecma.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.base.BaseScriptTabActivity;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;
import br.net.ralredex.ecma.view.dashboard.util.ActivityHelper;
import br.net.ralredex.ecma.view.entity.DialogMessage;
import br.net.ralredex.ecma.view.entity.MenuDrawer;
import br.net.ralredex.ecma.view.entity.MenuDrawerBase;
import br.net.ralredex.ecma.view.floating.FloatingActionButton;
import br.net.ralredex.ecma.view.floating.FloatingHelper;
import br.net.ralredex.ecma.view.interfaces.IDialogListener;
import br.net.ralredex.ecma.view.util.DrawerHelper;
import br.net.ralredex.ecma.view.util.UIHelper;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.slf4j.Logger;

public class EcmaScriptTabActivity extends BaseScriptTabActivity 
		implements IBaseActivity {

    public static final String TAG = "EcmaScriptTabActivity";
    
    private static final Logger LOG = Logs.of(EcmaScriptTabActivity.class);

    /**
     * The root and toolbar containers stay null until a getter finds its field null and calls
     * initializeContainers, which fills all four at once.
     */
    private ViewGroup rootView;
    private LinearLayout toolbarBottomVertical;
    private LinearLayout toolbarTopHorizontal;
    private LinearLayout toolbarBottomHorizontal;
    
    /**
     * ActivityHelper created and instantiated for use in subclasses.
     */
    final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);
    /**
     * Both helpers receive this activity when it is constructed, before onCreate runs.
     */
    final DrawerHelper drawerHelper = DrawerHelper.createInstance(this);
    final FloatingHelper floatingHelper = FloatingHelper.createInstance(this);

    /**
     * Null until initializerOnCreate runs; every dialog request checks it and returns when it is
     * still null.
     */
    private Handler updateHandler;
    private IDialogListener dialogListener;

    
    /**
     * The one open progress dialog, or null; only the handler creates and clears it.
     */
    private ProgressDialog dialog;
	private int tabLayoutId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

	/**
	 * Looks the containers up in the current content view, so it only finds them once a layout
	 * holding these ids has been set. The root must exist because its layout params are set
	 * unconditionally, while a missing toolbar id just leaves that field null.
	 */
	public void initializeContainers() {
    	rootView = (ViewGroup) findViewById(R.id.rootLayoutExtend);
    	rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	toolbarBottomVertical = (LinearLayout) findViewById(R.id.toolbarBottomVertical);
    	toolbarTopHorizontal = (LinearLayout) findViewById(R.id.toolbarTopHorizontal);
    	toolbarBottomHorizontal = (LinearLayout) findViewById(R.id.toolbarBottomHorizontal);
    }
    
    public LinearLayout getToolbarBottomVertical() {
    	// A null result repeats the lookup on every call, so with a layout that lacks this id the
    	// add methods get null and throw NullPointerException on addView.
    	if (toolbarBottomVertical == null) {
    		initializeContainers();
    	}

    	return toolbarBottomVertical;
    }

    public LinearLayout getToolbarTopHorizontal() {
    	if (toolbarTopHorizontal == null) {
    		initializeContainers();
    	}
    	
    	return toolbarTopHorizontal;
    }

    public LinearLayout getToolbarBottomHorizontal() {
    	if (toolbarBottomHorizontal == null) {
    		initializeContainers();
    	}
    	
    	return toolbarBottomHorizontal;
    }

	public void addButton(Button b) {
		// Weight 1 with MATCH_PARENT width gives each button an equal share: with three buttons in
		// a 900px toolbar, each measures 900 minus its third of the 1800px overflow, so 300px.
		b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		getToolbarBottomHorizontal().addView(b);
	}
	
	public void addBottomButton(Button b) {
		b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		getToolbarBottomHorizontal().addView(b);
	}
	
	/**
	 * Unlike the other add methods, this one keeps whatever layout params the button already has.
	 */
	public void addTopButton(Button b) {
		getToolbarTopHorizontal().addView(b);
	}

	/**
	 * Buttons here stack vertically, and weight 1 splits the toolbar's height equally among them.
	 */
	public void addButtonV(Button b) {
		b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		getToolbarBottomVertical().addView(b);
	}

	public void addButtonsV(Button... buttons) {
		for (int i = 0; i < buttons.length; i++) {
			Button b = buttons[i];
			// addButtonV applies these same params again before adding; an empty call adds
			// nothing.
			b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			addButtonV(b);
		}
	}

	/**
	 * Adds the buttons as one horizontal row to the bottom vertical toolbar.
	 * @param buttons
	 */
	public void addButtonsH(Button... buttons) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The row takes weight 1 in the vertical toolbar, so two rows from separate calls split
		// its height in half, and within a row the buttons split the width the same way.
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		
		for (int i = 0; i < buttons.length; i++) {
			Button b = buttons[i];
			b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			row.addView(b);
		}

		getToolbarBottomVertical().addView(row);
	}

	/**
	 * Despite the H suffix it shares with addButtonsH, this adds to the bottom horizontal toolbar
	 * rather than adding a row to the vertical one.
	 */
	public void addButtonH(Button b) {
		addButton(b);
	}

	/**
	 * @param h height in dp
	 */
	public void setHeightBottomButton(float h) {
		// Fresh params replace the toolbar's old ones, which drops any weight or margins, and the
		// cast truncates the float that convertDpToPixel returns.
		getToolbarBottomHorizontal().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UIHelper.convertDpToPixel(h, this)));
	}
	
	/**
	 * @param h height in dp
	 */
	public void setHeightTopButton(float h) {
		getToolbarTopHorizontal().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UIHelper.convertDpToPixel(h, this)));
	}

	public void setBackgroundColorToolbarBottom() {
		// The color is read through the colorPrimary theme attribute, with the orange color
		// resource passed alongside it to the helper.
		getToolbarBottomHorizontal().setBackgroundColor(UIHelper.getColorByThemeAttr(this, R.attr.colorPrimary, R.color.orange));
	}
	
	public void setBackgroundColorToolbarTop() {
		getToolbarTopHorizontal().setBackgroundColor(UIHelper.getColorByThemeAttr(this, R.attr.colorPrimary, R.color.orange));
	}

	public void setBackgroundColorToolbarBottomVertical() {
    	getToolbarBottomVertical().setBackgroundColor(UIHelper.getColorByThemeAttr(this, R.attr.colorPrimary, R.color.orange));
    }

	@Override
	public void initializerOnCreate(Bundle savedInstanceState) {
		// The no-argument Handler binds to the looper of the thread running this method. Dialog
		// work is queued here, so it runs on that thread in posting order, whichever thread made
		// the request.
		updateHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				try {
						switch (msg.what) {
						// An existing dialog only gets the new message, so a second showDialog
						// keeps the first title and icon and counts as a message change. Otherwise
						// a non-cancelable dialog is built from the DialogMessage.
						case 10: { // Mostrando a dailog
							DialogMessage message = (DialogMessage) msg.obj;
							if (dialog != null) {
								dialog.setMessage(message.message);
								onDialogChangeMessage();
							} else {
								dialog = new ProgressDialog(EcmaScriptTabActivity.this);
								dialog.setIcon(message.resourceIcon);
								dialog.setTitle(message.title);
								dialog.setMessage(message.message);
								dialog.setIndeterminate(false);
								dialog.setCancelable(false);
								// Posting 40 from the show listener makes onDialogShow run as a
								// later message, once the dialog is actually on screen.
								dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									
									@Override
									public void onShow(DialogInterface dialog) {
										Message.obtain(updateHandler, 40).sendToTarget();
									}
								});
								dialog.show();
							}
							break;
						}
						case 20: {
							// Clearing the field lets the next code 10 build a new dialog with its
							// own title and icon; onDialogDismiss runs even when no dialog was
							// open.
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							onDialogDismiss();
							break;
						}
						case 30: {
							// With no open dialog the new text is discarded, yet the change hook
							// still runs.
							if (dialog != null) {
								DialogMessage message = (DialogMessage) msg.obj;
								dialog.setMessage(message.message);
							}

							onDialogChangeMessage();
							break;
						}
						case 40: { // Mostrando a dailog
							onDialogShow();
						}
						default: {
							
						}
						}
				} catch (Exception e) {
					if (LOG.isErrorEnabled()) {
						LOG.error(e.getMessage(), e);
					}
				}
			}
		};

		// The handler already exists when executeOnCreate runs, so dialog requests made there are
		// queued rather than dropped.
		getActivityHelper().setTheme(savedInstanceState);
		
		executeOnCreate(savedInstanceState);
	}
	
	@Override
	public void initializer() {
		
	}
    
    @Override
    public void onPause() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onPause-START");
		}
		
		// Drops queued show and change requests. A pending 40 or dismiss (20) is still delivered,
		// so a dialog already shown is still closed.
		if (updateHandler != null) {
			updateHandler.removeMessages(10);
			updateHandler.removeMessages(30);
		}

    	super.onPause();
    }
    
    @Override
    public void onDestroy() {
    	if (LOG.isDebugEnabled()) {
    		LOG.debug("onDestroy-START");
    	}

    	super.onDestroy();
    }
    
    /**
     * Uses the home icon as the default.
     */
    public void setTitle(String title) {
    	setTitle(title, R.drawable.ic_title_home);
	}

    public void setTitle(String title, int resourceIcon) {
    	// The action bar is first set up with the activity's current title and the given icon, and
    	// then its title is replaced by the argument.
    	getActivityHelper().setupActionBar(getTitle(), resourceIcon, 0);
    	getActivityHelper().setActionBarTitle(title);
	}
    
	/**
	 * Sets the action bar title.
	 */
	public View addActionBarTitle(String title) {
		return getActivityHelper().addActionBarTitle(title);
	}
	
	/**
	 * Every action bar, key and orientation call in this class goes through this accessor, so an
	 * override redirects all of them.
	 */
	protected ActivityHelper getActivityHelper() {
		return mActivityHelper;
	}

	@Override
	public void openActivityOrFragment(Intent intent) {
		startActivity(intent);
	}

	@Override
	public ViewGroup getActionBarCompat() {
		return (ViewGroup) findViewById(R.id.actionbar_compat);
	}

	/**
	 * @param resource
	 * @param listener
	 */
	public View addActionButton(int resource, View.OnClickListener listener) {
		return getActivityHelper().addActionButton(resource, listener);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyLongPress(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// The helper gets the long press first; the superclass sees it only when the helper
		// returns false.
		return getActivityHelper().onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
	}
	
	/**
	 * Mask of accepted key codes, 0 by default, set by setKeyDown and tested bitwise in onKeyDown.
	 */
	private int keyCode;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key passes only when all its bits are in the mask. With mask 6, keys 4 and 2 pass (6 &
		// 4 = 4, 6 & 2 = 2), but key 1 fails (6 & 1 = 0). With the default 0 only key code 0
		// reaches the superclass, and every key that fails returns false.
		if ((this.keyCode & keyCode) == keyCode) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}
	
	/** 
	 * @param keyCode
	 */
	public void setKeyDown(int keyCode) {
		this.keyCode = keyCode;
	}
	
	public View createTabView(final String text) {
		LayoutInflater factory = LayoutInflater.from(EcmaScriptTabActivity.this);
		// Inflating with a null parent leaves the layout's root params unapplied until the view is
		// added somewhere; the layout must contain a TextView with android.R.id.title, or setText
		// throws.
		final View view = factory.inflate(R.layout.tab_indicator_ose, null);
		TextView tv = (TextView) view.findViewById(android.R.id.title);
		tv.setText(text);
		
		return view;
	}
	
	/**
	 * Show a global dialog with message and title.
	 * @param title
	 * @param message
	 */
	public void showDialog(final CharSequence title, final CharSequence message) {
		// Uses the info drawable as the default icon.
		showDialog(title, message, R.drawable.info);
	}

	/**
	 * Show a global dialog with message and title.
	 * @param title
	 * @param message
	 * @param iconResource
	 */
	public void showDialog(final CharSequence title, final CharSequence message, final int iconResource) {
		if (LOG.isInfoEnabled()) {
			// message.toString() runs before the handler check, so a null message throws
			// NullPointerException even when the request would be dropped.
			LOG.info(message.toString(), "showDialog");
		}

		// A request made before initializerOnCreate has built the handler is silently dropped.
		if (updateHandler == null) {
			return;
		}

		// The dialog appears only when the handler's looper processes code 10, not before this
		// method returns.
		Message.obtain(updateHandler, 10, new DialogMessage(title, message, iconResource)).sendToTarget();
	}

	/**
	 * Change a global dialog message.
	 * @param message
	 */
	public void setDialogMessage(CharSequence message) {
		if (LOG.isInfoEnabled()) {
			LOG.info(message.toString(), "setDialogMessage");
		}

		if (updateHandler == null) {
			return;
		}

		// Only the message is carried, since code 30 reads nothing else from the DialogMessage.
		Message.obtain(updateHandler, 30, new DialogMessage(message)).sendToTarget();
	}
	
	/**
	 * Hide global dialog.
	 */
	public void dismissDialog() {
		if (LOG.isInfoEnabled()) {
			LOG.info("dismissDialog-START");
		}

		if (updateHandler == null) {
			return;
		}
	
		// Delegates to dismissDialogDelayed, which repeats the null check and posts code 20.
		dismissDialogDelayed();
	}
	
	/**
	 * Hide global dialog.
	 */
	public void dismissDialogDelayed() {
		if (LOG.isInfoEnabled()) {
			LOG.info("dismiss-START");
		}

		if (updateHandler == null) {
			return;
		}
		
		// Code 20 queues behind earlier 10 and 30 messages, so a show followed by a dismiss opens
		// and then closes the dialog in that order.
		Message.obtain(updateHandler, 20).sendToTarget();
	}
	
	/**
	 * Called from code 40 once the dialog is visible. It runs dialogListener when one is set, and
	 * subclasses can override it to act when the dialog shows.
	 */
	public void onDialogShow() {
		if (LOG.isInfoEnabled()) {
			LOG.info("START", "onDialogShow");
		}
		
		if (dialogListener != null) {
			dialogListener.handle();
		}
		
		if (updateHandler == null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "onDialogShow");
			}
		}
	}

	/**
	 * Called from codes 10 and 30 whenever the message changes; the body here only logs.
	 */
	public void onDialogChangeMessage() {
		if (LOG.isInfoEnabled()) {
			LOG.info("START", "onDialogChangeMessage");
		}
		
		if (updateHandler == null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "onDialogChangeMessage");
			}
		}
	}

	/**
	 * Called from code 20 after the dialog, if any, is closed; the body here only logs.
	 */
	public void onDialogDismiss() {
		if (LOG.isInfoEnabled()) {
			LOG.info("START", "onDialogDismiss");
		}

		if (updateHandler == null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "onDialogDismiss");
			}
		}
	}

	public DrawerLayout getDrawer() {
		// Drawer calls are passed straight to drawerHelper, which was given this activity at
		// construction.
		return drawerHelper.getDrawer();
	}
	
	public void openDrawer() {
		drawerHelper.openDrawer();
	}

	public void closeDrawer() {
		drawerHelper.closeDrawer();
	}
	
	public NavigationView getNavigation() {
		return drawerHelper.getNavigation();
	}

	public DrawerHelper getDrawerHelper() {
		return drawerHelper;
	}
	
	public void addMenuItems(List<MenuDrawerBase> menu) {
		getDrawerHelper().addMenu(menu);
	}

	public void addMenu(MenuDrawer menuDrawer) {
		getDrawerHelper().addMenu(menuDrawer);
	}
	
	public FloatingHelper getFloating() {
		return floatingHelper;
	}
	
	/**
	 * @param actions
	 */
	public void addActions(FloatingActionButton... actions) {
		// Actions go to floatingHelper, which also handles the toggle, expand and collapse calls
		// below.
		getFloating().addActions(actions);
	}
	
	public void floatingActionToggle() {
		if (getFloating() != null) {
			getFloating().toggle();
		}
	}
	
	public void floatingActionExpand() {
		if (getFloating() != null) {
			getFloating().expand();
		}
	}
	
	public void floatingActionCollapse() {
		if (getFloating() != null) {
			getFloating().collapse();
		}
	}
	
	public boolean floatingActionIsExpanded() {
		if (getFloating() != null) {
			return getFloating().isExpanded();
		}
		
		return false;
	}

	/**
	 * Set orientation of this activity
	 * 
	 * @param orientation values will be 
     * {@link ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED}, 
     * {@link ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE}, 
     * {@link ActivityInfo#SCREEN_ORIENTATION_PORTRAIT}, 
     * {@link ActivityInfo#SCREEN_ORIENTATION_USER}, 
     * {@link ActivityInfo#SCREEN_ORIENTATION_BEHIND}, 
     * {@link ActivityInfo#SCREEN_ORIENTATION_SENSOR}, 
     * {@link ActivityInfo#SCREEN_ORIENTATION_NOSENSOR}
	 */
	public void setOrientation(int orientation) {
		// The value is handed to ActivityHelper; setPortrait and setLandscape pass the two fixed
		// constants.
		getActivityHelper().setOrientation(orientation);
	}

	public void setPortrait() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setLandscape() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
}
