/*
 * An expandable-list screen that routes all progress-dialog work through one Handler created in
 * initializerOnCreate. showDialog, setDialogMessage and dismissDialogDelayed post messages 10, 30
 * and 20, and the handler builds, updates or dismisses a single ProgressDialog on its own thread.
 * Once the dialog is shown it posts 40, so that onDialogShow can run the stored listener. Toolbar
 * and control containers are looked up from the layout by initializeContainers when a getter finds
 * its field null. Action bar, drawer, floating-button and orientation calls are passed to helper
 * objects created with the activity.
 */
package br.net.ralredex.ecma.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.drawerlayout.widget.DrawerLayout;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.base.BaseScriptExpandableListActivity;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;
import br.net.ralredex.ecma.view.dashboard.util.ActivityHelper;
import br.net.ralredex.ecma.view.entity.DialogMessage;
import br.net.ralredex.ecma.view.entity.MenuDrawer;
import br.net.ralredex.ecma.view.entity.MenuDrawerBase;
import br.net.ralredex.ecma.view.floating.FloatingActionButton;
import br.net.ralredex.ecma.view.floating.FloatingHelper;
import br.net.ralredex.ecma.view.interfaces.IDialogListener;
import br.net.ralredex.ecma.view.interfaces.IItemLongClickListener;
import br.net.ralredex.ecma.view.util.DrawerHelper;
import br.net.ralredex.ecma.view.util.UIHelper;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.slf4j.Logger;

public class EcmaScriptExpandableListActivity extends BaseScriptExpandableListActivity implements IBaseActivity {

	public static final String TAG = "EcmaScriptExpandableListActivity";
	private static final Logger LOG = Logs.of(EcmaScriptExpandableListActivity.class);
	/**
	 * Stored alongside super.setListAdapter so getAdapter can hand it back.
	 */
	private ExpandableListAdapter adapter;
	private ExpandableListView listView;
	private LinearLayout rootView;
	private LinearLayout containerControls;
	private LinearLayout toolbarTopHorizontal;
	private LinearLayout toolbarBottomHorizontal;
	private LinearLayout toolbarBottomVertical;
	/**
	 * Null until initializerOnCreate runs; each dialog method checks it and returns without
	 * posting when it is null.
	 */
	private Handler updateHandler;
	/**
	 * The single progress dialog, or null when none is open; case 20 resets it so the next message
	 * 10 builds a new one.
	 */
	private ProgressDialog dialog;
	/**
	 * Set by the latest showDialog call, possibly to null, and run by onDialogShow once the dialog
	 * appears.
	 */
	private IDialogListener dialogListener;
	final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);
	final DrawerHelper drawerHelper = DrawerHelper.createInstance(this);
	final FloatingHelper floatingHelper = FloatingHelper.createInstance(this);
	private int keyCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initializerOnCreate(Bundle savedInstanceState) {

		// The no-argument Handler binds to the looper of the thread running initializerOnCreate,
		// so dialog requests posted from any thread are handled there in order.
		this.updateHandler = new Handler() {

			/*
			 * (non-Javadoc)
			 * @see android.os.Handler#handleMessage(android.os.Message)
			 */
			@Override
			public void handleMessage(Message msg) {

				try {

					// Codes: 10 shows a dialog or updates it, 20 dismisses it, 30 changes its
					// message, 40 reports that it is now on screen.
					switch (msg.what) {

					case 10:
						DialogMessage dialogMessage = (DialogMessage) msg.obj;

						// When a dialog already exists, message 10 only replaces its text and
						// keeps the old title and icon; no new onShow fires, so onDialogShow does
						// not run again for this request.
						if (EcmaScriptExpandableListActivity.this.dialog != null) {

							EcmaScriptExpandableListActivity.this.dialog.setMessage(dialogMessage.message);
							onDialogChangeMessage();
						} else {

							EcmaScriptExpandableListActivity.this.dialog = new ProgressDialog(EcmaScriptExpandableListActivity.this);
							EcmaScriptExpandableListActivity.this.dialog.setIcon(dialogMessage.resourceIcon);
							EcmaScriptExpandableListActivity.this.dialog.setTitle(dialogMessage.title);
							EcmaScriptExpandableListActivity.this.dialog.setMessage(dialogMessage.message);
							EcmaScriptExpandableListActivity.this.dialog.setIndeterminate(false);
							// Not cancelable, so the user cannot close it; it closes only through
							// message 20.
							EcmaScriptExpandableListActivity.this.dialog.setCancelable(false);

							EcmaScriptExpandableListActivity.this.dialog.setOnShowListener(new OnShowListener() {

								/*
								 * (non-Javadoc)
								 * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
								 */
								@Override
								public void onShow(DialogInterface dialog) {

									// Posts 40 instead of calling onDialogShow directly, so the
									// listener runs in a later handler pass, after the dialog is
									// on screen.
									Message.obtain(EcmaScriptExpandableListActivity.this.updateHandler, 40).sendToTarget();
								}
							});
							EcmaScriptExpandableListActivity.this.dialog.show();
						}

						break;
					case 20:

						if (EcmaScriptExpandableListActivity.this.dialog != null) {

							EcmaScriptExpandableListActivity.this.dialog.dismiss();
							// Cleared so that a later message 10 builds a fresh dialog instead of
							// updating a dismissed one.
							EcmaScriptExpandableListActivity.this.dialog = null;
						}

						// Runs even when no dialog was open.
						onDialogDismiss();
						break;
					case 30:

						// With no dialog open, message 30 changes nothing but still calls
						// onDialogChangeMessage.
						if (EcmaScriptExpandableListActivity.this.dialog != null) {

							DialogMessage msgDialog = (DialogMessage) msg.obj;
							EcmaScriptExpandableListActivity.this.dialog.setMessage(msgDialog.message);
						}

						onDialogChangeMessage();
						break;
					case 40:
						onDialogShow();
						break;
					}
				} catch (Exception e) {
					// An exception from any case, such as a failed cast of msg.obj, is logged and
					// swallowed, so the handler keeps serving later messages.
					if (LOG.isErrorEnabled()) {
						LOG.error(e.getMessage(), e);
					}
				}
			}
		};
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
		// Drops every queued dialog request but a dismiss, so none is handled while paused and a
		// dialog already on screen is still closed.
		if (this.updateHandler != null) {

			this.updateHandler.removeMessages(10);
			this.updateHandler.removeMessages(30);
			this.updateHandler.removeMessages(40);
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

	public void setTitle(String text) {
		// Uses the home title icon by default.
		setTitle(text, R.drawable.ic_title_home);
	}

	public void setTitle(String text, int iconResId) {
		// The bar is set up with the activity's current title and the given icon, then its title
		// text is set to text.
		getActivityHelper().setupActionBar(getTitle(), iconResId, 0);
		getActivityHelper().setActionBarTitle(text);
	}

	public View addActionBarTitle(String text) {
		return this.getActivityHelper().addActionBarTitle(text);
	}

	public View addActionButton(int iconResource, OnClickListener onClickListener) {
		return getActivityHelper().addActionButton(iconResource, onClickListener);
	}

	/** Returns the {@link ActivityHelper} object associated with this activity. */
	protected ActivityHelper getActivityHelper() {

		return this.mActivityHelper;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		// The helper handles the long press first; the framework default runs only when the helper
		// returns false.
		return getActivityHelper().onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	public void setKeyDown(int keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * Reached only through message 40 after the dialog shows; it runs the listener saved by the
	 * most recent showDialog. The null-handler check below only logs.
	 */
	public void onDialogShow() {
		if (LOG.isInfoEnabled()) {
			LOG.info("START", "onDialogShow");
		}
		if (dialogListener != null) {
			dialogListener.handle();
		}
		if (this.updateHandler == null && LOG.isInfoEnabled()) {
			LOG.info("updateHandler == null", "onDialogShow");
		}
	}

	public void onDialogChangeMessage() {
		if (LOG.isInfoEnabled()) {
			LOG.info("START", "onDialogChangeMessage");
		}
		if (this.updateHandler == null && LOG.isInfoEnabled()) {
			LOG.info("updateHandler == null", "onDialogChangeMessage");
		}
	}

	public void onDialogDismiss() {
		if (LOG.isInfoEnabled()) {
			LOG.info("START", "onDialogDismiss");
		}
		if (this.updateHandler == null && LOG.isInfoEnabled()) {
			LOG.info("updateHandler == null", "onDialogDismiss");
		}
	}

	@Override
	public void openActivityOrFragment(Intent nextActivity) {
		startActivity(nextActivity);
	}

	@Override
	public ViewGroup getActionBarCompat() {
		return (ViewGroup) findViewById(R.id.actionbar_compat);
	}

	/**
	 * Looks up every container from the current content view, so it has to run after the layout is
	 * set. A view missing from the layout leaves its field null, and the next getter for it
	 * repeats the lookup.
	 */
	public void initializeContainers() {

		this.rootView = (LinearLayout) findViewById(R.id.rootLayoutExtend);

		if (rootView != null) {

			this.rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		this.containerControls = (LinearLayout) findViewById(R.id.containerControls);
		this.toolbarTopHorizontal = (LinearLayout) findViewById(R.id.toolbarTopHorizontal);
		this.toolbarBottomVertical = (LinearLayout) findViewById(R.id.toolbarBottomVertical);
		this.toolbarBottomHorizontal = (LinearLayout) findViewById(R.id.toolbarBottomHorizontal);
	}

	public ExpandableListView getListView() {
		// The list comes from the framework list id; the lookup repeats until it returns a view,
		// and the result is kept after that.
		if (this.listView == null) {
			this.listView = (ExpandableListView) findViewById(android.R.id.list);
		}
		return listView;
	}

	public void setOnItemLongClickListener(final IItemLongClickListener listener) {
		// Without a list view in the layout, the listener is not attached and nothing is reported.
		if (getListView() != null) {
			getListView().setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					return listener.handle(parent, view, position, id);
				}
			});
		}
	}

	/**
	 * Only adds a log line before dismissDialogDelayed. Both post message 20, so the dialog closes
	 * on a later handler pass, not during this call.
	 */
	public void dismissDialog() {
		if (LOG.isInfoEnabled()) {
			LOG.info("dismissDialog-START");
		}
		if (this.updateHandler == null) {
			return;
		}
		dismissDialogDelayed();
	}

	public void showDialog(CharSequence title, CharSequence text) {
		showDialog(title, text, R.drawable.info);
	}

	public void showDialog(CharSequence title, CharSequence text, int icon) {
		showDialog(title, text, icon, null);
	}

	/**
	 * text must not be null, because it is converted with toString for logging before anything
	 * else.
	 */
	public void showDialog(CharSequence title, CharSequence text, int icon, IDialogListener listener) {
		if (LOG.isInfoEnabled()) {
			LOG.info(text.toString(), "showDialog");
		}
		if (this.updateHandler == null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "showDialog");
			}
			return;
		}
		// Stored before posting, so the listener is in place when message 40 arrives.
		dialogListener = listener;
		Message.obtain(this.updateHandler, 10, new DialogMessage(title, text, icon)).sendToTarget();
	}

	public void setDialogMessage(CharSequence text) {
		if (LOG.isInfoEnabled()) {
			LOG.info(text.toString(), "setDialogMessage");
		}
		if (this.updateHandler == null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "setDialogMessage");
			}
			return;
		}
		Message.obtain(this.updateHandler, 30, new DialogMessage(text)).sendToTarget();
	}

	public void addButton(Button button) {
		// Weight 1 gives each added button an equal share of the toolbar's space.
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		getToolbarBottomHorizontal().addView(button);
	}

	public void addButtonV(Button button) {
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		getToolbarBottomVertical().addView(button);
	}

	public void addButtonsV(Button... buttons) {
		for (int i = 0; i < buttons.length; i++) {

			Button btn = buttons[i];
			// addButtonV sets the same parameters again, so this line has no further effect.
			btn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			addButtonV(btn);
		}
	}

	public void addButtonsH(Button... buttons) {
		// Puts the buttons into one horizontal row with equal weights, and the row becomes one
		// weighted child of the vertical toolbar. For example, calls with 3 and then 2 buttons
		// give two rows, split three and two ways.
		LinearLayout hBox = new LinearLayout(this);
		hBox.setOrientation(LinearLayout.HORIZONTAL);
		hBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		for (int i = 0; i < buttons.length; i++) {

			Button btn = buttons[i];
			btn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			hBox.addView(btn);
		}
		getToolbarBottomVertical().addView(hBox);
	}

	public void addButtonH(Button button) {
		addButton(button);
	}

	public LinearLayout getToolbarBottomVertical() {
		if (this.toolbarBottomVertical == null) {
			initializeContainers();
		}
		return toolbarBottomVertical;
	}

	public LinearLayout getToolbarBottomHorizontal() {
		if (this.toolbarBottomHorizontal == null) {
			initializeContainers();
		}
		return toolbarBottomHorizontal;
	}

	public void setHeightBottomButton(float height) {
		// The height is given in dp and converted to pixels; the int cast drops any fractional
		// pixel.
		getToolbarBottomHorizontal().setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) UIHelper.convertDpToPixel(height, this)));
	}

	public LinearLayout getToolbarTopHorizontal() {
		if (this.toolbarTopHorizontal == null) {
			initializeContainers();
		}
		return toolbarTopHorizontal;
	}

	public void setHeightTopButton(float height) {
		getToolbarTopHorizontal().setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) UIHelper.convertDpToPixel(height, this)));
	}

	public void addControl(View control) {

		if (containerControls == null) {
			initializeContainers();
		}
		this.containerControls.addView(control);
	}

	public void dismissDialogDelayed() {
		if (LOG.isInfoEnabled()) {
			LOG.info("dismiss-START");
		}
		if (this.updateHandler == null) {
			return;
		}
		Message.obtain(this.updateHandler, 20).sendToTarget();
	}

	public void setIndicatorHide() {
		// A transparent drawable hides the expand/collapse indicator for each group.
		getListView().setGroupIndicator(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setDivider(Drawable dr) {
		getListView().setDivider(dr);
	}

	public void setGroupIndicatorToRight() {
		/* Get Screen Width (in Pixels) */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The indicator is drawn between 35 and 5 units, as returned by getDipsFromPixel, left of
		// the screen's right edge. For example, with width 1080 and returned values 70 and 10, the
		// bounds are 1010 to 1070.
		int width = metrics.widthPixels;
		/* Set the indicator bounds a fixed size nearest the right */
		getListView().setIndicatorBounds(width - UIHelper.getDipsFromPixel(EcmaScriptExpandableListActivity.this, 35), width - UIHelper.getDipsFromPixel(EcmaScriptExpandableListActivity.this, 5));
	}

	public void setOnChildClick() {
		// The activity itself is the listener, so its child-click callback handles the events.
		getListView().setOnChildClickListener(this);
	}

	public void setOnGroupClick() {
		getListView().setOnGroupClickListener(this);
	}

	@Override
	public void setListAdapter(ExpandableListAdapter adapter) {
		super.setListAdapter(adapter);
		this.adapter = adapter;
	}

	public ExpandableListAdapter getAdapter() {
		return adapter;
	}

	public DrawerLayout getDrawer() {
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

	public void addMenuItems(List<MenuDrawerBase> menuDrawerList) {
		getDrawerHelper().addMenu(menuDrawerList);
	}

	public void addMenu(MenuDrawer menuDrawer) {
		getDrawerHelper().addMenu(menuDrawer);
	}

	public FloatingHelper getFloating() {
		return floatingHelper;
	}

	public void addActions(FloatingActionButton... floatingActionButton) {
		getFloating().addActions(floatingActionButton);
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

	/**
	 * Reports false when there is no floating helper.
	 */
	public boolean floatingActionIsExpanded() {
		if (getFloating() != null) {
			return getFloating().isExpanded();
		}
		return false;
	}

	/* Screen orientation support section */

	public void setOrientation(int requestedOrientation) {
		// Passed to ActivityHelper, for example the portrait or landscape constants used below.
		getActivityHelper().setOrientation(requestedOrientation);
	}

	public void setPortrait() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setLandscape() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	/* END Screen orientation support section */
}
