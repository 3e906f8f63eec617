/*
 * Hosts an Activity whose behaviour comes from a JavaScript object that ScriptManager holds under
 * the launching Intent's int extra "scriptId". onCreate goes through initializerOnCreate to
 * executeOnCreate, which binds the object's event-name-to-function entries into an EventMap of
 * ActivityEvent and fires the create handler. After that, the lifecycle, menu, result, new-intent,
 * drawer and back callbacks, and key presses once enabled, each re-read the same extra and ask
 * ScriptManager.validateScript before forwarding their arguments to the matching handler. A
 * finishing onDestroy unregisters the script and drops the listener map and script reference.
 * Themes and memory-trim levels are handled locally without the script.
 */
package br.net.ralredex.ecma.view.base;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.net.ralredex.api.ecma.EventMap;
import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.ecma.events.ActivityEvent;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.slf4j.Logger;

public class BaseScriptActivity
  extends Activity
  implements NavigationView.OnNavigationItemSelectedListener,
             ComponentCallbacks2 {

  public static final String TAG = "BaseScriptActivity";


  private static final Logger LOG = Logs.of(BaseScriptActivity.class);

  /**
   * Listeners bound from the script in executeOnCreate; set to null by onDestroy once the activity
   * is finishing, so the map lives for one activity instance only.
   */
  private EventMap<ActivityEvent> events =
    EventMap.create(ActivityEvent.class);
  /**
   * Theme installed through setTheme(Resources.Theme); while it is null, getTheme falls back to
   * the platform theme.
   */
  private Resources.Theme theme;
  /**
   * Script object registered under this activity's scriptId, kept for the instance's lifetime and
   * cleared together with events on a finishing destroy.
   */
  private NativeObject script = null;
  /**
   * Gate for forwarding key presses to the script; false by default, so onKeyDown defers to the
   * platform until setEnablekeyDown(true) is called.
   */
  private boolean enablekeyDown=false;

  @Override
  public void setTheme(int themeResId) {
    super.setTheme(themeResId);
    // Recorded after super applies the id, so getThemeResId reports the last id passed here, or 0
    // before any call.
    this.themeResId = themeResId;
  }

  private int themeResId;

  @Override
  public int getThemeResId() {
    return themeResId;
  }

  @Override
  public void onTrimMemory(int level) {
    // Only logs the level's constant name at debug; no memory is released and super is not called.
    // Any level outside the seven listed constants gets the default label.
    switch (level) {
      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:

        LOG.debug("TRIM_MEMORY_RUNNING_MODERATE",TAG);
        break;

      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:

        LOG.debug("TRIM_MEMORY_RUNNING_LOW",TAG);
        break;

      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:

        LOG.debug("TRIM_MEMORY_RUNNING_CRITICAL",TAG);
        break;

      case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

        LOG.debug("TRIM_MEMORY_UI_HIDDEN",TAG);
        break;

      case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:

        LOG.debug("TRIM_MEMORY_BACKGROUND",TAG);
        break;

      case ComponentCallbacks2.TRIM_MEMORY_MODERATE:

        LOG.debug("TRIM_MEMORY_MODERATE",TAG);
        break;

      case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:

        LOG.debug("TRIM_MEMORY_COMPLETE",TAG);
        break;

      default:
        LOG.debug("TRIM_MEMORY_default",TAG);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Script binding runs after super.onCreate, so the platform's setup is done before the
    // script's create handler runs; subclasses can override initializerOnCreate to wrap or replace
    // this step.
    initializerOnCreate(savedInstanceState);
  }

  @Override
  public void setTheme(Resources.Theme theme) {
    // Stored without calling super; getTheme then returns this object in preference to the theme
    // built from a resource id.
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

  public void initializerOnCreate(Bundle savedInstanceState) {
    executeOnCreate(savedInstanceState);
  }

  public void executeOnCreate(Bundle savedInstanceState) {
    // An absent extra yields 0, so an activity started without "scriptId" looks up key 0.
    int scriptId = getIntent().getIntExtra("scriptId", 0);
    NativeObject map = ScriptManager.mapaDeExecucao.get(scriptId);
    this.script = map;
    // With no object registered under the id, no listeners are bound and the create event is not
    // fired; the later callbacks still run their own validateScript check.
    if (map != null) {
      if (!(map instanceof Map))
        throw Context.reportRuntimeError("Expected Map as argument to on()");

      // Each entry maps an event name to a script function; a value that is not a Rhino Function
      // makes the cast throw ClassCastException and aborts onCreate.
      for (Map.Entry<Object, Object> e :
           (Set<Map.Entry<Object, Object>>) map.entrySet()) {
        String eventName = e.getKey().toString();
        events.addListener(eventName, (Function) e.getValue());
      }

      // Fired only after every listener is bound, so the create handler can rely on the full map;
      // the bundle it receives is null on a first launch.
      events.invoke(this, ActivityEvent.onCreate, savedInstanceState);
    }
  }

  public EventMap<ActivityEvent> getEvents() {
    return events;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Unlike the other callbacks in this class, a failed validation here finishes the activity
    // instead of just skipping the handler.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onStart);
    else finish();
  }

  @Override
  public void onRestart() {
    super.onRestart();
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onRestart);
  }

  @Override
  public void onResume() {

    super.onResume();
    // Both checks must pass: failing either the access check or the script check finishes the
    // activity and the resume handler is not invoked.
    if (Utils.isValidateAccess()) {
      if (
        br.net.ralredex.api.ecma.ScriptManager.validateScript(
          getIntent().getIntExtra("scriptId", 0)
        )
      )
        events.invoke(this, ActivityEvent.onResume);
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
      events.invoke(this, ActivityEvent.onPause);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onStop);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    ) {
      // The destroy handler runs before the cleanup below, while events is still set.
      events.invoke(this, ActivityEvent.onDestroy);
      // Only a real finish unregisters the script; a destroy for a configuration change leaves it
      // registered for the recreated instance, which reads the same intent.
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

    // The script adds its items first, and super then runs on the already populated menu.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onCreateContextMenu, menu, v, menuInfo);

    super.onCreateContextMenu(menu, v, menuInfo);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onContextItemSelected, item);
    // Every context item is reported as handled, whether or not the script was invoked.
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onCreateOptionsMenu, menu);
    // The platform's return value decides whether the menu is shown; the script only fills it.
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onPrepareOptionsMenu, menu);
    // Returning true keeps the options menu displayable after the script has adjusted it.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onOptionsItemSelected, item);
    // The selection is reported as consumed regardless of what the script did.
    return true;
  }

  @Override
  public void onActivityResult(
    int requestCode,
    int resultCode,
    Intent resultIntent
  ) {
    // Request code, result code and data go only to the script; super is not called.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onActivityResult, requestCode,
                    resultCode, resultIntent);
  }


  @Override
  protected void onNewIntent(Intent intent) {
    // getIntent() still returns the original launching intent, since setIntent is not called, so
    // the check uses the first scriptId and the new intent only reaches the script.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    )
      events.invoke(this, ActivityEvent.onNewIntent, intent);

  }


  /**
   Para poder usar a função onKeyDown é necessário na função onCreate da Actividade chamar o metodo {@link #setEnablekeyDown(boolean)}
   */

  public void setEnablekeyDown(boolean enablekeyDown) {
    this.enablekeyDown = enablekeyDown;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // The script's handler must return a boolean because the result is unboxed. When key handling
    // is disabled, super handles the key, so the back key still reaches onBackPressed.
    if (enablekeyDown)
      if (
        br.net.ralredex.api.ecma.ScriptManager.validateScript(
          getIntent().getIntExtra("scriptId", 0)
        )
      )
        return (boolean) events.invoke(this, ActivityEvent.onKeyDown, keyCode,
                                       event);
      else return super.onKeyDown(keyCode, event);
    else return super.onKeyDown(keyCode, event);
  }

  //////////////ACTIVITIES DERIVED FROM NAVIGATION-DRAWER


  /**
   * Implementation of the {@link NavigationView.OnNavigationItemSelectedListener}
   * interface.
   * Called when an item in the navigation menu is selected.
   *
   * @param item The selected item
   * @return true to display the item as the selected item
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {

    if (
      br.net.ralredex.api.ecma.ScriptManager
        .validateScript(getIntent().getIntExtra("scriptId", 0))
    )
      events.invoke(this, ActivityEvent.onNavigationItemSelected, item);
    return true;
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed is not called, so the activity stays open unless the script's handler
    // closes it; with a failed check the key does nothing.
    if (
      br.net.ralredex.api.ecma.ScriptManager.validateScript(
        getIntent().getIntExtra("scriptId", 0)
      )
    ) events.invoke(this, ActivityEvent.onBackPressed);
  }
}
