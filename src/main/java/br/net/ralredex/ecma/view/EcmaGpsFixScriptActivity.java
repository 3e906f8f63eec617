/*
 * Shows the device location as five rows (type, latitude, longitude, accuracy and fix time) and
 * keeps them updated. init first shows the cached GeoBroker.currentLocation, then starts a
 * GeoBroker request under the key "global_fix". Its location and last-known-location callbacks
 * both call validate, which builds the rows and hands them to bind. bind installs a
 * LocationAdapter and falls back to blank rows when there is no location. onDestroy stops the
 * request by the same key, so the key in init and onDestroy must stay identical.
 */
package br.net.ralredex.ecma.view;

import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.location.GeoLocationListener;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.adapter.LocationAdapter;
import br.net.ralredex.ecma.view.entity.ExtendItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class EcmaGpsFixScriptActivity extends EcmaScriptListActivity {

	private static final Logger LOG = Logs.of(EcmaGpsFixScriptActivity.class);

	private Location locationCurrent;
	private int intervalo = 2000;
	private int distanciaMinima = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the request that init started under "global_fix"; this also runs when init was
		// never called.
		OSEController.getController().getGeoBroker().stop("global_fix");
	}

	public void validate(Location currentLocation) {
		this.locationCurrent = currentLocation;
		List<ExtendItem> items = null;
		if (currentLocation != null) {
			items = new ArrayList<ExtendItem>();
			// Only the provider string "gps" shows as "GPS"; every other provider shows "Antena".
			items.add(new ExtendItem("Tipo", "gps".equals(currentLocation.getProvider()) ? "GPS" : "Antena"));
			items.add(new ExtendItem("Latitude", Double.toString(currentLocation.getLatitude())));
			items.add(new ExtendItem("Longitude", Double.toString(currentLocation.getLongitude())));
			items.add(new ExtendItem("Precis\u00e3o", Float.toString(currentLocation.getAccuracy())));
			// Location.getTime is the fix time in milliseconds since the epoch, formatted here
			// with Utils.FORMATDATE_DATETIME.
			final String formattedDate = Utils.getFormatDateTime(currentLocation.getTime(), Utils.FORMATDATE_DATETIME);
			items.add(new ExtendItem("Data GPS", formattedDate));
		}
		// A null location reaches bind as a null list, and bind then shows the blank rows.
		bind(items);
	}

	public void bind(List<ExtendItem> items) {

		if (LOG.isInfoEnabled()) {
			LOG.info("EcmaGpsFixScriptActivity.bind", "START");
		}
		if (items != null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("EcmaGpsFixScriptActivity.bind", "ATUALIZANDO GPS");
			}
			final LocationAdapter adapter = new LocationAdapter(EcmaGpsFixScriptActivity.this, R.layout.extend_item,
					items);
			setListAdapter(adapter);
		} else {
			// Sem localizacao: exibe os campos vazios
			items = new ArrayList<ExtendItem>();
			items.add(new ExtendItem("Tipo", ""));
			items.add(new ExtendItem("Latitude", ""));
			items.add(new ExtendItem("Longitude", ""));
			items.add(new ExtendItem("Precis\u00e3o", ""));
			items.add(new ExtendItem("Data GPS", ""));
			// The second call receives a non-null list, so the recursion stops after one level and
			// sets the adapter with the five empty rows.
			bind(items);
		}
	}

	public void init() {
		// Fills the list right away from the broker's cached location, or with blank rows if it is
		// null, before any new fix arrives.
		validate(GeoBroker.currentLocation);
		Toast.makeText(OSEController.getApplicationContext(), "Aguarde atualizando GPS!", Toast.LENGTH_SHORT).show();
		// The listener passes intervalo (2000) and distanciaMinima (0) to the broker; each
		// callback that delivers a location goes through validate, so the list is rebuilt on every
		// update.
		OSEController.getController().getGeoBroker().start("global_fix", true, intervalo, distanciaMinima,
				new GeoLocationListener() {

					@Override
					public void onLocation(Location currentLocation) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("GPSFixUI.onLocation", "START");
						}
						validate(currentLocation);
					}

					@Override
					public void onFail(int errorcode, String errorMsg) {
						if (LOG.isErrorEnabled()) {
							LOG.error("GPSFixUI.onFail", String.format("Code: %s - Msg: %s.", errorcode, errorMsg));
						}
						// A failure only logs and shows the message, and the list keeps the rows
						// it already has.
						Toast.makeText(OSEController.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLastKnownLocation(Location lastKnownlocation) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("GPSFixUI.onLastKnownLocation", "START");
						}
						validate(lastKnownlocation);
					}
				});
	}

}
