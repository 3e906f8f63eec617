/*
 * Turns a Location passed in an intent into readable address text and sends it back through a
 * ResultReceiver that comes in the same intent. The handler checks the receiver first, then the
 * location, then asks the Geocoder for one address. Once a receiver is present, every path ends in
 * deliverResultToReceiver: code 0 with the joined address lines on success, or code 1 with a
 * localized error message.
 */
package br.net.ralredex.api.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.R;
import br.net.ralredex.api.slf4j.Logs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

public class GeocoderAddressIntentService extends IntentService {
    private static final String TAG = "GeocoderAddress";

    private static final Logger LOG = Logs.of(GeocoderAddressIntentService.class);

    private ResultReceiver mReceiver;

    public GeocoderAddressIntentService() {
        super("GeocoderAddress");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in a field so deliverResultToReceiver can reach it; every delivery needs it, so it
        // is checked first, and with no receiver the intent is dropped.
        mReceiver = intent.getParcelableExtra(Constantes.RECEIVER);

        if (mReceiver == null) {
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                Constantes.LOCATION_DATA_EXTRA);

        // Stays empty unless a geocoder exception sets it, which lets the empty-result branch tell
        // a service or argument error apart from a plain lack of matches.
        String errorMessage = "";

        if (location == null) {
            errorMessage = getString(R.string.no_location_data_provided);
            LOG.info(TAG, errorMessage);
            deliverResultToReceiver(1, errorMessage);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;


        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Only a single address is requested.
                    1);
        } catch (IOException ioException) {
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude(), illegalArgumentException);
        }

        // A null list means getFromLocation threw, and an empty list means no match; only the
        // second case picks the no-address message.
        if (addresses == null || addresses.size() == 0) {
            if(errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e(TAG, errorMessage);
            }

            deliverResultToReceiver(1, errorMessage);

        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i(TAG, getString(R.string.address_found));
            deliverResultToReceiver(0,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressFragments));
        }
    }

    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(Constantes.RESULT_DATA_KEY, message);
        mReceiver.send(resultCode, bundle);
    }
}
