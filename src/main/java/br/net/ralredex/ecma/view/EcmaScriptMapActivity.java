/*
 * Hosts a Google Map inside a script-driven activity and gives callers one place to work the map,
 * its markers and camera, the bottom toolbars, a single progress dialog, the navigation drawer and
 * the floating buttons. The map arrives asynchronously: onCreate and onResume ask the map fragment
 * for it, and onMapReady keeps the first instance and registers this activity for map clicks,
 * camera changes and marker clicks. Dialog requests are not applied directly but posted as
 * messages to updateHandler, which initializerOnCreate must create before any dialog call. Added
 * markers are kept in a list for fitting the camera, and their tags are kept by marker hash code
 * so that marker and info-window clicks can be passed to the script's events.
 */
package br.net.ralredex.ecma.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.ecma.events.MapActivityEvent;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.location.GeoLocationListener;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.base.BaseScriptMapActivity;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;
import br.net.ralredex.ecma.view.dashboard.util.ActivityHelper;
import br.net.ralredex.ecma.view.entity.DialogMessage;
import br.net.ralredex.ecma.view.entity.ItemGeo;
import br.net.ralredex.ecma.view.entity.MenuDrawer;
import br.net.ralredex.ecma.view.entity.MenuDrawerBase;
import br.net.ralredex.ecma.view.floating.FloatingActionButton;
import br.net.ralredex.ecma.view.floating.FloatingHelper;
import br.net.ralredex.ecma.view.interfaces.IDialogListener;
import br.net.ralredex.ecma.view.script.ScriptBroker;
import br.net.ralredex.ecma.view.util.DrawerHelper;
import br.net.ralredex.ecma.view.util.UIHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.slf4j.Logger;

public class EcmaScriptMapActivity extends BaseScriptMapActivity implements OnMapReadyCallback, IBaseActivity {
	public static final String TAG = EcmaScriptMapActivity.class.getSimpleName();
	private static final Logger LOG = Logs.of(EcmaScriptMapActivity.class);
	/**
	 * Created lazily by getGeocoder and reused for the activity's lifetime.
	 */
	private Geocoder geocoder = null;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpMapIfNeeded();
		// Starts the location broker as soon as the activity is created, independent of whether
		// the map is ready.
		updateLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks for the map again on every resume; onMapReady ignores later instances because it
		// only stores a map while none is held.
		setUpMapIfNeeded();
	}

	public Geocoder getGeocoder() {
		if (geocoder == null) {
			geocoder = new Geocoder(this);
		}
		return geocoder;
	}

	/**
	 * Reverse-geocodes the camera's target point by narrowing it to a LatLng and then to raw
	 * coordinates; the lookup itself is done by ScriptBroker, and its IOException reaches the
	 * caller.
	 */
	public String getFromLocation(CameraPosition cameraPosition) throws IOException {
		return getFromLocation(cameraPosition.target);
	}

	public String getFromLocation(LatLng latLng) throws IOException {
		return getFromLocation(latLng.latitude, latLng.longitude);
	}

	public String getFromLocation(double latitude, double longitude) throws IOException {
		return ScriptBroker.getFromLocation(this, latitude, longitude);
	}

	/**
	 * A layout without the map fragment leaves the map unrequested, so every later getMap call
	 * fails; otherwise the map is delivered later through onMapReady.
	 */
	private void setUpMapIfNeeded() {
		if (this.getSupportMapFragment() != null) {
			this.getSupportMapFragment().getMapAsync(this);
		}
	}

	@Override public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void initializerOnCreate(final Bundle savedInstanceState) {
		// The handler must exist before executeOnCreate runs, because showDialog, setDialogMessage
		// and dismissDialogDelayed post to it and would fail on a null target.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
				switch (msg.what) {
				// With a dialog already open only its message changes and the new title and icon
				// are ignored; otherwise a non-cancelable dialog is built, and its show listener
				// posts ON_DIALOG_SHOW so onDialogShow runs only once the dialog is actually on
				// screen.
				case SHOWDIALOG:
					final DialogMessage dataShow = (DialogMessage)msg.obj;
					if(dialog != null) {
						dialog.setMessage(dataShow.message);
						onDialogChangeMessage();
					}
					else {
						dialog = new ProgressDialog(EcmaScriptMapActivity.this);
						dialog.setIcon(dataShow.resourceIcon);
						dialog.setTitle(dataShow.title);
						dialog.setMessage(dataShow.message);
						dialog.setIndeterminate(false);
						dialog.setCancelable(false);
						dialog.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface shownDialog) {
								Message.obtain(updateHandler, ON_DIALOG_SHOW).sendToTarget();
							}
						});
						dialog.show();
					}
					break;
				case ON_DIALOG_SHOW:
					onDialogShow();
					break;
				case CHANGE_MESSAGE:
					if(dialog != null) {
						DialogMessage dataChangeMessage = (DialogMessage)msg.obj;
						dialog.setMessage(dataChangeMessage.message);
					}
					// The change callback fires even when no dialog is open, in which case the new
					// message is dropped.
					onDialogChangeMessage();
					break;
				case DISMISS_DIALOG:
					if(dialog != null) {
						dialog.dismiss();
						// Clearing the reference makes the next SHOWDIALOG build a fresh dialog
						// instead of reusing the dismissed one.
						dialog = null;
					}
					onDialogDismiss();
					break;
				}
				}
				catch(Exception ex) {
					// Any failure in a case, such as a msg.obj that is not a DialogMessage, is
					// only logged, so the handler keeps processing later messages.
					if(LOG.isErrorEnabled()) {
						LOG.error(ex.getMessage(), ex);
					}
				}
			}
		};
		getActivityHelper().setTheme(savedInstanceState);
		executeOnCreate(savedInstanceState);
	}
	
	@Override
    public void onPause() {
		if(LOG.isDebugEnabled()) {
			LOG.debug("onPause-START");
		}

		// Drops queued dialog requests only. Requests posted before pause and not yet handled are
		// lost, except a pending dismiss, so a dialog already on screen is still closed.
		if(null != updateHandler) {
			updateHandler.removeMessages(SHOWDIALOG);
			updateHandler.removeMessages(CHANGE_MESSAGE);
			updateHandler.removeMessages(ON_DIALOG_SHOW);
		}
		super.onPause();
    }
	
    @Override
    public void onDestroy() {
    	if(LOG.isDebugEnabled()) {
			LOG.debug("onDestroy-START");
		}
    	super.onDestroy();
    }
    
	private SupportMapFragment mapFragment;
	/**
	 * Cached only once found; while the fragment lookup returns null it is repeated on each call.
	 */
	public SupportMapFragment getSupportMapFragment() {
		if (this.mapFragment == null) {
			this.mapFragment = (SupportMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.mapview);
		}
		return mapFragment;
	}

	private View mapView;
	public View getMapView() {
		// Requires the map fragment to exist; a null view is not cached, so the lookup is retried
		// next time.
		if (mapView == null) {
			this.mapView = getSupportMapFragment().getView();
		}
		return mapView;
	}

	private GoogleMap googleMap;
	public GoogleMap getMap() {
		// Throws NullPointerException until onMapReady has stored the map, so every map, camera
		// and UI-setting method here needs the map to be ready first.
		googleMap.getClass();
		return googleMap;
	}
	
	private UiSettings uiSettings;
	public UiSettings getUiSettings() {
		// Fetched from the map on every call and stored in the field each time, so it inherits
		// getMap's requirement that the map be ready.
		return (uiSettings = getMap().getUiSettings());
	}

	private ImageView imageViewMarkerArrow;
	public ImageView getIconArrow() {
		// Cached only after a successful lookup; a layout without this view keeps returning null.
		if (this.imageViewMarkerArrow == null) {
			this.imageViewMarkerArrow = (ImageView)findViewById(R.id.imageViewMarkerArrow);
		}

		return imageViewMarkerArrow;
	}

	public void setAjustPositionEnabled(boolean enabled) {
		// GONE rather than INVISIBLE, so the hidden arrow also gives up its layout space.
		getIconArrow().setVisibility((enabled ? View.VISIBLE : View.GONE));
	}
	
	public void setIconArrow(int resId) {
		ImageView iconArrow = getIconArrow();
		if (iconArrow != null) {
			iconArrow.setImageResource(resId);
		}
	}

	public void setVisibilityIconArrow(boolean visible) {
		// Returns silently when the layout has no arrow view.
		if (this.getIconArrow() == null) {
			return;
		}
		if(visible) {
			getIconArrow().setVisibility(View.VISIBLE);
		} else {
			getIconArrow().setVisibility(View.GONE);
		}
	}

	public void setTitle(String title) {
		// Uses the home icon when the caller gives none.
		setTitle(title, R.drawable.ic_title_home);
	}
	
	public void setTitle(String title, int resId) {
		// The action bar is first set up with the activity's current title and the given icon,
		// then its text is replaced by the caller's title.
		getActivityHelper().setupActionBar(getTitle(), resId, 0);
		getActivityHelper().setActionBarTitle(title);
	}

	public View addActionBarTitle(String text) {
		return getActivityHelper().addActionBarTitle(text);
	}

	public View addActionButton(int icon, View.OnClickListener onClick) {
		return getActivityHelper().addActionButton(icon, onClick);
	}
	
	// =================================================================================================
	private final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);
	protected ActivityHelper getActivityHelper() {
		return mActivityHelper;
	}
	
	@Override
	public void openActivityOrFragment(Intent intent) {
		// Every intent is started as an activity; nothing here opens fragments.
		startActivity(intent);
	}
	
	@Override
	public ViewGroup getActionBarCompat() {
		// Looked up on every call; the result is not cached.
		return (ViewGroup) findViewById(R.id.actionbar_compat);
	}

	private LinearLayout rootView;
	private LinearLayout containerControls;
	private LinearLayout toolbarBottomVertical;
	private LinearLayout toolbarBottomHorizontal;
	
	/**
	 * Resolves all the containers at once, so whichever getter first finds its field null fills
	 * the others too; the root is forced to fill its parent in both directions.
	 */
	public void initializeContainers() {
		rootView = (LinearLayout)findViewById(R.id.rootLayoutExtend);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		containerControls = (LinearLayout)findViewById(R.id.containerControls);
		toolbarBottomVertical = (LinearLayout)findViewById(R.id.toolbarBottomVertical);
		toolbarBottomHorizontal = (LinearLayout)findViewById(R.id.toolbarBottomHorizontal);
	}
	
	public LinearLayout getToolbarBottomVertical() {
		if(this.toolbarBottomVertical == null) {
			this.initializeContainers();
		}
		return toolbarBottomVertical;
	}
	
	public LinearLayout getToolbarBottomHorizontal() {
		if(this.toolbarBottomHorizontal == null) {
			this.initializeContainers();
		}
		return toolbarBottomHorizontal;
	}
	
	public void setHeightBottomButton(float height) {
		// The height is given in density-independent pixels and converted for this screen before
		// being applied.
		getToolbarBottomHorizontal().setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)UIHelper.convertDpToPixel(height, this)));
	}
	
    public void addControl(View view) {
    	if(this.containerControls == null) {
    		this.initializeContainers();
    	}
    	this.containerControls.addView(view);
    }
    
	public void addButton(Button button) {
		// Every button gets weight 1, so buttons in the same bar share its space equally, for
		// example three buttons each take a third.
		button.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		getToolbarBottomHorizontal().addView(button);
	}

	public void addButtonV(Button button) {
		button.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		getToolbarBottomVertical().addView(button);
	}
	
	public void addButtonsV(Button... buttons) {
		// Each button becomes its own row in the vertical toolbar.
		for(int i = 0; i < buttons.length; i++) {
			Button thisButton = buttons[i];
			thisButton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			addButtonV(thisButton);
		}
	}

	public void addButtonsH(Button... buttons) {
		// Wraps all the given buttons in one new horizontal row added to the vertical toolbar;
		// addButtonsH(a, b) and then addButtonsH(c) yield two rows, the first split between a and
		// b and the second holding c alone.
		LinearLayout newLayout = new LinearLayout(this);
    	newLayout.setOrientation(LinearLayout.HORIZONTAL);
    	newLayout.setLayoutParams(new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		for(int i = 0; i < buttons.length; i++) {
			Button thisButton = buttons[i];
			thisButton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			newLayout.addView(thisButton);
		}
		getToolbarBottomVertical().addView(newLayout);
	}

	public void addButtonH(Button button) {
		addButton(button);
	}

	// -------------------------------------------------------------------------------------------------
    private static final int SHOWDIALOG = 10;
    private static final int ON_DIALOG_SHOW = 40;
    
	/**
	 * The only progress dialog; it is created, changed and cleared only in updateHandler.
	 */
	private ProgressDialog dialog;
	
	public void showDialog(CharSequence title, CharSequence message) {
		showDialog(title, message, R.drawable.info);
	}
	
	public void showDialog(CharSequence title, CharSequence message, int resourceId) {
		if(LOG.isInfoEnabled()) {
			LOG.info(message.toString());
		}
		
		// Returns at once; the dialog appears when updateHandler processes the message, in posting
		// order with the other dialog requests.
		Message.obtain(updateHandler, SHOWDIALOG, new DialogMessage(title, message, resourceId)).sendToTarget();
	}
	
	private static final int CHANGE_MESSAGE = 30;
	public void setDialogMessage(CharSequence message) {
		// Has a visible effect only while a dialog is open; otherwise only onDialogChangeMessage
		// runs.
		Message.obtain(updateHandler, CHANGE_MESSAGE, new DialogMessage(message)).sendToTarget();
	}
	
    private Handler updateHandler; 

    private static final int DISMISS_DIALOG = 20;
	public void dismissDialogDelayed() {
    	if(LOG.isInfoEnabled()) {
			LOG.info("START");
		}
    		
    	// Queued behind any show or change requests already posted, so a dismiss right after
    	// showDialog still runs after the dialog was shown; onPause does not remove this message.
    	Message.obtain(updateHandler, DISMISS_DIALOG).sendToTarget();
	}
	
	// -------------------------------------------------------------------------------------------------
	private int keyCode;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// only keys whose bits are all set in the mask set by setKeyDown() are handled
		if((this.keyCode & keyCode) == keyCode) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Long presses are never handled here.
		return false;
	}
	
	/**
	 * Example: a mask of 6 lets key codes 2, 4 and 6 through but rejects 1 and 3, since 6 & 3 is
	 * 2, not 3.
	 */
	public void setKeyDown(int keyCode) {
		this.keyCode = keyCode;
	}
	
	// -------------------------------------------------------------------------------------------------
	public void setMyLocationEnabled(boolean enabled) {
		// Both permissions must already be granted; otherwise both are requested with request code
		// 1 and the flag is not applied, so a later call after the grant is needed.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			getMap().setMyLocationEnabled(enabled);
			return;
		}
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
	}
	public void setMyLocationButtonEnabled(boolean enabled) {
		// The settings below all go through getUiSettings and so need the map to be ready.
		getUiSettings().setMyLocationButtonEnabled(enabled);
	}
	public void setRotateGesturesEnabled(boolean enabled) {
		getUiSettings().setRotateGesturesEnabled(enabled);
	}
	
	public void setZoomControlsEnabled(boolean enabled) {
		getUiSettings().setZoomControlsEnabled(enabled);
	}
	
	public void setZoomGesturesEnabled(boolean enabled) {
		getUiSettings().setZoomGesturesEnabled(enabled);
	}
	
	public void setCompassEnabled(boolean enabled) {
		getUiSettings().setCompassEnabled(enabled);
	}
	
	public void setAllGesturesEnabled(boolean enabled) {
		getUiSettings().setAllGesturesEnabled(enabled);
	}
	
	/**
	 * Marker tags keyed by the marker's hash code; created on the first tagged marker, and a later
	 * tag for an existing key does not replace the first one.
	 */
	private Hashtable<Integer, Object> dictionaryMarkers;
	
	/**
	 * Every marker added through the addMarker overloads; nothing in this class removes entries,
	 * so newLatLngBounds covers all markers ever added.
	 */
	private List<Marker> markers;

	public void addMarkers(List<ItemGeo> items) throws Exception {
		// Stops at the first item that throws; markers added before it stay on the map.
		for(int i = 0; i < items.size(); i++) {
			this.addMarkerByItemGeo(items.get(i));
		}
	}
	
	public void addMarkerByItemGeo(ItemGeo item) throws Exception {
		// Integer.MIN_VALUE marks "no resource icon": with neither icon set the default marker is
		// used, a resource icon wins when present, and the icon file is used only when there is no
		// resource icon.
		if(item.getIcon() == Integer.MIN_VALUE && item.getIconFileName() == null) {
			this.addMarker(
					item.getTitle(), 
					item.getSnippet(), 
					item.getPosition(),
					item.getTag());
		}
		else if(item.getIcon() != Integer.MIN_VALUE) {
			this.addMarker(
					item.getTitle(), 
					item.getSnippet(), 
					item.getPosition(),
					item.getIcon(),
					item.getTag());
		}
		else {
			this.addMarker(
					item.getTitle(), 
					item.getSnippet(), 
					item.getPosition(),
					item.getIconFileName(),
					item.getTag());
		}
	}
	
	public Marker addMarker(String title, String description, LatLng latLng, Object tag) {
		// Untinted requests get the default marker in azure.
		return addMarker(title, description, latLng, BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE), tag);
	}
	
	public Marker addMarker(String title, String description, double latitude, double longitude, Object tag) {
		return addMarker(title, description, new LatLng(latitude, longitude), BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE), tag);
	}

	public Marker addMarker(String title, String description, double latitude, double longitude, int resourceId, Object tag) {
		return addMarker(title, description, new LatLng(latitude, longitude),
				BitmapDescriptorFactory.fromResource(resourceId), tag);
	}
	
	public Marker addMarker(String title, String description, LatLng latLng, int resourceId, Object tag) {
		return addMarker(title, description, latLng,
				BitmapDescriptorFactory.fromResource(resourceId), tag);
	}
	
	public Marker addMarker(String title, String description, LatLng latLng, String iconFileName, Object tag) throws FileNotFoundException, MalformedURLException {
		URL url = new URL(iconFileName);
		File file = new File(url.getFile());
		if(!file.exists()) {
			throw new FileNotFoundException(iconFileName);
		}

		return addMarker(title, description, latLng,
				BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(url.getFile())), tag);
	}
	
	public Marker addMarker(String title, String description, double latitude, double longitude, String iconFileName, Object tag) throws FileNotFoundException, MalformedURLException {
		URL url = new URL(iconFileName);
		File file = new File(url.getFile());
		if(!file.exists()) {
			throw new FileNotFoundException(iconFileName);
		}
		
		// Same URL-to-file checks as the LatLng overload above, then places the decoded image at
		// the given coordinates.
		Bitmap bitmap = BitmapFactory.decodeFile(url.getFile());

		return addMarker(title, description, new LatLng(latitude, longitude), BitmapDescriptorFactory.fromBitmap(bitmap), tag);
	}
	
	/**
	 * All the other addMarker overloads end here, so this is the only place markers are added to
	 * the map, the list and the tag table.
	 */
	public Marker addMarker(String title, String description, LatLng latLng, BitmapDescriptor bitmapDescriptor, Object tag) {
		MarkerOptions markerOption = new MarkerOptions()
			.position(latLng)
			.title(title)
			.snippet(description).icon(bitmapDescriptor);
		Marker marker = getMap().addMarker(markerOption);
		if(tag != null) {
			if(dictionaryMarkers == null) {
				dictionaryMarkers = new Hashtable<>();
			}
			// Keeps the first tag for a hash code, so a later marker with the same hash code
			// cannot replace it.
			if(!dictionaryMarkers.containsKey(marker.hashCode())) {
				dictionaryMarkers.put(marker.hashCode(), tag);
			}
		}

		if(markers == null) {
			markers = new ArrayList<>();
		}
		markers.add(marker);
		return marker;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		super.onInfoWindowClick(marker);
		// Untagged markers are ignored, and the script event is raised only when the script named
		// by the scriptId intent extra (0 if absent) validates.
		if(dictionaryMarkers == null) {
			return;
		}
		Object tag = dictionaryMarkers.get(marker.hashCode());
		if(tag != null) {
			if(ScriptManager.validateScript(this.getIntent().getIntExtra("scriptId", 0))) {
				getEvents().invoke(this, MapActivityEvent.onSearchInfoWindowClick, marker, tag);
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The base handler runs first; the script event is raised only for tagged markers of a
		// valid script.
		super.onMarkerClick(marker);
		if(dictionaryMarkers == null) {
			return false;
		}
		Object tag = dictionaryMarkers.get(marker.hashCode());
		if(tag != null) {
			if(ScriptManager.validateScript(this.getIntent().getIntExtra("scriptId", 0))) {
				getEvents().invoke(this, MapActivityEvent.onSearchMarkerClick, marker, tag);
			}
		}

		// Returning false lets the map still apply its default marker-click behaviour of moving
		// the camera and showing the info window.
		return false;
	}
	
	/**
	 * Fits the camera to every stored marker; with no markers nothing happens, since build()
	 * rejects an empty builder.
	 */
	public void newLatLngBounds() {
		LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		if(markers != null) {
			for(int i = 0; i < markers.size(); i++) {
				latLngBoundsBuilder.include(markers.get(i).getPosition());
			}
			
			if(markers.size() > 0) {
				newLatLngBoundsWithLatLngBounds(latLngBoundsBuilder.build());
			}
		}
	}
	
	public void newLatLngBoundsWithLatLngBounds(final LatLngBounds latLngBounds) {
		// The camera move waits for the next global layout so the map view has its size; the
		// listener removes itself first so it runs only once, and nothing happens if the observer
		// is no longer alive.
		if(getMapView().getViewTreeObserver().isAlive()) {
			getMapView().getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							removeLayoutListenerPost16(getMapView().getViewTreeObserver(), this);

							// Sizes the bounds by the whole screen in pixels, not by the map view,
							// keeping markers 50 pixels inside the edges.
							int width = getResources().getDisplayMetrics().widthPixels;
							int height = getResources().getDisplayMetrics().heightPixels;
							int padding = 50; // offset from edges of the map in pixels

							CameraUpdate cameraUpdate = CameraUpdateFactory
									.newLatLngBounds(latLngBounds, width, height, padding);
							getMap().moveCamera(cameraUpdate);
						}
					});
		}
	}
	
	@SuppressWarnings("deprecation")
	private void removeLayoutListenerPre16(ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
		observer.removeGlobalOnLayoutListener(onGlobalLayoutListener);
	}
	
	@TargetApi(16)
	private void removeLayoutListenerPost16(ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
		observer.removeOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	
	public void setCenterMyLocation() {
		GoogleMap googleMap = getMap();
		if(googleMap != null) {
			// Zooms to 80 percent of the map's maximum; with a maximum of 21 the zoom is 16.8.
			setCenterMyLocationZoom(googleMap.getMaxZoomLevel()*(1F - 0.2F));
		}
	}
	
	public void setCenterMyLocationZoom(float zoom) {
		if(getMap() != null) {
			// Does nothing until the broker has a last position.
			LatLng latLng = GeoBroker.getLastPosition();
			if(latLng != null) {
				setCenter(latLng, zoom);
			}
		}
	}
	
	public Location getMyLocation() {
		// Builds a Location carrying only latitude and longitude from the broker's last position,
		// or returns null when there is none.
		LatLng latLng = GeoBroker.getLastPosition();
		if(latLng != null) {
			Location location = new Location("VALIDATEPOSITION");
			location.setLatitude(latLng.latitude);
			location.setLongitude(latLng.longitude);
			return location;
		}
		
		return null;
	}
	
	public void setCenter(LatLng latLng) {
		// Zoom 0 keeps the current zoom level.
		setCenter(latLng, 0);
	}

	public void setCenter(LatLng latLng, float zoom) {
		if (getMap() != null && latLng != null) {
			final CameraUpdate cameraUpdate;
			// Zero is treated as "no zoom", so zoom level 0 itself cannot be requested through
			// this method.
			if (zoom == 0F) {
				cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
			} else {
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
			}

			getMap().moveCamera(cameraUpdate);
		}
	}
	
	
	/**
	 * Runs in updateHandler once the dialog is shown, and notifies the dialog listener if one is
	 * set.
	 */
	public void onDialogShow() {
    	if(LOG.isInfoEnabled()) {
    		LOG.info("START", "onDialogShow");
    	}
    	if(this.dialogListener != null) {
    		this.dialogListener.handle(); 
    	}
    	
    	if(updateHandler == null) {
    		if(LOG.isInfoEnabled()) {
    			LOG.info("updateHandler == null", "onDialogShow");
    		}
    	}
	}
	
	/**
	 * Called after every message change request, whether or not a dialog is open.
	 */
	public void onDialogChangeMessage() {
    	if(LOG.isInfoEnabled()) {
    		LOG.info("START", "onDialogChangeMessage");
    	}
    	
    	if(updateHandler == null) {
    		if(LOG.isInfoEnabled()) {
    			LOG.info("updateHandler == null", "onDialogChangeMessage");
    		}
    	}
	}
	
	private IDialogListener dialogListener;
	
	/**
	 * Called after every dismiss request, whether or not a dialog was open.
	 */
	public void onDialogDismiss() {
    	if(LOG.isInfoEnabled()) {
    		LOG.info("START", "onDialogDismiss");
    	}
    	
    	if(updateHandler == null) {
    		if(LOG.isInfoEnabled()) {
    			LOG.info("updateHandler == null", "onDialogDismiss");
    		}
    	}
	}
	
	@Override
	public void onMapReady(final GoogleMap googleMap) {
		// Only the first map is stored and wired to the listeners; the base class is still
		// notified on every call.
		if(this.googleMap == null) {
			this.googleMap = googleMap;
			// The map's taps, camera changes and marker clicks come here and go on to the script.
			googleMap.setOnMapClickListener(this);
			googleMap.setOnMapLongClickListener(this);
			googleMap.setOnCameraChangeListener(this);
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnInfoWindowClickListener(this);
		}

		super.onMapReady(googleMap);
	}

	public void updateLocation() {
		// The listener ignores every callback, so this call only starts the broker under the
		// "global_fix" name.
		OSEController.getController().getGeoBroker().start("global_fix", true, 0, 0, new GeoLocationListener(){
			@Override public void onLocation(Location location) {
				
			}

			@Override public void onLastKnownLocation(Location location) {
			}

			@Override
			public void onFail(int errorCode, String message) {
			}
		});
	}
	
	// ================================================================================
	// APPLICATION
    @Override
    public void initializer() {
    	
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves menu item handling to the default behaviour.
		return false;
	}
    
	// ================================================================================
	// NAVIGATION DRAWER
	final DrawerHelper drawerHelper = DrawerHelper.createInstance(this);
	/**
	 * The drawer methods below all delegate to a helper created during field initialization with
	 * this activity.
	 */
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

	public void addMenuItems(List<MenuDrawerBase> menuDrawerBaseList){
		getDrawerHelper().addMenu(menuDrawerBaseList);
	}

	public void addMenu(MenuDrawer menuDrawer){
		getDrawerHelper().addMenu(menuDrawer);
	}

	// ================================================================================
	// FLOATING ACTION BUTTON
	final FloatingHelper floatingHelper = FloatingHelper.createInstance(this);

	public FloatingHelper getFloating() {
		return floatingHelper;
	}

	/**
	 * Floating actions are handed to a helper created at field initialization, so these methods
	 * work from the start.
	 */
	public void addActions(FloatingActionButton... floatingActionButtons){
		getFloating().addActions(floatingActionButtons);
	}

	public void floatingActionToggle(){
		if(getFloating() != null){
			getFloating().toggle();
		}
	}

	public void floatingActionExpand(){
		if(getFloating() != null){
			getFloating().expand();
		}
	}

    public void floatingActionCollapse(){
        if(getFloating() != null){
            getFloating().collapse();
        }
    }

    public boolean floatingActionIsExpanded(){
        if(getFloating() != null){
            return getFloating().isExpanded();
        }
        return false;
    }

	// ================================================================================
	// ORIENTATION
    /**
     * Changes the orientation of Layout
     * @param orientation ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
     */
    public void setOrientation(int orientation){
    	// Expects an ActivityInfo screen-orientation constant, as setPortrait and setLandscape
    	// pass.
    	getActivityHelper().setOrientation(orientation);
    }

	public void setPortrait() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setLandscape() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public boolean setMapStyle(String jSONStyle) {
		// Returns the map's result, false when the style is rejected; needs the map to be ready.
		return getMap().setMapStyle(new MapStyleOptions(jSONStyle));
	}
}
