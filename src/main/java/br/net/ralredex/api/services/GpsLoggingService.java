/*
 * Foreground service that, on each start command, asks the shared GeoBroker for a location under
 * the tag gps_logging, sends any fix or last known location on, and then arms an exact wake-up
 * alarm aimed at AlarmGpsReceiver for after the interval. The interval comes in the INTERVAL
 * extra, in milliseconds, with a default of 10000. Both onCreate and onStartCommand keep an
 * ongoing notification up through prepararForeground. The service listens on the default EventBus,
 * and a RequestStartStop event with start false cancels the alarm, stops the broker, removes the
 * notification and stops the service. Clients that bind reach the instance through
 * GpsLoggingBinder.
 */
package br.net.ralredex.api.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import br.net.ralredex.api.R;
import br.net.ralredex.api.events.CommandEvents;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.location.GeoLocationListener;
import br.net.ralredex.api.receivers.AlarmGpsReceiver;
import br.net.ralredex.api.slf4j.Logs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;

public class GpsLoggingService extends Service {

    /**
     * The channel is created once under this ID on Android O and later and reused after that, so
     * the value must stay the same.
     */
    public static final String FOREGROUND_CHANNEL_ID = "OSE_GPS_LOGGING_SERVICE_ID";

    private static final Logger LOG = Logs.of(GpsLoggingService.class);

    /**
     * Static and assigned in onCreate; prepararForeground reads it on Android O and later, so it
     * must be set before that method runs.
     */
    private static NotificationManager notificationManager;

    /**
     * startForeground and removeNotification both use this ID, so the cancel hits the notification
     * the service posted.
     */
    static int ONGOING_NOTIFICATION_ID = 58;

    private NotificationCompat.Builder notificationBuilder;

    /**
     * In milliseconds; it serves as both the alarm delay and the GeoBroker interval, and each
     * start command may replace it from the INTERVAL extra.
     */
    private int intervaloAlarm = 10000;

    private int distanciaMinima = 50;

    private final IBinder binder = new GpsLoggingBinder();

    /**
     * On Android O and later a service started this way must call startForeground soon after,
     * which prepararForeground does; any failure to start, such as a start restriction, is only
     * logged.
     */
    public static void startService(Context context, int interval) {
        try {
            Intent intent = new Intent(context, GpsLoggingService.class);
            intent.putExtra("INTERVAL", interval);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.info("onCreate");

        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // If this throws, the service goes on without foreground status and onStartCommand
            // tries again.
            prepararForeground(getApplication());

        } catch (Exception e) {
            LOG.error("Could not start GPSLoggingService in foreground. ", e);
        }

        // onEvent can get RequestStartStop only after this registration, and onDestroy undoes it.
        registerEventBus();
    }

    private void registerEventBus() {

        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {

        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            /* this may crash if registration did not go through. just be safe */
        }
    }

    private void starting() {

        // Each start command repeats both steps, and the alarm setup cancels the previous alarm
        // first, so alarms replace one another and do not pile up.
        updateLocation();
        registrarAlarmeParaAcordar(intervaloAlarm);
    }

    private void stopping() {

        // Cancelling the alarm first keeps a pending wake-up from firing after the service has
        // stopped.
        cancelarAlarme();
        OSEController.getController().getGeoBroker().stop("gps_logging");
        stopForeground(true);
        removeNotification();
        stopSelf();
    }

    @Override
    public void onDestroy() {

        if (LOG.isDebugEnabled()) {
            LOG.debug("onDestroy");
        }

        unregisterEventBus();
    }

    @Subscribe
    public void onEvent(CommandEvents.RequestStartStop event) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("onEvent");
        }

        // A start request does nothing here; only start false has an effect, since starting is
        // driven by onStartCommand.
        final boolean shouldStart = event.start;
        if (!shouldStart) {
            stopping();
        }
    }

    private void registrarAlarmeParaAcordar(int intervalo) {

        try {
            AlarmManager am = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(this, AlarmGpsReceiver.class);
            intent.putExtra("INTERVAL", intervalo);
            // Request code 0 and an intent for the same receiver class make this PendingIntent
            // match the one in cancelarAlarme, since matching ignores extras; FLAG_UPDATE_CURRENT
            // swaps in the new INTERVAL extra.
            PendingIntent pi = PendingIntent.getBroadcast(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Clears any earlier alarm for the same PendingIntent so only one stays pending.
            am.cancel(pi);

            // a partir do Android M, usar AlarmManager.setExactAndAllowWhileIdle
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device;
                // with an interval of 10000 the alarm fires 10 seconds from now, even in Doze.
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalo, pi);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalo, pi);
            }

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    private void cancelarAlarme() {

        Intent intent = new Intent(this, AlarmGpsReceiver.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The context used here does not affect matching, so this cancels the alarm registered
        // with the application context.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    private void updateLocation() {

        // Every callback, whether a fix, a failure or a last known location, ends with stopGms for
        // the gps_logging tag; a location is sent with a minimum shipping time of 0.
        OSEController.getController().getGeoBroker().start("gps_logging", true, this.intervaloAlarm, distanciaMinima,
                new GeoLocationListener() {

                    @Override
                    public void onLocation(Location location) {

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("onLocation-Gerando envio de GPS");
                        }

                        GeoBroker.enviarGpsWithMinimuShippingTime(location, 0L);
                        OSEController.getController().getGeoBroker().stopGms("gps_logging");
                    }

                    @Override
                    public void onFail(int errorCode, String msgError) {

                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("onFail-Code: %s - Msg: %s.", errorCode, msgError));
                        }

                        OSEController.getController().getGeoBroker().stopGms("gps_logging");
                    }

                    @Override
                    public void onLastKnownLocation(Location location) {

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("onLastKnownLocation");
                        }

                        GeoBroker.enviarGpsWithMinimuShippingTime(location, 0L);
                        OSEController.getController().getGeoBroker().stopGms("gps_logging");
                    }
                });
    }


    private void removeNotification() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ONGOING_NOTIFICATION_ID);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        LOG.info("onStartCommand");
        prepararForeground(getApplication());
        // the intent is null when the system restarts a sticky service
        if (intent != null) {
            // A missing extra keeps the current value.
            intervaloAlarm = intent.getIntExtra("INTERVAL", intervaloAlarm);
        }
        starting();

        return super.onStartCommand(intent, flags, startId);
    }

    public void prepararForeground(Context context) {

        CharSequence text = context.getResources().getText(R.string.app_name);

        CharSequence title = context.getResources().getText(R.string.app_name);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID, title,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(false);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,  new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);

        Notification notification = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, FOREGROUND_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_ose)
                    .setContentIntent(pendingIntent)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_ose)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        // Called from both onCreate and onStartCommand; repeating startForeground with the same ID
        // updates the existing notification instead of adding another.
        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }

    /**
     * Returned from onBind so a client in the same process can get the running service instance.
     */
    public class GpsLoggingBinder extends Binder {

        public GpsLoggingService getService() {

            return GpsLoggingService.this;
        }
    }
}
