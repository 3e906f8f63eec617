/*
 * Static helpers that read connectivity and settings state through the application context,
 * optionally posting a notification when data is off or airplane mode is on. The
 * ConnectivityManager is fetched once and cached. Both checks consult getAirplaneMode, and when
 * airplane mode is on its notification is shown instead of the disabled-data one.
 */
package br.net.ralredex.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import br.net.ralredex.api.HostApplication;
import br.net.ralredex.api.notification.NotificationController;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class NetworkHelper {

    public static String TAG = NetworkHelper.class.getSimpleName();

    private static final Logger LOG = Logs.of(NetworkHelper.class);

    private static ConnectivityManager connectivityManager;

    public static ConnectivityManager getConnectivityManager() {
        // The service is looked up on the first call and reused afterwards.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) HostApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static boolean isMobileDataEnabled(boolean exibeMensagem) {
        boolean isMobileNetworkEnabled = false;
        boolean isAirplaneMode = false;
        Context context = null;
        try {
            context = HostApplication.getApplication();

            // A missing mobile_data setting defaults to 1, so data counts as enabled unless the
            // setting says otherwise.
            if (Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1) {
                isMobileNetworkEnabled = true;
            }

            isAirplaneMode = getAirplaneMode();
        } catch (Exception e) {
            if(LOG.isDebugEnabled()){
                LOG.debug(String.format("isMobileDataEnabled -> Error: %s", e.toString()));
            }
        }
        if (exibeMensagem) {
            if (isAirplaneMode) {
                NotificationController.showNotificationAirplaneMode(context);
            } else if (!isMobileNetworkEnabled) {
                NotificationController.showNotificationNetworkDataDisable(context);
            }
        }
        // Example: data on and airplane mode off gives true, while airplane mode on gives false
        // whatever the data setting.
        return !isAirplaneMode && isMobileNetworkEnabled;
    }

    public static boolean isNetworkConnected(boolean displayNotification) {
        boolean isConnected = false;
        ConnectivityManager cm = getConnectivityManager();
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // With no active network, the mobile network's info is used, so its state can still be
            // reported and logged.
            if (networkInfo == null) networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                isConnected = networkInfo.isConnected();
                boolean isAirplaneMode = getAirplaneMode();
                if (displayNotification) {
                    if (isAirplaneMode) {
                        NotificationController.showNotificationAirplaneMode(OSEController.getApplicationContext());
                    } else if (networkInfo.isAvailable() && !isConnected && networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        NotificationController.showNotificationNetworkDataDisable(OSEController.getApplicationContext());
                    }
                }
                if(LOG.isDebugEnabled()){
                    LOG.debug(String.format("isNetworkConnected -> Network: %s - isConnected:%s - isAvailable:%s - State:%s - AirplaneMode:%s",networkInfo.getTypeName(), networkInfo.isConnected(), networkInfo.isAvailable(), networkInfo.getState(), isAirplaneMode));
                }
            }
        }
        return isConnected;
    }

    public static boolean getAirplaneMode() {
        boolean isAirplaneMode = false;
        try {
            isAirplaneMode = Settings.System.getInt(HostApplication.getApplication().getContentResolver(),  Settings.System.AIRPLANE_MODE_ON) == 1;
        } catch (Settings.SettingNotFoundException e) {
            isAirplaneMode = false;
        }
        return isAirplaneMode;
    }

    /**
     * Asks the platform to prefer Wi-Fi, when the manager exists.
     */
    public static void setNetworkPreference() {
        ConnectivityManager cm;
        cm = getConnectivityManager();
        if(cm!=null)
            cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The no-argument form always shows notifications.
     */
    public static boolean isNetworkConnected() {
        return isNetworkConnected(true);
    }
}
