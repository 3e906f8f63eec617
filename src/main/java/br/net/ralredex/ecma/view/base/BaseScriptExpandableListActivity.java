/*
 * Runs an ExpandableListActivity whose behaviour comes from a JavaScript object registered with
 * ScriptManager under the launching Intent's int extra "scriptId". At creation the object's
 * event-name-to-function entries are bound into an EventMap of ExpandableListActivityEvent and the
 * create handler fires. Lifecycle, menu, result, new-intent, drawer, child-click and group
 * callbacks then re-check validateScript for the same id and forward their arguments when it
 * passes. A group click records the clicked view in currentGroupView, which the later collapse and
 * expand events hand to the script, so those events depend on a click having arrived first. A
 * finishing onDestroy unregisters the script and drops the listener map.
 */
package br.net.ralredex.ecma.view.base;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import br.net.ralredex.api.ecma.EventMap;
import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.ecma.events.ExpandableListActivityEvent;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.slf4j.Logger;

public class BaseScriptExpandableListActivity extends ExpandableListActivity
  implements ExpandableListView.OnGroupClickListener, NavigationView.OnNavigationItemSelectedListener {


  private final static String TAG = "BaseScriptExpandableListActivity";

  private static final Logger LOG =
    Logs.of(BaseScriptExpandableListActivity.class);
  /**
   * Bound from the script in executeOnCreate and set to null in a finishing onDestroy.
   */
  private EventMap<ExpandableListActivityEvent> events =
    EventMap.create(ExpandableListActivityEvent.class);


  private Resources.Theme theme;
  /**
   * Package-private script object for this instance's scriptId, cleared together with events when
   * the activity finishes.
   */
  NativeObject script = null;
  /**
   * Off by default; onKeyDown forwards to the script only after setEnablekeyDown(true).
   */
  private boolean enablekeyDown=false;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Binding happens after super.onCreate; initializerOnCreate is the point subclasses can
    // override to run code around it.
    initializerOnCreate(savedInstanceState);
  }

  public void initializerOnCreate(Bundle savedInstanceState) {
    executeOnCreate(savedInstanceState);
  }

  @Override
  public void setTheme(Resources.Theme theme) {
    // Kept locally without calling super; getTheme prefers it over the platform theme.
    this.theme = theme;
  }

  @Override
  public Resources.Theme getTheme() {
    if (this.theme != null) {
      return this.theme;
    } else {
      return super.getTheme();
    }
  }

  public void executeOnCreate(Bundle savedInstanceState) {
    // Defaults to 0 when the extra is absent.
    int scriptId = getIntent().getIntExtra("scriptId", 0);
    NativeObject map = ScriptManager.mapaDeExecucao.get(scriptId);
    script = map;
    // No registered object means no listeners are bound and no create event fires.
    if (map != null) {
      if (!(map instanceof Map))
        throw Context.reportRuntimeError("Expected Map as argument to on()");

      // Values are cast to Rhino Function; a value of any other type throws ClassCastException and
      // onCreate fails.
      for (Map.Entry<Object, Object> e :
           (Set<Map.Entry<Object, Object>>) map.entrySet()) {
        String eventName = e.getKey().toString();
        events.addListener(eventName, (Function) e.getValue());
      }

      // Fired after all listeners are bound; the bundle is null on a fresh launch.
      events.invoke(this, ExpandableListActivityEvent.onCreate,
                    savedInstanceState);

    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // A failed check only skips the handler; the activity keeps running, unlike in onResume.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onStart);
  }

  @Override
  public void onRestart() {
    super.onRestart();
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onRestart);
  }

  @Override
  public void onResume() {

    super.onResume();
    // Failing either the access check or the script check finishes the activity without invoking
    // the resume handler.
    if (Utils.isValidateAccess()) {
      if (
        br.net.ralredex.api.ecma.ScriptManager.validateScript(
          getIntent().getIntExtra("scriptId", 0)
        )
      )
        events.invoke(this, ExpandableListActivityEvent.onResume);
      else finish();
    } else finish();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onPause);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onStop);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    ) {
      // The handler runs before cleanup, while events is still set.
      events.invoke(this, ExpandableListActivityEvent.onDestroy);
      // Only an actual finish unregisters; a configuration-change destroy leaves the script
      // registered for the recreated instance.
      if (isFinishing()) {
        ScriptManager
          .desregistrar(getIntent().getIntExtra("scriptId", 0));
        events = null;
        script = null;
      }
    }

  }

  // Event Handlers

  @Override
  public void onCreateContextMenu(
    ContextMenu menu,
    View v,
    ContextMenu.ContextMenuInfo menuInfo
  ) {

    // super.onCreateContextMenu is not called, so the menu holds only what the script adds.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onCreateContextMenu,
                    menu, v, menuInfo);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onContextItemSelected,
                    item);
    // Every context item is reported as handled.
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onCreateOptionsMenu,
                    menu);
    // Returning true shows the menu even when the script added nothing or was not invoked.
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onPrepareOptionsMenu,
                    menu);
    // Keeps the menu displayable after the script's changes.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onOptionsItemSelected,
                    item);
    // The selection is reported as consumed regardless of the script.
    return true;
  }


  @Override
  protected void onNewIntent(Intent intent) {
    // getIntent() is still the original intent because setIntent is not called; the new intent
    // only reaches the script.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onNewIntent, intent);

  }

  /**
   Para poder usar a função onKeyDown é necessário na função onCreate da Actividade chamar o metodo {@link #setEnablekeyDown(boolean)}
   */

  public void setEnablekeyDown(boolean enablekeyDown) {
    this.enablekeyDown = enablekeyDown;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // The handler's result is unboxed, so it must return a boolean. When key handling is disabled,
    // super handles the key, so the back key still closes the activity.
    if (enablekeyDown)
      if (
        br.net.ralredex.api.ecma.ScriptManager.validateScript(
          getIntent().getIntExtra("scriptId", 0)
        )
      )
        return (boolean) events
          .invoke(this, ExpandableListActivityEvent.onKeyDown, keyCode, event);
      else return super.onKeyDown(keyCode, event);
    else return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onActivityResult(
    int requestCode,
    int resultCode,
    Intent resultIntent
  ) {
    // super is not called; the result goes only to the script.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )) events.invoke(this,
                         ExpandableListActivityEvent.onActivityResult,
                         requestCode, resultCode, resultIntent);
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View v,
                              int groupPosition, int childPosition, long id) {
    // Parent list, child view, both positions and the row id are forwarded unchanged.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      ))
      events.invoke(this,
                    ExpandableListActivityEvent.onChildClick,
                    parent, v, groupPosition,childPosition, id);
    // True marks the child click as handled, whether or not the script ran.
    return true;
  }

  /**
   * View of the most recently clicked group; null until the first group click.
   */
  private View currentGroupView;

  @Override
  public boolean onGroupClick(ExpandableListView parent, View v,
                              int groupPosition, long id) {
    // Stored before validation, so the collapse or expand that follows the click can pass this
    // view even when the script check fails.
    setCurrentGroupView(v);
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      ))  events.invoke(this,
                          ExpandableListActivityEvent.onGroupClick,
                          parent, v,groupPosition, id);
    // True marks the click as handled, so when this activity is the list's group-click listener
    // the list does not expand or collapse the group on its own and the script must do it.
    return true;
  }

  @Override
  public void onGroupCollapse(int groupPosition) {
    super.onGroupCollapse(groupPosition);
    // Passes the last clicked group's view, which is null before any click and can belong to
    // another group when the change did not come from a click.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      ))  events.invoke(this,
                          ExpandableListActivityEvent.onGroupCollapse,
                          getCurrentGroupView(),
                          groupPosition);
  }

  @Override
  public void onGroupExpand(int groupPosition) {
    super.onGroupExpand(groupPosition);
    // Uses the same stored view as onGroupCollapse, with the same null and stale cases.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      ))  events.invoke(this,
                          ExpandableListActivityEvent.onGroupExpand,
                          getCurrentGroupView(),
                          groupPosition);
  }

  public View getCurrentGroupView() {
    return currentGroupView;
  }

  public void setCurrentGroupView(View currentGroupView) {
    this.currentGroupView = currentGroupView;
  }

  /** Drawer item tap (DrawerHelper makes this activity the navigation listener). */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ExpandableListActivityEvent.onNavigationItemSelected, item);
    // Returning true shows the tapped item as selected in the drawer, even when the script was not
    // invoked.
    return true;
  }
}
