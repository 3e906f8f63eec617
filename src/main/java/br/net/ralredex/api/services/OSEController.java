/*
 * Keeps a single lazily created controller bound to the static applicationContext, which must be
 * assigned before getController is first called and must implement both IOSEApi and
 * IEmmApplication. On creation, configurar checks whether the build changed, builds the Server
 * URL, reloads Server, Identificacao and Configuracao, then propagarConfiguracao copies the
 * Configuracao values into the public fields and calls back oseApi.configurar. Other classes read
 * those fields and use the lazily built GeoBroker, NotificationManager and AsyncCommunication held
 * here. startScheduler separately enqueues the periodic OSEWorkManager2 job through WorkManager.
 */
package br.net.ralredex.api.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Server;
import br.net.ralredex.api.comm.AsyncCommunication;
import br.net.ralredex.api.configuration.Configuracao;
import br.net.ralredex.api.db.DBSettings;
import br.net.ralredex.api.interfaces.IEmmApplication;
import br.net.ralredex.api.interfaces.IOSEApi;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.logging.Logcat;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.NetworkHelper;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class OSEController {

	private static final Logger LOG = Logs.of(OSEController.class);

	/**
	 * Kept as a string because startScheduler reads it as the fallback of a string preference and
	 * then parses it; the value is in milliseconds, so 300000 is five minutes.
	 */
	private static final String INTERVALO_DEFAULT = "300000";

	public static String TAG = "OSEController";

	/**
	 * Read by getController, getGeoBroker, getNotificationManager and getMetaData, so it has to be
	 * set before any of them runs.
	 */
	public static Context applicationContext;

	public static String ACTION_LAUNCH_MENU = "br.net.ralredex.launch.MENU";

	public static String ACTION_EMM_LOGIN = "br.net.ralredex.emm.LOGIN";

	public static Long LAUNCH_MENU_ACTIVE = 0L;

	/**
	 * Singleton cache; getController fills it on first use and never clears it.
	 */
	public static OSEController controller = null;

	/**
	 * Static, so it is shared by every controller instance and filled once by
	 * getNotificationManager.
	 */
	public static NotificationManager notificationManager = null;

	public IOSEApi oseApi;

	public IEmmApplication emmApi;

	public long ultimaSincronizacao;

	public Hashtable<String, Object> states = new Hashtable<String, Object>();

	/**
	 * Starts at LAUNCH_MENU_ACTIVE (0) and is replaced by the AplicativoHome setting in
	 * atualizarVariaveis.
	 */
	public long aplicativoHome = LAUNCH_MENU_ACTIVE;

	public GeoBroker geoBroker = null;

	public Runtime runTime = null;

	public long totalMemory = 0;

	/**
	 * Default of 1024 * 1024 = 1,048,576, kept when Configuracao has no TamanhoParaFoto value.
	 */
	public int tamanhoParaFoto = 1024 * 1024;

	public boolean confirmarFoto = true;

	public int actionImageCapture = 0;

	public int lastActionImageCapture = 0;

	public int qualidadeFoto = 30;

	/**
	 * Default 7; atualizarVariaveis raises it to 255 whenever oseApi reports a debug build.
	 */
	public int logLevel = 7;

	public String logFilter = null;

	public int tamanhoFilaDeLog = 15;

	public boolean isEmulador = false;

	public boolean isProviderGpsEnabled = false;

	public boolean isProviderNetworkEnabled = false;

	public boolean enviarLogcat = false;

	/**
	 * Derived in atualizarVariaveis as tempoEnvioGPS > 0, so a send interval of 0 turns it off.
	 */
	public boolean isGPS = true;

	public int tempoEsperaGPS = 300000;

	public int tempoEnvioGPS = 300000;

	public int distanciaMinimaGps = 50;

	public int tempoEsperaWakeLook = 30000;

	/**
	 * Bit flags combined with OR; a ControleTelas setting replaces the whole mask rather than
	 * adding to it.
	 */
	public int controleTelas = Constantes.CONTROLE_TELA_LISTAR_ORDEM_SERVICO | Constantes.CONTROLE_TELA_LISTAR_AUTONOMOS | Constantes.CONTROLE_TELA_SINCRONIZAR | Constantes.CONTROLE_TELA_STATUS | Constantes.CONTROLE_TELA_TROCAR_USUARIO | Constantes.CONTROLE_TELA_SAIR;

	public boolean emPausa = true;

	public boolean enviarlog = true;

	public String inconformidade = null;

	public long tempoEsperaGpsFoto = 30000;

	public boolean bloquearFotoSemGps = false;

	private AsyncCommunication asyncCommunication = null;

	private boolean isAppReplace = false;

	/**
	 * Plain casts: a null context leaves both fields null, while a context lacking either
	 * interface throws ClassCastException.
	 */
	public OSEController(Context context) {
		this.oseApi = (IOSEApi) context;
		this.emmApi = (IEmmApplication) context;
	}

	/**
	 * True for any non-null inconformidade value.
	 */
	public boolean isInconformidade() {
		return this.inconformidade != null;
	}

	/**
	 * A DBSettings store opened with the current build string that has no first record (id -1)
	 * marks a new build. The store is then reset and the build bytes are written, so the next
	 * start on the same build finds the record and skips the reset. It reads getController, which
	 * works here only because getController assigns controller before calling configurar.
	 */
	private static void verificarTrocaDeVersao(Context context) {
		if (OSEController.getController().oseApi != null) {
			String currentBuild = OSEController.getController().oseApi.getBuild();
			DBSettings dbSettings = new DBSettings(currentBuild);
			boolean isNovaVersao = dbSettings.getFirstRecordId() == -1;
			dbSettings.close();

			if (isNovaVersao) {
				DBSettings.resetRms();
				dbSettings = new DBSettings(currentBuild);
				dbSettings.addRecord(currentBuild.getBytes());
				dbSettings.close();
			}
		}
	}

	/**
	 * serviceActivityManager is the system service name handed to getSystemService, normally
	 * Context.ACTIVITY_SERVICE. Integer.MAX_VALUE asks for every running service, and the match is
	 * an exact comparison of the class name.
	 */
	public static boolean isRunning(Context context, String serviceActivityManager, String serviceClassName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(serviceActivityManager);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(serviceClassName)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("isRunning: true");
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * controller is assigned before configurar runs because configurar reaches getController again
	 * through verificarTrocaDeVersao and propagarConfiguracao; without this order each call would
	 * build another controller. A null oseApi is restored from applicationContext on every call.
	 */
	public static OSEController getController() {
		if (controller == null) {
			controller = new OSEController(applicationContext);
			controller.configurar(applicationContext);
			controller.setAppReplace(ControllerPreferences.getInstance().getAppReplace());
		}
		if (controller.oseApi == null) {
			controller.oseApi = (IOSEApi) applicationContext;
		}
		return controller;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static boolean isConnected() {
		return Identificacao.isConnected();
	}

	/**
	 * Returns null when the lookup throws, including when the package has no meta-data bundle; the
	 * exception is logged, not rethrown.
	 */
	public static String getMetaData(String name) {
		Context c = getApplicationContext();
		String value = null;
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			value = aBundle.getString(name);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
		return value;
	}

	public void configurar(Context context) {
		// Set first because verificarTrocaDeVersao and the Server calls below read oseApi.
		oseApi = (IOSEApi) context;

		verificarTrocaDeVersao(context);

		Server.urlBase = oseApi.obterUrlBase();
		Server.servicoTerminalOperacao = oseApi.obterServicoTerminalOperacao();

		// Plain concatenation with no separator added, so the two parts must already fit together.
		Server.url = Server.urlBase + Server.servicoTerminalOperacao;

		// Saving Server happens before carregarConfiguracao reloads Server, Identificacao and
		// Configuracao, and propagarConfiguracao then copies the loaded values into the fields.
		Server.salvarConfiguracao(context);

		this.carregarConfiguracao();

		this.propagarConfiguracao(context);

		if (this.enviarLogcat) {
			if (LOG.isInfoEnabled()) {
				LOG.info("Enviado logcat!");
			}
			Logcat.enviarLogcat();
		}
	}

	/**
	 * Most fields pass their current value as the default, so a missing key leaves them unchanged.
	 * confirmarFoto and bloquearFotoSemGps instead fall back to fixed true and false on every
	 * call, and runTime is refreshed each time.
	 */
	public void atualizarVariaveis() {

		this.runTime = Runtime.getRuntime();
		this.tamanhoParaFoto = Configuracao.getInt(Configuracao.TamanhoParaFoto, this.tamanhoParaFoto);
		this.confirmarFoto = Configuracao.getBool(Configuracao.MostrarConfirmacaoDeFoto, true);
		this.actionImageCapture = Configuracao.getInt(Configuracao.ActionImageCapture, this.actionImageCapture);
		this.qualidadeFoto = Configuracao.getInt(Configuracao.QualidadeFoto, this.qualidadeFoto);

		this.bloquearFotoSemGps = Configuracao.getBool(Configuracao.BloquearFotoSemGps, false);
		this.tempoEsperaGpsFoto = Configuracao.getLong(Configuracao.TempoEsperaGpsFoto, this.tempoEsperaGpsFoto);

		this.logLevel = Configuracao.getInt(Configuracao.LogNivel, this.logLevel);
		this.logFilter = Configuracao.getString(Configuracao.LogFiltro, this.logFilter);
		this.tamanhoFilaDeLog = Configuracao.getInt(Configuracao.LogTamanhoFila, this.tamanhoFilaDeLog);

		this.enviarLogcat = Configuracao.getBool(Configuracao.EnviarLogcat, this.enviarLogcat);

		this.tempoEsperaGPS = Configuracao.getInt(Configuracao.TempoEsperaGPS, this.tempoEsperaGPS);
		this.tempoEnvioGPS = Configuracao.getInt(Configuracao.TempoEnvioGPS, this.tempoEnvioGPS);

		this.controleTelas = Configuracao.getInt(Configuracao.ControleTelas, this.controleTelas);
		this.tempoEsperaWakeLook = Configuracao.getInt(Configuracao.TempoEsperaWakeLook, tempoEsperaWakeLook);
		this.aplicativoHome = Configuracao.getLong(Configuracao.AplicativoHome, aplicativoHome);
		this.isGPS = this.tempoEnvioGPS > 0;
		// A debug build overrides any configured level, so logLevel becomes 255 even if LogNivel
		// says 3.
		if ((this.oseApi != null) && (this.oseApi.getIsDebugBuild())) {
			this.logLevel = 255;
		}

	}

	/**
	 * Persists Server, Identificacao and Configuracao. With propagar true it also reruns
	 * atualizarVariaveis and oseApi.configurar so the fields match what was saved.
	 */
	public void salvarConfiguracao(Context context, boolean propagar) {
		Server.salvarConfiguracao(context);
		Identificacao.salvarConfiguracao(context);
		Configuracao.salvarConfiguracao(context);
		if (propagar) {
			this.propagarConfiguracao(context);
		}
	}

	/**
	 * The stream is read in a fixed order: Identificacao, Configuracao, then DefinicaoProcesso. A
	 * failure midway leaves the earlier sections applied and is only logged. Nothing is
	 * propagated, so callers call propagarConfiguracao themselves.
	 */
	public void carregarConfiguracao(DataInputStream dataInputStream) {
		try {
			Identificacao.configureFromStream(dataInputStream);
			Configuracao.configureFromStream(dataInputStream);
			DefinicaoProcesso.configureFromStream(dataInputStream);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
	}

	public void propagarConfiguracao(Context context) {
		this.atualizarVariaveis();
		// Goes through the singleton rather than this, so the callback always reaches the
		// singleton's oseApi.
		if (getController().oseApi != null) {
			Logs.configure(getController().oseApi.getIsDebugBuild());
			getController().oseApi.configurar();
		}
	}

	private void carregarConfiguracao() {
		Server.carregarConfiguracao();
		Identificacao.carregarConfiguracao();
		Configuracao.carregarConfiguracao();
	}

	public void salvarConfiguracao(Context context) {
		this.salvarConfiguracao(context, true);
	}

	public ConnectivityManager getConnectivityManager() {
		return NetworkHelper.getConnectivityManager();
	}

	public void setNetworkPreference() {
		NetworkHelper.setNetworkPreference();
	}

	public boolean isNetworkConnected() {
		return NetworkHelper.isNetworkConnected(true);
	}

	public boolean isMobileDataEnabled(boolean checkMobileNetworkType) {
		return NetworkHelper.isMobileDataEnabled(checkMobileNetworkType);
	}

	public boolean isNetworkConnected(boolean checkData) {
		return NetworkHelper.isNetworkConnected(checkData);
	}

	public boolean getAirplaneMode() {
		return NetworkHelper.getAirplaneMode();
	}

	public GeoBroker getGeoBroker() {
		if (this.geoBroker == null) {
			this.geoBroker = new GeoBroker(applicationContext);
		}
		return this.geoBroker;
	}

	public NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	public void refreshController() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("refreshController-START");
		}
	}

	/**
	 * configure runs once, when the object is created, but init runs again whenever its thread
	 * field is null, so a stopped communication thread is restarted on the next call.
	 */
	public AsyncCommunication getAsyncCommunication() {
		if (this.asyncCommunication == null) {
			this.asyncCommunication = new AsyncCommunication(getApplicationContext());
			this.asyncCommunication.configure();
		}
		if (this.asyncCommunication.thread == null) {
			this.asyncCommunication.init();
		}
		return this.asyncCommunication;
	}

	public boolean isAppReplace() {

		if (LOG.isDebugEnabled()) {
			LOG.debug(isAppReplace ? "isAppReplace(true);" : "isAppReplace(false);");
		}
		return this.isAppReplace;
	}

	public void setAppReplace(boolean isAppReplace) {
		this.isAppReplace = isAppReplace;
	}


	/**
	 * Preference values below WorkManager's minimums are raised to them: a 15-minute interval
	 * (900000 ms) and a 5-minute flex (300000 ms). With the default "300000", time becomes 900000
	 * and flexTime stays 300000. A non-numeric preference makes parseLong throw, and that is not
	 * caught here.
	 */
	public static void startScheduler(Context context) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("startScheduler"));
		}

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		long time = Long.parseLong(sharedPref.getString(ControllerPreferences.SERVICE_INTERVALO, INTERVALO_DEFAULT));
		// Copied before time is clamped, so the flex follows the configured value and not the
		// raised interval.
		long flexTime = time;
		if (time < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
			time = PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS;
		}
		if (flexTime < PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS) {
			flexTime = PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("startScheduler-(time: %d)-(flex time: %d)", time, flexTime));
		}


		// The job runs only while some network connection is available.
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		PeriodicWorkRequest workRequest =
				new PeriodicWorkRequest.Builder(OSEWorkManager2.class, time, TimeUnit.MILLISECONDS, flexTime, TimeUnit.MILLISECONDS).setConstraints(constraints).build();
		// Jobs under the OSEWorkManager tag are cancelled before the unique periodic work is
		// enqueued.
		WorkManager.getInstance(context).cancelAllWorkByTag("br.net.ralredex.api.services.OSEWorkManager");
		// KEEP leaves any periodic work already enqueued under TAG in place, so a changed interval
		// does not take effect while that work exists.
		WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.KEEP, workRequest);

	}
}
