/*
 * Runs as a foreground service that wakes the device on a repeating alarm and does its work each
 * time it is started. onCreate reads the alarm interval from default preferences and copies GPS
 * and wake-lock timings from OSEController. It then creates the notification channel on API 26+
 * and registers the repeating AlarmReceiver broadcast. Each onStartCommand takes a wake lock,
 * posts the foreground notification and runs OSEWorkConsumer; onDestroy releases the wake lock.
 * Local clients bind through OSEServiceBinder to get the instance directly.
 */
package br.net.ralredex.api.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;

import br.net.ralredex.api.R;
import br.net.ralredex.api.comm.AsyncCommunication;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class OSEService extends OSEWakefulService {

	public static final String TAG = "OSEService";
	public static final String OSE_SERVICE_NAME_ACTION = "br.net.ralredex.SERVICESTART";
	public static final String OSE_SERVICE_NAME = "br.net.ralredex.api.services.OSEService";
	private static final String INTERVALO_DEFAULT = "300000";

	private static final Logger LOG = Logs.of(OSEService.class);

	// Unique Identication Number for the Notification.
	static int ONGOING_NOTIFICATION_ID = 57;
	/**
	 * Static and assigned in onCreate before channel creation uses it.
	 */
	private static NotificationManager notificationManager;
	public static final String FOREGROUND_CHANNEL_ID = "OSE_SERVICE_ID";
	private final IBinder oseServiceBinder = new OSEServiceBinder();
	public OSEService service;
	/**
	 * Five minutes in milliseconds until onCreate replaces it with the SERVICE_INTERVALO
	 * preference; used as the alarm repeat interval.
	 */
	private int intervaloAlarm = 5 * 60 * 1000;
	/**
	 * This and the next two fields are overwritten in onCreate with the controller's
	 * tempoEnvioGPS, distanciaMinimaGps and tempoEsperaWakeLook.
	 */
	private int intervaloEnvioGps = 5 * 60 * 1000;
	private int distanciaMinima = 50;
	private int tempoEsperaWakeLook = 30000;

	/**
	 * From API 26 on, a service started with startForegroundService must call startForeground
	 * soon; onStartCommand does that through prepararForeground. A start refused by the system is
	 * logged, not thrown.
	 */
	public static void startService(Context context) {
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				context.startForegroundService(new Intent(context, OSEService.class));
			} else {
				context.startService(new Intent(context.getApplicationContext(), OSEService.class));
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

	}

	public static void stopService(Context context) {
		try {
			Intent oseServiceIntent = new Intent(context, OSEService.class);
			context.stopService(oseServiceIntent);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("onCreate-START");
			}
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// parseInt throws on a non-numeric preference. The catch below then also skips channel
			// creation and the alarm registration.
			intervaloAlarm = Integer.parseInt(sharedPref.getString(ControllerPreferences.SERVICE_INTERVALO, INTERVALO_DEFAULT));
			intervaloEnvioGps = OSEController.getController().tempoEnvioGPS;
			distanciaMinima = OSEController.getController().distanciaMinimaGps;
			tempoEsperaWakeLook = OSEController.getController().tempoEsperaWakeLook;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// The channel is created only if missing, so an existing channel keeps its current
				// settings.
				if (notificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
					CharSequence channelName = getApplication().getResources().getText(R.string.app_name);
					NotificationChannel channel = NotificationChannelHelper.createChannel(FOREGROUND_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
					channel.enableVibration(false);
					notificationManager.createNotificationChannel(channel);
				}
			}
			registrarAlarmeParaAcordar();

		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
	}

	/**
	 * Cancelling the same PendingIntent (request code 0, same receiver) first leaves exactly one
	 * repeating alarm. The first alarm fires immediately, then every intervaloAlarm ms, waking the
	 * device; FLAG_IMMUTABLE is required for PendingIntents on API 31+.
	 */
	private void registrarAlarmeParaAcordar() {
		try {
			AlarmManager am = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);

			Class<?> alarmReceiver = br.net.ralredex.api.receivers.AlarmReceiver.class;
			Intent alarmIntent = new Intent(getApplication(), alarmReceiver);
			PendingIntent pi = PendingIntent.getBroadcast(getApplication(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.cancel(pi);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), intervaloAlarm, pi);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (LOG.isDebugEnabled()) {
			LOG.debug("onDestroy-START");
		}
		try {

			// Releases the wake lock taken in onStartCommand.
			liberarWakeLock();

		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
	}

	/**
	 * Title and text are both the app name. Tapping the notification opens the location settings
	 * screen. Below API 26 the builder takes no channel.
	 */
	public void prepararForeground(Context context) {
		CharSequence appName = context.getResources().getText(R.string.app_name);
		CharSequence bodyNotification = context.getResources().getText(R.string.app_name);
		Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			Notification.Builder builder = NotificationChannelHelper.createBuilder(context, FOREGROUND_CHANNEL_ID)
				.setContentTitle(appName)
				.setContentText(bodyNotification)
				.setSmallIcon(R.drawable.ic_ose)
				.setContentIntent(pendingIntent)
				.setCategory(Notification.CATEGORY_SERVICE);


			notification = builder.build();

		} else {
			Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(appName)
				.setContentText(bodyNotification)
				.setSmallIcon(R.drawable.ic_ose)
				.setContentIntent(pendingIntent);

			notification = builder.build();
		}
		// The fixed ID 57 means repeated starts update one notification instead of adding more.
		startForeground(ONGOING_NOTIFICATION_ID, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onStartCommand-START");
		}
		try {
			obterWakeLock(getApplication());
			prepararForeground(getApplication());
			OSEWorkConsumer consumer = new OSEWorkConsumer(getApplication());
			consumer.doWork();
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

		return START_STICKY;
	}

	@Override
	protected void finalize() throws Throwable {
		if (LOG.isDebugEnabled()) {
			LOG.debug("finalize-START");
		}

		// Stops the GeoBroker entry named "global_recursivo" when the object is collected; this
		// runs getController and so may create the controller.
		OSEController.getController().getGeoBroker().stop("global_recursivo");

		super.finalize();
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onBin-START");
		}
		return this.oseServiceBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onUnbind-START");
		}
		// Returning true makes the system call onRebind for later binds instead of onBind.
		return true;
	}

	public static void schedule(Context context) {

	}

	/**
	 * Returns null if getting the controller or its AsyncCommunication throws.
	 */
	public AsyncCommunication getAsyncCommunication() {
		AsyncCommunication asyncCommunication = null;
		try {
			asyncCommunication = OSEController.getController().getAsyncCommunication();
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
		return asyncCommunication;
	}

	/**
	 * Hands the running instance straight to clients that bind in the same process.
	 */
	public class OSEServiceBinder extends Binder {
		public OSEService getService() {
			return OSEService.this;
		}
	}
}
