package br.net.ralredex.api.location;

import android.location.Location;

/**
 * Retorno de uma requisição nomeada de GeoBroker.start.
 */
public interface GeoLocationListener {

	void onLocation(Location location);

	void onLastKnownLocation(Location location);

	void onFail(int code, String message);
}
