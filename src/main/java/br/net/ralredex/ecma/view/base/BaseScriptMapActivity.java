/*
 * Runs a map screen whose behavior comes from a script registered with ScriptManager. On create it
 * uses the intent's "scriptId" to look up a script object, registers each of its entries as a
 * listener in the shared EventMap, and fires onCreate. Lifecycle, menu, map, marker, drawer and
 * key callbacks then pass their arguments to the matching MapActivityEvent, each only while
 * ScriptManager still validates that id. If the check fails, onStart and onResume close the
 * activity, and onResume also closes it when Utils.isValidateAccess is false. Once the activity is
 * finishing, onDestroy unregisters the id and drops the listeners and the script.
 */
package br.net.ralredex.ecma.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import br.net.ralredex.api.ecma.EventMap;
import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.ecma.events.MapActivityEvent;
import br.net.ralredex.api.util.Utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;

public class BaseScriptMapActivity extends FragmentActivity implements GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnInfoWindowClickListener, NavigationView.OnNavigationItemSelectedListener {

	/** A tag de Log. */
	public static final String TAG = "BaseScriptMapActivity";

	/**
	 * Filled from the script in executeOnCreate and read by every forwarding callback; onDestroy
	 * sets it to null once the activity is finishing.
	 */
	private EventMap<MapActivityEvent> events = EventMap.create(MapActivityEvent.class);

	/**
	 * Null when mapaDeExecucao has no entry for the id; then no listeners are registered and
	 * onCreate fires nothing.
	 */
	private NativeObject script = null;

	/**
	 * False by default, so keys reach the platform handler until setEnablekeyDown(true) is called.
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

	/**
	 * Only delegates to executeOnCreate; both are public and non-final, so a subclass can add work
	 * before or after the script setup.
	 */
	public void initializerOnCreate(Bundle savedInstanceState) {
		executeOnCreate(savedInstanceState);
	}

	public void executeOnCreate(Bundle savedInstanceState) {
		// A missing extra yields id 0. Every callback repeats this lookup instead of caching it,
		// so all of them use the id from the intent that started the activity.
		int scriptId = getIntent().getIntExtra("scriptId", 0);
		script = ScriptManager.mapaDeExecucao.get(scriptId);

		if (script != null) {
			if (script instanceof Map) {
				// Each key becomes an event name through toString, and each value must be a Rhino
				// Function. For example, {onStart: f, onMapClick: g} registers f under "onStart"
				// and g under "onMapClick". A value that is not a function fails the cast, which
				// stops registration at that entry.
				Set<Map.Entry<Object, Object>> set = (Set<Map.Entry<Object, Object>>) script.entrySet();
				for (Map.Entry<Object, Object> entry : set) {
					String event = entry.getKey().toString();
					Function function = (Function) entry.getValue();
					events.addListener(event, function);
				}
			} else {
				// reportRuntimeError builds the exception, and the throw here aborts onCreate
				// before any event fires.
				throw Context.reportRuntimeError("Expected Map as argument to on()");
			}
			// Fired only after every listener is registered, so the script's own onCreate handler
			// is already in place; the bundle is null on a first launch.
			events.invoke(this, MapActivityEvent.onCreate, savedInstanceState);
		}
	}

	public EventMap<MapActivityEvent> getEvents() {
		return events;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
		// A script that is no longer valid closes the screen here instead of running the rest of
		// the lifecycle.
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onStart);
		} else {
			finish();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		// Unlike onStart, a failed check here only skips the event and does not finish the
		// activity.
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onRestart);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The access check runs first, and failing either check finishes the activity without
		// firing onResume.
		if (Utils.isValidateAccess()) {
			if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
				events.invoke(this, MapActivityEvent.onResume);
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
			events.invoke(this, MapActivityEvent.onPause);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {

		super.onStop();
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onStop);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			// The script's onDestroy runs before cleanup, so it can still use the events and the
			// activity.
			events.invoke(this, MapActivityEvent.onDestroy);

			// During a configuration-change rebuild isFinishing is false, so the registry entry
			// survives for the new instance, which finds it by the same id.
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
			events.invoke(this, MapActivityEvent.onCreateContextMenu, menu, v, menuInfo);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onContextItemSelected, item);
		}

		// Returns true whatever the script did, so the item always counts as handled and is not
		// passed further.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onCreateOptionsMenu, menu);
		}

		// Returning true lets the menu the script filled be shown.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onPrepareOptionsMenu, menu);
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onOptionsItemSelected, item);
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onActivityResult, requestCode, resultCode, data);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNewIntent(Intent newIntent) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			// The id still comes from getIntent, which keeps returning the starting intent because
			// setIntent is not called; the new intent reaches only the script.
			events.invoke(this, MapActivityEvent.onNewIntent, newIntent);
		}

	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onCameraChange, position);
		}
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onMapLongClick, latLng);
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onMapClick, latLng);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onInfoWindowClick, marker);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onMarkerClick, marker);
		}
		// Returning false keeps the map's default marker behavior (camera move and info window)
		// after the script's handler has run.
		return false;
	}

	public void setEnablekeyDown(boolean enablekeyDown) {
		// Takes effect on the next key press.
		this.enablekeyDown = enablekeyDown;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (enablekeyDown) {
			if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
				// The script handler's result is unboxed as the key result, so the script decides
				// whether the key is consumed. For example, true for the back key keeps the
				// activity open.
				return (Boolean) events.invoke(this, MapActivityEvent.onKeyDown, keyCode, event);
			} else {
				// Without a valid script, the key falls back to the platform handler.
				return super.onKeyDown(keyCode, event);
			}
		}
		// When disabled, super handles the key, so the back key still closes the activity.
		return super.onKeyDown(keyCode, event);
	}

	public boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * This class does not declare the map-ready callback interface, so this method runs only where
	 * it is called or passed as a method reference.
	 */
	public void onMapReady(GoogleMap googleMap) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onMapReady,googleMap);
		}

	}

	/** Drawer item tap (DrawerHelper makes this activity the navigation listener). */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		if (ScriptManager.validateScript(getIntent().getIntExtra("scriptId", 0))) {
			events.invoke(this, MapActivityEvent.onNavigationItemSelected, item);
		}
		// Returning true makes the drawer treat the tapped item as selected, whether or not a
		// script handled it.
		return true;
	}
}
