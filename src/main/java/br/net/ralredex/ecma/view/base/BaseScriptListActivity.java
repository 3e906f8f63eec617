/*
 * Drives a ListActivity from a JavaScript object that ScriptManager holds under the launching
 * Intent's int extra "scriptId". onCreate calls initializerOnCreate, which reaches executeOnCreate
 * to bind the object's event-name-to-function entries into an EventMap of ListActivityEvent and
 * fire the create handler. Afterwards list-item clicks, lifecycle steps, menus, results, new
 * intents, drawer taps and, when enabled, key presses check validateScript for that id and forward
 * their arguments to the matching handler. When the activity is finishing, onDestroy unregisters
 * the script and clears the listener map and script reference.
 */
package br.net.ralredex.ecma.view.base;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import br.net.ralredex.api.ecma.EventMap;
import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.ecma.events.ListActivityEvent;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.slf4j.Logger;

public class BaseScriptListActivity extends ListActivity
  implements NavigationView.OnNavigationItemSelectedListener {


  private final static String TAG = "BaseScriptListActivity";
  private static final Logger LOG = Logs.of(BaseScriptListActivity.class);

  /**
   * Theme set through setTheme(Resources.Theme); while null, getTheme uses the platform theme.
   */
  private Resources.Theme theme;

  /**
   * Filled in executeOnCreate and set to null on a finishing destroy.
   */
  private EventMap<ListActivityEvent> events =
    EventMap.create(ListActivityEvent.class);
  /**
   * Package-private script object for this scriptId, cleared together with events.
   */
  NativeObject script = null;
  /**
   * False until setEnablekeyDown(true), which keeps key presses with the platform by default.
   */
  private boolean enablekeyDown=false;



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate so the script's create handler sees an initialized activity;
    // subclasses can override initializerOnCreate to wrap this step.
    initializerOnCreate(savedInstanceState);
  }

  public void initializerOnCreate(Bundle savedInstanceState) {
    executeOnCreate(savedInstanceState);
  }

  @Override
  public void setTheme(Resources.Theme theme) {
    // Stored without calling super; getTheme prefers it over the platform theme.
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
    // An absent extra gives 0, so key 0 is looked up.
    int scriptId = getIntent().getIntExtra("scriptId", 0);
    NativeObject map = ScriptManager.mapaDeExecucao.get(scriptId);
    script = map;
    // Without a registered object nothing is bound and no create event fires.
    if (map != null) {
      if (!(map instanceof Map))
        throw Context.reportRuntimeError("Expected Map as argument to on()");

      // Each value is cast to Rhino Function; a value of any other type throws ClassCastException
      // and onCreate fails.
      for (Map.Entry<Object, Object> e :
           (Set<Map.Entry<Object, Object>>) map.entrySet()) {
        String eventName = e.getKey().toString();
        events.addListener(eventName, (Function) e.getValue());
      }

      // Fires after binding; the bundle is null on a first launch.
      events.invoke(this, ListActivityEvent.onCreate, savedInstanceState);

    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // A failed check skips the handler without finishing the activity.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onStart);
  }



  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // super runs first, then the script receives the list, row view, position and row id.
    super.onListItemClick(l, v, position, id);
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onListItemClick,
                    l, v, position, id);
  }



  @Override
  public void onRestart() {
    super.onRestart();
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onRestart);
  }

  @Override
  public void onResume() {

    super.onResume();
    // Failing either the access check or the script check finishes the activity.
    if (Utils.isValidateAccess()) {
      if (
        br.net.ralredex.api.ecma.ScriptManager.validateScript(
          getIntent().getIntExtra("scriptId", 0)
        )
      )
        events.invoke(this, ListActivityEvent.onResume);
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
      events.invoke(this, ListActivityEvent.onPause);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onStop);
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
      events.invoke(this, ListActivityEvent.onDestroy);
      // Only a finishing destroy unregisters and clears; a configuration-change destroy keeps the
      // registration for the recreated instance.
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

    // No super call, so only the script's items appear in the menu.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onCreateContextMenu,
                    menu, v, menuInfo);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onContextItemSelected, item);
    // Every context item counts as handled.
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onCreateOptionsMenu, menu);
    // Returning true shows the menu even if the script was skipped.
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onPrepareOptionsMenu, menu);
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
      events.invoke(this, ListActivityEvent.onOptionsItemSelected, item);
    // Reported as consumed regardless of the script.
    return true;
  }


  @Override
  protected void onNewIntent(Intent intent) {
    // The check reads the original launching intent because setIntent is not called; the new
    // intent only reaches the script.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onNewIntent, intent);

  }

  /**
   Para poder usar a função onKeyDown é necessário na função onCreate da Actividade chamar o metodo {@link #setEnablekeyDown(boolean)}
   */

  public void setEnablekeyDown(boolean enablekeyDown) {
    this.enablekeyDown = enablekeyDown;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // The handler's result is unboxed and must be a boolean. When key handling is disabled, super
    // handles the key, so the back key still closes the activity.
    if (enablekeyDown)
      if (
        br.net.ralredex.api.ecma.ScriptManager.validateScript(
          getIntent().getIntExtra("scriptId", 0)
        )
      )
        return (boolean)events.invoke(this, ListActivityEvent.onKeyDown, keyCode, event);
      else return super.onKeyDown(keyCode, event);
    else
      return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onActivityResult(
    int requestCode,
    int resultCode,
    Intent resultIntent
  ) {
    // Runs before the script handler, so a result the script sets on this activity during the
    // handler is the one returned.
    setResult(RESULT_CANCELED);

    // super is not called; only the script sees the request code, result code and data.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      ))  events.invoke(this,
                          ListActivityEvent.onActivityResult,
                          requestCode, resultCode, resultIntent);
  }

  /** Drawer item tap (DrawerHelper makes this activity the navigation listener). */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ListActivityEvent.onNavigationItemSelected, item);
    // Returning true marks the tapped drawer item as selected.
    return true;
  }
}
