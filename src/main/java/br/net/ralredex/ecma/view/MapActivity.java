/*
 * Lets the user pick an address by panning a map under a fixed pointer icon and returns it as a
 * Serializable result to the calling activity. The map is set up asynchronously; onMapReady
 * enables the UI controls and centres on the incoming address or on the last known position. Every
 * camera movement records the position and time and posts a delayed message, so the handler
 * geocodes only after the camera has been still for the timeout. Geocoder callbacks fill the
 * summary text and the editable fields, and the confirm button hands the current address back
 * through response.
 */
package br.net.ralredex.ecma.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import br.net.ralredex.api.entity.Endereco;
import br.net.ralredex.api.interfaces.IGeocoderListener;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.location.GeoLocationListener;
import br.net.ralredex.api.location.GeocoderBroker;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.view.BaseActivity;
import br.net.ralredex.ecma.view.script.ScriptBroker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener {

	private static final Logger LOG = Logs.of(MapActivity.class);
	/**
	 * Message id used both to post the delayed geocode request and to cancel pending ones in
	 * onPause.
	 */
	private static final int ADDRESS_MESSAGE_UPDATE = 1;
	/**
	 * Request code for callers that start this screen for a result; the returned Intent carries
	 * EXTRA_SUCCESS, EXTRA_ADDRESS and EXTRA_ERROR.
	 */
	public static final int REQUEST_CODE = 11;
	public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
	public static final String EXTRA_SUCCESS = "EXTRA_SUCCESS";
	public static final String EXTRA_ERROR = "EXTRA_ERROR";
	private View mapView;
	private GoogleMap googleMap;
	private SupportMapFragment mapFragment;
	private UiSettings uiSettings;
	private ImageView imageViewMarkerArrow;
	/**
	 * Latest camera position reported by onCameraChange; the handler reads it when the delay
	 * expires.
	 */
	private CameraPosition lastLocation;
	/**
	 * Quiet period in milliseconds that the camera must stay still before a geocode runs.
	 */
	private long timeout = 2000l;
	/**
	 * Time of the last camera change, compared against timeout to discard stale delayed messages.
	 */
	private long lastChange = 0l;
	/**
	 * Address being edited; comes from the launching Intent or is created on the first geocode and
	 * then reused.
	 */
	private Endereco endereco;
	private TextView addressTextView;
	private EditText enderecoEditText;
	private EditText numeroEditText;
	private EditText bairroEditText;
	private EditText cidadeEditText;
	private EditText cepEditText;
	private View container;
	private View sliderView;
	private ImageView arrowShow;
	private View addressResume;
	private SlideUp slideUp;
	/**
	 * Debounces camera moves: with timeout 2000, a change at t=0 posts a message for t=2000 and a
	 * change at t=500 posts one for t=2500; at t=2000 the check gives 500+2000 > 2000 so it is
	 * discarded, and the t=2500 message geocodes.
	 */
	private Handler updateAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Geocode only once the camera has stayed still for the timeout
			if( MapActivity.this.lastChange + getTimeout() <= System.currentTimeMillis() ) {
				if( LOG.isDebugEnabled() ) {
					LOG.debug("PROCESSANDO EVENTO: {}", MapActivity.this.lastLocation.toString());
				}
				MapActivity.this.updateAddress( MapActivity.this.lastLocation );
			} else {
				LOG.debug("EVENTO DESCARTADO: {}", MapActivity.this.lastLocation.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		addActionButton(R.drawable.ic_arrow_back_black_24dp, new View.OnClickListener() {
			public void onClick(View view) {
				// Back button reports RESULT_CANCELED, so the caller receives no address extras.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		addActionBarTitle("Informar localização");

		this.addressTextView = (TextView) findViewById(R.id.address);
		this.enderecoEditText = (EditText) findViewById(R.id.endereco);
		this.numeroEditText = (EditText) findViewById(R.id.numero);
		this.bairroEditText = (EditText) findViewById(R.id.bairro);
		this.cidadeEditText = (EditText) findViewById(R.id.cidade);
		this.cepEditText = (EditText) findViewById(R.id.cep);

		// Map setup is asynchronous; map-dependent work waits for onMapReady.
		this.setUpMapIfNeeded();
		this.updateLocation();
		// An incoming address is shown right away and, in onMapReady, also decides where the
		// camera starts.
		this.endereco = (Endereco) this.getIntent().getSerializableExtra(EXTRA_ADDRESS);

		if( this.endereco != null ) {
			this.setAddress(endereco);
		}

		addActionButton(R.drawable.ic_check_circle_black_24dp, new View.OnClickListener() {
			public void onClick(View view) {
				if( endereco != null ) {
					response(endereco != null, endereco, endereco == null ? "Endereço não foi gerado!" : null);
					finish();
				} else {
					ScriptBroker.alert(MapActivity.this, "Aviso", "Aguarde localização do endereço ou botão voltar!", null);
				}
			}
		});

		this.addressResume = findViewById(R.id.addressResume);
		this.addressResume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slideUp.show();
			}
		});

		container = findViewById(R.id.container);
		sliderView = findViewById(R.id.slideView);


		slideUp = new SlideUpBuilder(sliderView)
				.withListeners(new SlideUp.Listener.Events() {
					@Override
					public void onSlide(float percent) {
						// Fades the main content as the panel slides, e.g. 40 percent gives alpha
						// 0.6.
						container.setAlpha(1 - (percent / 100));
					}

					@Override
					public void onVisibilityChanged(int visibility) {
					}
				})
				.withStartGravity(Gravity.BOTTOM)
				.withLoggingEnabled(true)
				.withGesturesEnabled(true)
				.withStartState(SlideUp.State.HIDDEN)
				.withSlideFromOtherView( findViewById(R.id.arrowShow) )
				.build();

	}

	private void setUpMapIfNeeded() {
		if( getSupportMapFragment() != null ) {
			getSupportMapFragment().getMapAsync(this);
		}
	}

	public void updateLocation() {
		// Starts location tracking under the "global_fix" key; its listener ignores every
		// callback.
		OSEController.getController().getGeoBroker().start("global_fix", true, 0, 0, new GeoLocationListener() {
			@Override
			public void onLocation(Location location) {

			}

			@Override
			public void onLastKnownLocation(Location location) {

			}

			@Override
			public void onFail(int code, String description) {

			}
		});
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Keeps the first map instance if this callback runs again.
		if( this.googleMap == null ) {
			this.googleMap = map;
		}
		setMyLocationEnabled(true);
		setMyLocationButtonEnabled(true);
		setRotateGesturesEnabled(true);
		setZoomControlsEnabled(true);
		setAjustPositionEnabled(true);
		getMap().setOnCameraChangeListener(this);

		// A latitude or longitude of exactly 0 is treated as no stored coordinates, so the camera
		// falls back to the last known position.
		if( this.endereco != null && this.endereco.getLatitude() != 0d && this.endereco.getLongitude() != 0d  ) {
			setCenter(new LatLng( this.endereco.getLatitude(), this.endereco.getLongitude() ));
		} else {
			setCenterMyLocation();
		}
	}

	/**
	 * Looks the fragment up lazily and caches it; returns null if the layout has no R.id.mapview
	 * fragment.
	 */
	public SupportMapFragment getSupportMapFragment() {
		if( this.mapFragment == null ) {
			this.mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
		}
		return this.mapFragment;
	}

	public View getMapView() {
		if( this.mapView == null )  {
			this.mapView = getSupportMapFragment().getView();
		}
		return this.mapView;
	}

	public GoogleMap getMap() {
		return googleMap;
	}

	/**
	 * Reads the settings from the map on every call, so it needs onMapReady to have set googleMap.
	 */
	public UiSettings getUiSettings() {
		this.uiSettings = getMap().getUiSettings();
		return this.uiSettings;
	}

	public void setMyLocationEnabled(boolean value) {
		// Both fine and coarse permissions must be granted; if either is missing, both are
		// requested with request code 1 and the my-location layer is left off.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			getMap().setMyLocationEnabled(value);
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, }, 1);
		}
	}

	public ImageView getIconArrow() {
		if( this.imageViewMarkerArrow == null ) {
			this.imageViewMarkerArrow = (ImageView) findViewById(R.id.imageViewMarkerArrow);
		}
		return this.imageViewMarkerArrow;
	}

	/**
	 * Shows or hides the fixed pointer drawn over the map centre, which marks the point that will
	 * be geocoded.
	 */
	public void setAjustPositionEnabled(boolean enabled) {
		getIconArrow().setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setIconArrow(int drawableResource) {
		ImageView icon = getIconArrow();
		if( icon != null ) {
			icon.setImageResource(drawableResource);
		}
	}

	public void setMyLocationButtonEnabled(boolean value) {
		getUiSettings().setMyLocationButtonEnabled(value);
	}

	public void setRotateGesturesEnabled(boolean value) {
		getUiSettings().setRotateGesturesEnabled(value);
	}

	public void setZoomControlsEnabled(boolean value) {
		getUiSettings().setZoomControlsEnabled(value);
	}

	public void setZoomGesturesEnabled(boolean value) {
		getUiSettings().setZoomGesturesEnabled(value);
	}

	public void setCompassEnabled(boolean value) {
		getUiSettings().setCompassEnabled(value);
	}

	public void setAllGesturesEnabled(boolean value) {
		getUiSettings().setAllGesturesEnabled(value);
	}

	/**
	 * Zooms to 80% of the map's maximum, e.g. a maximum of 21 gives 16.8.
	 */
	public void setCenterMyLocation() {
		if( getMap() != null ) {
			setCenterMyLocationZoom( getMap().getMaxZoomLevel() * 0.8f );
		}
	}

	public void setCenterMyLocationZoom( float zoom ) {
		if( getMap() != null ) {
			// Does nothing when no position is known yet.
			LatLng latLng = GeoBroker.getLastPosition();
			if( latLng != null ) {
				setCenter( latLng, zoom );
			}
		}
	}

	/**
	 * Wraps the last known position in a Location, or returns null when there is none.
	 */
	public Location getMyLocation() {
		Location location = null;
		LatLng latLng = GeoBroker.getLastPosition();
		if( latLng != null ) {
			location = new Location("VALIDATEPOSITION");
			location.setLatitude(   latLng.latitude  );
			location.setLongitude(  latLng.longitude );
		}
		return location;
	}

	/**
	 * Without a map the zoom stays 0, and the two-argument overload then returns early because the
	 * map is null.
	 */
	public void setCenter( LatLng latLng ) {
		float zoom = 0f;
		if( getMap() != null ) {
			zoom = getMap().getMaxZoomLevel();
		}
		setCenter(latLng, zoom);
	}

	public void setCenter(LatLng latlng, float zoom) {
		if( getMap() == null || latlng == null ) {
			return;
		}
		// Zoom 0 means keep the current zoom and only move the centre.
		if( zoom == 0f ) {
			getMap().moveCamera( CameraUpdateFactory.newLatLng(latlng) );
		} else {
			getMap().moveCamera( CameraUpdateFactory.newLatLngZoom(latlng, zoom) );
		}
	}

	@Override
	public void onPause() {
		if( LOG.isDebugEnabled() ) {
			LOG.debug("onPause-START");
		}
		if( this.updateAddressHandler != null ) {
			// Drops pending geocode messages so no lookup runs while the activity is paused.
			this.updateAddressHandler.removeMessages(ADDRESS_MESSAGE_UPDATE);
		}
		super.onPause();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		this.lastLocation = cameraPosition;
		this.lastChange = System.currentTimeMillis();
		if( LOG.isDebugEnabled() ) { LOG.debug( this.lastLocation.toString() ); }
		// Posts a new delayed message on every change; the handler's time check lets only the
		// latest one geocode.
		this.updateAddressHandler.sendEmptyMessageDelayed( ADDRESS_MESSAGE_UPDATE, getTimeout() );
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Stores the camera position on the shared address object and asks the geocoder to fill in the
	 * street data; on failure the fields keep their previous text.
	 */
	public void updateAddress( CameraPosition cameraPosition ) {
		if( endereco == null ) {
			endereco = new Endereco();
		}
		endereco.setLocation(cameraPosition);
		GeocoderBroker.geocoder(this, this.endereco, new IGeocoderListener() {
			@Override
			public void onLocation(Endereco endereco) {
				setAddress(endereco);
			}

			@Override
			public void onLastKnownLocation(Endereco endereco) {
				setAddress(endereco);
			}

			@Override
			public void onFromLocation(Endereco endereco, List<Address> addresses) {
				setAddress(endereco);
			}

			@Override
			public void onFail(int code, String description) {

			}
		});
	}

	/**
	 * Copies the address into the summary text and each editable field; the address passed in must
	 * not be null.
	 */
	public void setAddress(Endereco endereco) {
		addressTextView.setText( endereco.toString() );
		enderecoEditText.setText( endereco.getEndereco() );
		numeroEditText.setText( endereco.getNumero() );
		bairroEditText.setText( endereco.getBairro() );
		cidadeEditText.setText( endereco.getCidade() );
		cepEditText.setText( endereco.getCep() );
	}

	/**
	 * The result code is always RESULT_OK; success travels in EXTRA_SUCCESS, the address is
	 * attached only on success, and the message is attached even when null.
	 */
	public final void response(boolean success, Endereco endereco, String message) {
		Intent it = new Intent();
		it.putExtra(EXTRA_SUCCESS, success);
		if( success ) {
			it.putExtra(EXTRA_ADDRESS, (Serializable) endereco);
		}
		it.putExtra(EXTRA_ERROR, message);
		this.setResult(RESULT_OK, it);
		finish();
	}
}
