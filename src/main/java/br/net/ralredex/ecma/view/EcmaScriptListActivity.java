/*
 * Android list screen that shows one progress dialog through a Handler, finds its toolbar
 * containers in the layout on first use, and passes action bar, drawer, floating button and
 * orientation work to helper objects. showDialog, setDialogMessage and dismissDialog only post
 * messages. The handler then creates, updates or closes the single ProgressDialog and runs the
 * onDialogShow, onDialogChangeMessage or onDialogDismiss hook afterwards. The handler exists only
 * after initializerOnCreate has run; until then, every dialog request is dropped after logging.
 */
package br.net.ralredex.ecma.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.base.BaseScriptListActivity;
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

@SuppressWarnings("deprecation")
public class EcmaScriptListActivity 
		extends BaseScriptListActivity 
		implements IBaseActivity {
	private static final Logger LOG = Logs.of(EcmaScriptListActivity.class);
	public static final String TAG = "EcmaScriptListActivity";

	// Message codes handled by updateHandler
	private static final int SHOW_DIALOG = 10;
	private static final int DISMISS_DIALOG = 20;
	private static final int DIALOG_ON_CHANGE_MESSAGE = 30;
	private static final int DIALOG_ON_SHOW = 40;
    
	/**
	 * The three helpers are built when the instance is constructed, so they already exist before
	 * onCreate runs.
	 */
	final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);
	final DrawerHelper drawerHelper = DrawerHelper.createInstance(this);
	final FloatingHelper floatingHelper = FloatingHelper.createInstance(this);
	
	private ListView listView;
	private LinearLayout rootView, containerControls;
	private LinearLayout toolbarTopHorizontal, toolbarBottomVertical, toolbarBottomHorizontal;
	
	/**
	 * Only the handler reads or writes this field. It is non-null from the SHOW_DIALOG that
	 * creates the dialog until the DISMISS_DIALOG that closes it.
	 */
	private ProgressDialog dialog;

	/**
	 * Each showDialog call replaces this listener. If a dialog is already open, no new show event
	 * fires, so the new listener only runs when a later dialog is created.
	 */
	private IDialogListener dialogListener;
	/**
	 * This stays null until initializerOnCreate runs. Every public dialog method checks it first
	 * and returns quietly.
	 */
	private Handler updateHandler;
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
	}

	@Override
	public void initializerOnCreate(Bundle state) {
		// The no-argument Handler binds to the looper of the thread running initializerOnCreate.
		// All dialog work then runs on that thread, whichever thread posted the message.
		updateHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
            	try {
                	// Codes not listed here are ignored. Any exception is logged and swallowed so
                	// that one bad message does not stop later ones.
                	switch (msg.what) {
                		case SHOW_DIALOG:
                			// Every SHOW_DIALOG is posted with a full DialogMessage (title,
                			// message, icon), so the cast holds.
                			DialogMessage dialogMessage = (DialogMessage) msg.obj;
                			
                			// Creat dialog
            				if (dialog == null) {
		                		dialog = new ProgressDialog(EcmaScriptListActivity.this);
		                		dialog.setIcon(dialogMessage.resourceIcon);
		                		dialog.setTitle(dialogMessage.title);
		                        dialog.setMessage(dialogMessage.message);
		                        dialog.setIndeterminate(false);
		                        // The user cannot dismiss the dialog, so only a DISMISS_DIALOG
		                        // message closes it.
		                        dialog.setCancelable(false);
		                        // The show event posts DIALOG_ON_SHOW instead of calling
		                        // onDialogShow directly. The listener therefore runs in a later
		                        // handler pass, after the dialog is on screen.
		                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		        					@Override
		        					public void onShow(android.content.DialogInterface dialog) {
		        						// Notify the handler once the dialog is visible
		        						Message msg = Message.obtain(updateHandler, 
		        								DIALOG_ON_SHOW);
		        						msg.sendToTarget();
		        					}
		                         });
		                        dialog.show();
            				}else {// Change dialog
            					dialog.setMessage(dialogMessage.message);
            					onDialogChangeMessage();
            				}
		                break;
                		case DISMISS_DIALOG:
                			if (dialog != null) {
            					dialog.dismiss();
                        		// Clearing the reference makes the next SHOW_DIALOG build a new
                        		// dialog with its own title and icon, not just change the text.
                        		dialog = null;
                			}
                			// onDialogDismiss runs even when no dialog was open.
                			onDialogDismiss();
                		break;	
                		case DIALOG_ON_SHOW:
                			onDialogShow();
                		break;	
                		case DIALOG_ON_CHANGE_MESSAGE:
                			// A message change that arrives with no dialog open is dropped, but
                			// onDialogChangeMessage is still called.
                			if (dialog != null) {
                				// Change message dialog
                				DialogMessage newMessage = (DialogMessage) msg.obj;
	                			dialog.setMessage(newMessage.message);
                			}
                			onDialogChangeMessage();
                		break;	
                	}
                }catch (Exception e) {
					LOG.error(e.getMessage(), e);
				}
            }
		};
		
		// The theme is applied before executeOnCreate, so any views built in that step use it.
		getActivityHelper().setTheme(state);
		executeOnCreate(state);
	}
	
	@Override
	public void onPause() {
		LOG.debug("onPause-START");
		
		if (updateHandler != null) {
			// Queued dialog messages are dropped on pause, except a pending DISMISS_DIALOG, so a
			// dialog that is already visible is still closed.
			updateHandler.removeMessages(SHOW_DIALOG);
			updateHandler.removeMessages(DIALOG_ON_CHANGE_MESSAGE);
			// Because a pending DIALOG_ON_SHOW is removed here, the dialog listener may not run
			// for a dialog shown just before the pause.
			updateHandler.removeMessages(DIALOG_ON_SHOW);
		}
		
		super.onPause();
	}
	@Override
	public void onDestroy() {
		LOG.debug("onDestroy-START");
		super.onDestroy();
	}
	
	public void setTitle(String title) {
		// Uses R.drawable.ic_title_home as the default icon.
		this.setTitle(title, R.drawable.ic_title_home);
	}
	public void setTitle(String title, int iconResId) {
		// The action bar is first set up with the activity's current title, then its text is
		// replaced by the given title.
		getActivityHelper().setupActionBar(getTitle(), iconResId, 0);
		getActivityHelper().setActionBarTitle(title);
	}
	public View addActionBarTitle(String title) {
		return getActivityHelper().addActionBarTitle(title);
	}
	public View addActionButton(int iconResId, View.OnClickListener listener) {
		return getActivityHelper().addActionButton(iconResId, listener);
	}
	
	protected ActivityHelper getActivityHelper() {
		return mActivityHelper;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // The helper handles the long press first. The superclass is asked only when the helper
        // returns false.
        return getActivityHelper().onKeyLongPress(keyCode, event) 
        		|| super.onKeyLongPress(keyCode, event);
    }
	
	private int keyCode = 0;
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
	public void setKeyDown(int keyCode) {
		this.keyCode = keyCode;
	}
	
	@Override
	public void initializer() {
	}

    @Override
	public void openActivityOrFragment(Intent intent) {
		startActivity(intent);
	}
    @Override
	public ViewGroup getActionBarCompat() {
    	// Returns null when the current layout has no actionbar_compat view.
    	return (ViewGroup) findViewById(R.id.actionbar_compat);
    }

    //==========================================================================
 	//START - Bottom Toolbar
 	public void initializeContainers() {
    	// If the root layout is present, it is stretched to fill its parent in both directions.
    	rootView = (LinearLayout) findViewById(R.id.rootLayoutExtend);
		if (rootView != null) {
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	    		    LinearLayout.LayoutParams.MATCH_PARENT);
			rootView.setLayoutParams(params);
		}
    	
    	// findViewById returns null for any id missing from the current content view. The lazy
    	// getters below then look the view up again on every call.
    	containerControls 		   = (LinearLayout) findViewById(R.id.containerControls);
    	
    	toolbarTopHorizontal    = (LinearLayout) findViewById(R.id.toolbarTopHorizontal);
    	toolbarBottomVertical   = (LinearLayout) findViewById(R.id.toolbarBottomVertical);
    	toolbarBottomHorizontal = (LinearLayout) findViewById(R.id.toolbarBottomHorizontal);
    	
    }
    
    @Override
    public ListView getListView() {
    	// The list is cached after the first lookup that finds it.
    	if (listView == null) {
	    	listView = (ListView) findViewById(android.R.id.list);
    	}
    	return listView;
    }
    public void setOnItemLongClickListener(final IItemLongClickListener listener) {
    	// If no list is found, no listener is attached. The callback's return value decides
    	// whether the long click is consumed.
    	if (this.getListView() != null)
    		this.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					return listener.handle(parent, view, position, id);
				}
			});
    }
    
    public LinearLayout getToolbarBottomVertical() {
    	if (toolbarBottomVertical == null) 
    		initializeContainers();
		return toolbarBottomVertical;
	}
    public LinearLayout getToolbarBottomHorizontal() {
    	if (toolbarBottomHorizontal == null) 
    		initializeContainers();
		return toolbarBottomHorizontal;
	}
    public void setHeightBottomButton(float dpi) {
    	// This replaces the toolbar's layout params. Width becomes MATCH_PARENT and height becomes
    	// the converted dp value.
    	getToolbarBottomHorizontal().setLayoutParams(
        		new LinearLayout.LayoutParams(
        				LinearLayout.LayoutParams.MATCH_PARENT, 
        				(int)UIHelper.convertDpToPixel(dpi, this)));
    	
    }
    
    public LinearLayout getToolbarTopHorizontal() {
    	if (toolbarTopHorizontal == null) 
    		initializeContainers();
		return toolbarTopHorizontal;
	}
    public void setHeightTopButton(float dpi) {
    	getToolbarTopHorizontal().setLayoutParams(
        		new LinearLayout.LayoutParams(
        				LinearLayout.LayoutParams.MATCH_PARENT, 
        				(int)UIHelper.convertDpToPixel(dpi, this)));
    	
    }
    
    public void addControl(View v) {
    	if (containerControls == null) 
    		initializeContainers();
    	
    	containerControls.addView(v);
    }
    
    public void addButton(final Button v) {
		// Each button gets weight 1, so buttons in the horizontal toolbar share its width equally;
		// for example, three buttons each take a third.
		v.setLayoutParams(
    		      new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT, 
    					LinearLayout.LayoutParams.MATCH_PARENT, 
    		    		  1.0f));
    	getToolbarBottomHorizontal().addView(v);
	}
    
	public void addButtonV(final Button v) {
		v.setLayoutParams(
	    		      new LinearLayout.LayoutParams(
	    					LinearLayout.LayoutParams.MATCH_PARENT, 
	    					LinearLayout.LayoutParams.MATCH_PARENT, 
	    		    		  1.0f));
		getToolbarBottomVertical().addView(v);
	}
	/**
	 * Each button's layout params are set here and then set again inside addButtonV, with the same
	 * values.
	 */
	public void addButtonsV(final Button... buttons) {
		for (int i = 0; i < buttons.length; i++) {
			Button b = buttons[i];
			b.setLayoutParams(
		    		      new LinearLayout.LayoutParams(
		    					LinearLayout.LayoutParams.MATCH_PARENT, 
		    					LinearLayout.LayoutParams.MATCH_PARENT, 
		    		    		  1.0f));
			addButtonV(b);
		}
	}
	/**
	 * Each call adds one new horizontal row, with weight 1, to the vertical toolbar. For example,
	 * a call with 2 buttons followed by a call with 3 gives two rows, split into halves and
	 * thirds.
	 */
	public void addButtonsH(final Button... buttons) {
		LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        layout.setLayoutParams(
	    		      new LinearLayout.LayoutParams(
	    					LinearLayout.LayoutParams.MATCH_PARENT, 
	    					LinearLayout.LayoutParams.MATCH_PARENT, 
	    		    		  1.0f));
        
		for (int i = 0; i < buttons.length; i++) {
			Button b = buttons[i];
			b.setLayoutParams(
		    		      new LinearLayout.LayoutParams(
		    					LinearLayout.LayoutParams.MATCH_PARENT, 
		    					LinearLayout.LayoutParams.MATCH_PARENT, 
		    		    		  1.0f));
			layout.addView(b);
		}
		
		getToolbarBottomVertical().addView(layout);
	}
    public void addButtonH(final Button v) {
    	addButton(v);
	}
	
    public void showDialog(final CharSequence title, final CharSequence message) {
    	// Uses R.drawable.info as the default icon and passes no listener.
    	showDialog(title, message,
    			R.drawable.info);
    }
    public void showDialog(final CharSequence title, final CharSequence message, int resourceIcon) {
    	showDialog(title, message, resourceIcon, null);
    }
    
    /**
	 * Show dialog (SHOW_DIALOG)
	 * @param message
	 */
	public void showDialog(final CharSequence title, final CharSequence message, int resourceIcon, IDialogListener listener) {
		
		if (LOG.isInfoEnabled()) {
			LOG.info(message.toString(), "showDialog");
		}
    	
		// Before initializerOnCreate, the request is dropped and the listener is not stored.
		if (updateHandler == null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "showDialog");
			}
			return;
		}
    	
    	// The listener is stored before the message is posted, so it is in place by the time the
    	// show event triggers onDialogShow.
    	this.dialogListener = listener;
    	
		Message msg = Message.obtain(updateHandler, 
				SHOW_DIALOG, new DialogMessage(title, message, resourceIcon));
		// The call only posts a message and returns before the dialog appears, so any thread can
		// call it.
		msg.sendToTarget();
		
    }
    
    public void setDialogMessage(CharSequence message) {
    	
    	if (LOG.isInfoEnabled()) {
			LOG.info(message.toString(), "setDialogMessage");
		}
    	
		if (updateHandler == null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "setDialogMessage");
			}
			return;
		}
		// This DialogMessage carries only text, which the handler copies into an open dialog.
		Message msg = Message.obtain(updateHandler, 
				DIALOG_ON_CHANGE_MESSAGE, new DialogMessage(message));
		msg.sendToTarget();
    	
    }
    /**
     * Dismiss dialog (DISMISS_DIALOG)
     */
    public void dismissDialog() {
		LOG.info("dismissDialog-START");
    	if (updateHandler == null) {
    		return;
    	}
    	// Apart from the log line, this does the same as dismissDialogDelayed: it posts
    	// DISMISS_DIALOG at once, and the handler closes the dialog in a later pass.
    	dismissDialogDelayed();
    }
    
    public void dismissDialogDelayed() {
		LOG.info("dismiss-START");

    	if (updateHandler == null) {
    		return;
    	}

        Message msg = Message.obtain(updateHandler, 
        		DISMISS_DIALOG);
    	msg.sendToTarget();
    }
    
    /**
     * Runs on the handler's thread after the dialog becomes visible and calls the listener from
     * the latest showDialog call. The null check after it changes nothing here.
     */
    public void onDialogShow() {
    	LOG.info("START", "onDialogShow");
    	

    	if (dialogListener != null) {
    		dialogListener.handle();
    	}

    	if (updateHandler == null) {
    		if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "onDialogShow");
			}
    		return;
    	}
    }
    /**
     * The handler calls this after a message update, even when no dialog was open. Here it only
     * logs.
     */
    public void onDialogChangeMessage() {
    	LOG.info("START", "onDialogChangeMessage");
    	if (updateHandler == null) {
    		if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "onDialogChangeMessage");
			}
    		return;
    	}
    }
    /**
     * The handler calls this after every DISMISS_DIALOG, whether or not a dialog existed.
     */
    public void onDialogDismiss() {
    	LOG.info("START", "onDialogDismiss");
    	if (updateHandler == null) {
    		if (LOG.isInfoEnabled()) {
				LOG.info("updateHandler == null", "onDialogDismiss");
			}
    		return;
    	}
    }
    //=========================================================
    //START - Drawer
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
    public void addMenuItems(List<MenuDrawerBase> itensMenu) {
    	getDrawerHelper().addMenu(itensMenu);
    }
    public void addMenu(MenuDrawer menu) {
    	getDrawerHelper().addMenu(menu);
    }
    
    //=========================================================
    //START - Floating Action Button
    public FloatingHelper getFloating() {
		return floatingHelper;
	}
    
    public void addActions(FloatingActionButton... actionButtons) {
    	getFloating().addActions(actionButtons);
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
    	}else {
        	return false;
    	}
    }
    //=========================================================
    //START - ListView
    public void setDivider (Drawable divider) {
    	getListView().setDivider(divider);
    }
    //=========================================================
    
    //=========================================================
    //START - Orientation
    public void setOrientation(int mode) {
    	// mode is an ActivityInfo screen orientation constant; setPortrait and setLandscape below
    	// pass fixed ones.
    	getActivityHelper().setOrientation(mode);
    }
    public void setPortrait() {
    	setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    public void setLandscape() {
    	setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
