/*
 * Runs a script-driven screen whose controls and toolbars are looked up lazily in the inflated
 * layout, and whose progress dialog is changed only through a Handler. showDialog,
 * setDialogMessage and dismissDialog wrap their arguments in Messages and post them to
 * updateHandler. The handler owns the single ProgressDialog in the dialog field and creates,
 * updates or dismisses it in queue order, then calls the empty onDialogShow, onDialogChangeMessage
 * and onDialogDismiss hooks for subclasses. The handler exists only after initializerOnCreate has
 * run, so dialog requests made earlier return without effect. The toolbar, root and controls
 * getters share initializeContainers, which looks up those views together.
 */
package br.net.ralredex.ecma.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.entity.DialogMessage;
import br.net.ralredex.ecma.view.util.UIHelper;

import org.slf4j.Logger;

public class EcmaCommandScriptActivity extends EcmaBaseScriptActivity {

    public static final String TAG = "EcmaCommandScriptActivity";
    /**
     * Message codes for updateHandler; they only need to be distinct values of what, routed by the
     * switch in handleMessage.
     */
    private static final int DIALOG_CHANGE_MESSAGE = 3;
    private static final int DIALOG_DISMISS = 2;
    private static final int DIALOG_MESSAGE = 1;
    private static final int DIALOG_ONDIALOGSHOW = 4;
    private static final Logger LOG = Logs.of(EcmaCommandScriptActivity.class);
    /**
     * The one ProgressDialog on screen, or null when none; only the handler sets and clears it, so
     * a DIALOG_MESSAGE builds a new dialog only after a DIALOG_DISMISS has nulled this field.
     */
    private ProgressDialog dialog = null;
    private LinearLayout containerControls;
    private LinearLayout mainControls;
    private ViewGroup rootView;

    private ScrollView scrollViewControls;
    private Handler updateHandler;
    private LinearLayout toolbarBottomHorizontal;
    private LinearLayout toolbarBottomVertical;
    private LinearLayout toolbarTopHorizontal;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public void initializerOnCreate(Bundle b) {
        // Handler() binds to the Looper of the thread running initializerOnCreate, so dialog work
        // posted from any thread runs there; executeOnCreate is called only after the handler
        // exists, so code it runs can already post dialog messages.
        updateHandler = new Handler() {

                @Override
            public void handleMessage(Message msg) {
              try{
                DialogMessage dlgmsg;
               
                switch (msg.what) {
                    // Posted by the dialog's OnShowListener, so onDialogShow runs on this handler
                    // once the dialog is actually shown, not at the show() call.
                    case DIALOG_ONDIALOGSHOW:

                        onDialogShow();
                      
                        break;

                    case DIALOG_MESSAGE:
                        dlgmsg = (DialogMessage) msg.obj;
                        // An existing dialog only has its text replaced; the title and icon of the
                        // new DialogMessage are ignored, and the change hook fires just as for
                        // DIALOG_CHANGE_MESSAGE.
                        if (dialog != null) {
                            dialog.setMessage(dlgmsg.message);
                            onDialogChangeMessage();
                        } else {
                            try {
                                dialog = new ProgressDialog(
                                        EcmaCommandScriptActivity.this);
                                dialog.setIcon(dlgmsg.resourceIcon);
                                dialog.setTitle(dlgmsg.title);
                                dialog.setMessage(dlgmsg.message);
                                dialog.setIndeterminate(false);
                                // Not cancelable, so the back key does not close it; in this class
                                // only a DIALOG_DISMISS does.
                                dialog.setCancelable(false);
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    public void onShow(
                                            DialogInterface dialogInterface) {
                                        Message.obtain(updateHandler,
                                                DIALOG_ONDIALOGSHOW)
                                                .sendToTarget();
                                    }
                                });
                                dialog.show();
                            } catch (Exception ex) {
                                LOG.error(ex.toString());
                            }
                        }
                        break;

                    case DIALOG_DISMISS:
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        // Called even when no dialog was open, so a hook must not assume one was
                        // shown.
                        onDialogDismiss();

                        break;

                    case DIALOG_CHANGE_MESSAGE:
                        if (dialog != null) {
                            dlgmsg = (DialogMessage) msg.obj;
                            dialog.setMessage(dlgmsg.message);
                        }

                        // The hook runs even without a dialog, in which case the new text is
                        // dropped rather than kept for a later dialog.
                        onDialogChangeMessage();

                        break;

                }
                
              }catch(Exception ex){
                      // Any exception from a case or a hook is logged and swallowed here instead
                      // of propagating out of handleMessage.
                      if(LOG.isErrorEnabled()){
                          LOG.error( ex.getMessage(), ex);
                      }
              }
            }
        };

        executeOnCreate(b);
    }
    
    
    
    /**
     * Looks up the root, the controls container and all three toolbars in one pass; each lazy
     * getter calls it while its own field is null, so a view absent from the layout is looked up
     * again on every call and its getter keeps returning null. The layout must contain
     * rootLayoutExtend, since its params are set without a null check.
     */
    public void initializeContainers(){
        rootView = (ViewGroup) findViewById(R.id.rootLayoutExtend);
        // Stretches the root to fill its parent both ways; this repeats each time
        // initializeContainers is re-entered.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        containerControls = (LinearLayout) findViewById(R.id.containerControls);
        toolbarBottomVertical = (LinearLayout) findViewById(R.id.toolbarBottomVertical);
        toolbarTopHorizontal = (LinearLayout) findViewById(R.id.toolbarTopHorizontal);
        toolbarBottomHorizontal = (LinearLayout) findViewById(R.id.toolbarBottomHorizontal);
    }

    @Override
    public void onPause() {

        if (LOG.isDebugEnabled()) {
            LOG.debug("onPause-START");
        }

        if (updateHandler != null) {
            // Pending dialog messages are dropped on pause, except a queued dismiss, so a dialog
            // already on screen is still closed.
            updateHandler.removeMessages(DIALOG_MESSAGE);
            updateHandler.removeMessages(DIALOG_CHANGE_MESSAGE);
            updateHandler.removeMessages(DIALOG_ONDIALOGSHOW);

        }

        super.onPause();
    }

    public LinearLayout getContainerControls() {
        
        if(containerControls == null){
            initializeContainers();
        }
        
        return containerControls;
    }

    /**
     * mainControls and scrollViewControls are cached on their own and are not set by
     * initializeContainers.
     */
    public LinearLayout getMainControls() {
        if (mainControls == null) {
            mainControls = (LinearLayout) findViewById(R.id.mainControls);
        }

        return mainControls;
    }

    public ScrollView getScrollViewControls() {
        if (scrollViewControls == null) {
            scrollViewControls = (ScrollView) findViewById(R.id.scrollViewControls);
        }

        return scrollViewControls;
    }

    /**
     * Both views are made to fill their parents; either one missing from the layout is skipped.
     */
    public void autoWidthContainerControls() {
        if (getScrollViewControls() != null) {
            getScrollViewControls().setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (getContainerControls() != null) {
            getContainerControls().setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public LinearLayout getToolbarBottomVertical() {
        if(toolbarBottomVertical == null){
            initializeContainers();
        }
        return toolbarBottomVertical;
    }

    public LinearLayout getToolbarTopHorizontal() {
        
        if(toolbarTopHorizontal == null){
            initializeContainers();
        }
        
        return toolbarTopHorizontal;
    }

    public LinearLayout getToolbarBottomHorizontal() {
        if(toolbarBottomHorizontal == null){
            initializeContainers();
        }
        return toolbarBottomHorizontal;
    }

    /**
     * The dp height is converted to pixels by UIHelper and cast to int, which truncates: a
     * converted 72.9 becomes 72 px. Width fills the parent, and a toolbar missing from the layout
     * is skipped.
     */
    public void setHeightBottomButton(float dpHeight) {

        if (getToolbarBottomHorizontal() != null) {
            getToolbarBottomHorizontal().setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, (int) UIHelper
                                    .convertDpToPixel(dpHeight, this)));
        }

        if (getToolbarBottomVertical() != null) {
            getToolbarBottomVertical().setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, (int) UIHelper
                                    .convertDpToPixel(dpHeight, this)));
        }

    }

    /**
     * Uses the color UIHelper derives from the theme's colorPrimary attribute and the orange color
     * resource; with no null check here or in the two methods below, the toolbar must exist in the
     * layout.
     */
    public void setBackgroundColorToolbarBottom() {
        getToolbarBottomHorizontal().setBackgroundColor(
                UIHelper.getColorByThemeAttr(this, R.attr.colorPrimary,
                        R.color.orange));
    }

    public void setBackgroundColorToolbarTop() {
        getToolbarTopHorizontal().setBackgroundColor(
                UIHelper.getColorByThemeAttr(this, R.attr.colorPrimary,
                        R.color.orange));
    }

    public void setBackgroundColorToolbarBottomVertical() {
        getToolbarBottomVertical().setBackgroundColor(
                UIHelper.getColorByThemeAttr(this, R.attr.colorPrimary,
                        R.color.orange));
    }

    public ViewGroup getRootView() {
        if(rootView == null){
            initializeContainers();
        }
        
        return rootView;
    }

    /**
     * Appends in call order; the layout must contain containerControls or addView fails on null.
     */
    public void addControl(final View view) {
        
        
        if(containerControls == null){
            initializeContainers();
        }
        
        containerControls.addView(view);
    }

    /**
     * Weight 1.0 with MATCH_PARENT on every button makes equal-weight siblings split the toolbar
     * evenly: two buttons take half each, three a third.
     */
    public void addButton(Button b) {
        b.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        getToolbarBottomHorizontal().addView(b);
    }

    public void addButtonV(Button b) {
        b.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        getToolbarBottomVertical().addView(b);
    }

    /**
     * Each button becomes its own child of the vertical toolbar through addButtonV.
     */
    public void addButtonsV(Button... buttons) {
        for (int i = 0; i < buttons.length; i++) {
            Button b = buttons[i];
            b.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            addButtonV(b);
        }
    }

    /**
     * All the buttons go into one new horizontal row of weight 1.0, added as a single child of the
     * vertical toolbar; inside it they share the row width equally, so three buttons get a third
     * each.
     */
    public void addButtonsH(Button... buttons) {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        for (int i = 0; i < buttons.length; i++) {
            Button b = buttons[i];
            b.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

            ll.addView(b);
        }

        getToolbarBottomVertical().addView(ll);
    }

    /**
     * addButtonH and addBottomButton are aliases for addButton.
     */
    public void addButtonH(Button b) {
        addButton(b);
    }

    public void addBottomButton(Button b) {
        addButton(b);
    }

    /**
     * Adds the button with whatever layout params it already has, unlike the bottom-toolbar
     * methods.
     */
    public void addTopButton(Button b) {
        getToolbarTopHorizontal().addView(b);
    }

    /**
     * Same dp-to-pixel conversion and truncation as setHeightBottomButton, but without a null
     * check on the toolbar.
     */
    public void setHeightTopButton(float dpHeight) {
        getToolbarTopHorizontal().setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        (int) UIHelper.convertDpToPixel(dpHeight, this)));
    }

    /**
     * Uses the info drawable as the icon.
     */
    public void showDialog(CharSequence title, CharSequence message) {
        showDialog(title, message, R.drawable.info);
    }

    public void showDialog(CharSequence title, CharSequence message,
            int resourceIcon) {

        // message must not be null while info logging is enabled, since toString is called on it.
        if (LOG.isInfoEnabled()) {
            LOG.info(message.toString(), "showDialog");
        }

        // Before initializerOnCreate has created the handler the request is dropped, not queued
        // for later.
        if (updateHandler == null) {
            return;
        }

        // sendToTarget queues the message behind earlier dialog messages, so calls made from one
        // thread are applied in the order they were made.
        Message.obtain(updateHandler, DIALOG_MESSAGE,
                new DialogMessage(title, message, resourceIcon))
                .sendToTarget();

    }

    public void setDialogMessage(CharSequence message) {

        if (LOG.isInfoEnabled()) {
            LOG.info(message.toString(), "setDialogMessage");
        }

        if (updateHandler == null) {
            return;
        }

        // Only the text travels; if no dialog is open when the handler runs, it is discarded.
        Message.obtain(updateHandler, DIALOG_CHANGE_MESSAGE,
                new DialogMessage(message)).sendToTarget();
    }

    public void dismissDialog() {

        if (LOG.isInfoEnabled()) {
            LOG.info("dismissDialog-START");
        }

        if (updateHandler == null) {
            return;
        }

        // The posting itself, with the same null check, happens in dismissDialogDelayed.
        dismissDialogDelayed();
    }

    /**
     * No timer is involved: DIALOG_DISMISS is queued like the other messages, so the dialog closes
     * only after any show or text change posted before it has been handled.
     */
    public void dismissDialogDelayed() {

        if (LOG.isInfoEnabled()) {
            LOG.info("dismiss-START");
        }

        if (updateHandler == null) {
            return;
        }

        Message.obtain(updateHandler, DIALOG_DISMISS).sendToTarget();
    }

    /**
     * Hooks for subclasses, empty here; all three run on updateHandler's thread.
     */
    public void onDialogChangeMessage() {

    }

    public void onDialogDismiss() {

    }

    public void onDialogShow() {

    }

}
