/*
 * Runs a TabActivity screen whose behavior comes from a script registered with ScriptManager. On
 * create it uses the intent's "scriptId" to find the script object, turns its entries into
 * ActivityEvent listeners in a shared EventMap, and fires onCreate. Later lifecycle, menu, drawer
 * and key callbacks pass their arguments to the script, each only while ScriptManager still
 * validates that id. Only onResume closes the activity on a failed check. When the activity is
 * finishing, onDestroy unregisters the id and releases the listeners.
 */
package br.net.ralredex.ecma.view.base;

import android.app.TabActivity;
import android.content.Intent;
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

public class BaseScriptTabActivity extends TabActivity implements NavigationView.OnNavigationItemSelectedListener {

	/** O Logger da classe. */
	private static final Logger LOG = Logs.of(BaseScriptTabActivity.class);

	/**
	 * Filled in executeOnCreate and read by every forwarding callback; becomes null once onDestroy
	 * runs on a finishing activity.
	 */
	private EventMap<ActivityEvent> events = EventMap.create(ActivityEvent.class);

	/**
	 * Stays null when the id has no registry entry; then nothing is registered and onCreate fires
	 * no event.
	 */
	private NativeObject script = null;

	/**
	 * False by default, so onKeyDown uses the platform handler until a caller enables script key
	 * handling.
	 */
	private boolean enablekeyDown = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initializerOnCreate(savedInstanceState);
	}

	public void initializerOnCreate(Bundle savedInstanceState) {
		executeOnCreate(savedInstanceState);
	}

	public void executeOnCreate(Bundle savedInstanceState) {
		// An absent extra gives id 0; each callback re-reads the id from the starting intent.
		int scriptId = getIntent().getIntExtra("scriptId", 0);
		script = ScriptManager.mapaDeExecucao.get(scriptId);

		if (script != null) {
			if (script instanceof Map) {
				// Keys become event names via toString, and values must be Rhino Functions; for
				// example, {onResume: h} registers h under "onResume". A value that is not a
				// function throws on the cast and stops registration at that entry.
				Set<Map.Entry<Object, Object>> set = (Set<Map.Entry<Object, Object>>) script.entrySet();
				for (Map.Entry<Object, Object> entry : set) {
					String event = entry.getKey().toString();
					Function function = (Function) entry.getValue();
					events.addListener(event, function);
				}
			} else {
				// The thrown exception aborts onCreate before the script's onCreate can fire.
				throw Context.reportRuntimeError("Expected Map as argument to on()");
			}
			// Fired after registration so the script's onCreate handler is already present; the
			// bundle is null on a first launch.
			events.invoke(this, ActivityEvent.onCreate, savedInstanceState);
		}
	}

	public EventMap<ActivityEvent> getEvents() {
		return events;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
		// A failed check here only skips the event; the activity stays open.
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onStart);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onRestart);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Access is checked before the script; failing either check finishes the activity without
		// firing onResume.
		if (Utils.isValidateAccess()) {
			if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
				events.invoke(this, ActivityEvent.onResume);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onPause);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {

		super.onStop();
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onStop);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			// The script's onDestroy runs before cleanup, so it can still reach the activity and
			// the events.
			events.invoke(this, ActivityEvent.onDestroy);
			// False during a configuration-change rebuild, so the registry entry stays for the new
			// instance with the same id.
			if (isFinishing()) {
				ScriptManager.desregistrar(getIntent().getIntExtra("scriptId", 0));
				events = null;
				script = null;
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onCreateContextMenu, menu, v, menuInfo);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onContextItemSelected, item);
		}

		// Always true, so the item counts as handled whatever the script did.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onCreateOptionsMenu, menu);
		}

		// Returning true lets the menu the script built be displayed.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onPrepareOptionsMenu, menu);
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onOptionsItemSelected, item);
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onActivityResult, requestCode, resultCode, data);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			// getIntent still returns the starting intent because setIntent is never called, so
			// the id is unchanged; the new intent goes only to the script.
			events.invoke(this, ActivityEvent.onNewIntent, newIntent);
		}

	}

	public void setEnablekeyDown(boolean enablekeyDown) {
		this.enablekeyDown = enablekeyDown;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (enablekeyDown) {
			if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
				// The script's return value is unboxed as the key result, letting the script
				// consume a key such as back or pass it on.
				return (Boolean) events.invoke(this, ActivityEvent.onKeyDown, keyCode, event);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// When disabled, super handles the key, so the back key still closes the activity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, ActivityEvent.onNavigationItemSelected, item);
		}

		// True marks the tapped drawer item as selected regardless of the script.
		return true;
	}

}
