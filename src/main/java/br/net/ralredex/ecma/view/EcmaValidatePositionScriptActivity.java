/*
 * Checks whether the device lies within a tolerance radius of a target location, for script
 * activities that extend this class. Requests to show, retitle and dismiss the progress dialog are
 * posted as messages to a Handler built in initializerOnCreate, so showDialog and setDialogMessage
 * do nothing before that runs. Showing the dialog triggers updateLocation, which either accepts
 * the cached GeoBroker position at once or starts a "global_fix" request and schedules a timeout.
 * The first result from the cached check, a fix callback or the timeout posts a NOTIFICATION that
 * closes the dialog and calls the success or fault listener.
 */
package br.net.ralredex.ecma.view;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.location.GeoLocationListener;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.entity.DialogMessage;
import br.net.ralredex.ecma.view.interfaces.IFaultLocationListener;
import br.net.ralredex.ecma.view.interfaces.ISuccessLocationListener;

import org.slf4j.Logger;

/**
 * Classe a ser herdada pelos scripts para implementar
 * a validação de posicionamento geografico
 */
public class EcmaValidatePositionScriptActivity extends EcmaScriptActivity {
	/**
	 * Handler message codes; the dialog codes 10, 20 and 30 are written as literals in
	 * handleMessage and onPause, so new codes must not reuse those values.
	 */
	private static final int NOTIFICATION = 4;
	private static final int TIMEOUTFORVALIDATE = 5;
	private static final Logger LOG = Logs.of(EcmaValidatePositionScriptActivity.class);
	public static final String TAG = "EcmaValidatePositionScriptActivity";
	/**
	 * Compared against Location.distanceTo, so it is in meters.
	 */
	private float tolerance = 1000.0f;
	/**
	 * Delay in milliseconds before the timeout message forces a result.
	 */
	private int timeoutForValidate = 30000;
	private IFaultLocationListener faultLocationListener;
	private ISuccessLocationListener successLocationListener;
	private Location locationToValidation;
	/**
	 * Only ever set to true, so each activity instance delivers at most one listener call; later
	 * fixes and timeouts are ignored.
	 */
	private boolean validated = false;
	private Handler updateHandler;
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	/**
	 * Inicializador para os scripts validadores de geoposicionamento
	 * implementados com o OSE
	 */
	@Override
	public void initializerOnCreate(Bundle bundle) {
		// Created without an explicit Looper, so it binds to the thread running
		// initializerOnCreate, and all dialog and listener work happens on that thread.
		updateHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					// fecha o dialogo
					case 20: {
						if (dialog != null) {
							dialog.dismiss();
							// Cleared so a later dismiss or notification does not touch a dialog
							// that is already closed.
							dialog = null;
						}
						onDialogDismiss();
						break;
					}
					// altera a mensagem do dialogo
					case 30: {
						if (dialog != null) {
							DialogMessage dialogMessage = (DialogMessage) msg.obj;
							dialog.setMessage(dialogMessage.message);
						}
						onDialogChangeMessage();
						break;
					}
					// exibe o dialogo e inicia a atualizacao da posicao
					case 10: {
						final DialogMessage dialogMessage = (DialogMessage) msg.obj;
						dialog = new ProgressDialog(EcmaValidatePositionScriptActivity.this);
						dialog.setIcon(dialogMessage.resourceIcon);

						dialog.setTitle(dialogMessage.title);
						dialog.setMessage(dialogMessage.message);

						dialog.setIndeterminate(false);
						dialog.setCancelable(false);
						dialog.show();

						// Location updates start only once the dialog is on screen.
						updateLocation();
						break;
					}
					case NOTIFICATION: {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						// Runs after the dialog is closed, so listeners may open their own UI.
						notification((Location) msg.obj);
						break;
					}
					case TIMEOUTFORVALIDATE: {
						if (LOG.isInfoEnabled()) LOG.info("Fechando validação de local por tempo!");
						// On timeout the cached position is used; if it is null, validateRadius
						// returns false and the fault listener runs.
						if (!validated)
							validate(GeoBroker.currentLocation);
						break;
					}
					}
				} catch (Exception e) {
					// Exceptions such as a bad cast of msg.obj are logged and dropped, so they do
					// not propagate out of handleMessage.
					if (LOG.isErrorEnabled()) LOG.error(e.getMessage(), e);
				}
			}
		};

		this.executeOnCreate(bundle);
	}

	@Override
	public void onPause() {
		if (LOG.isDebugEnabled()) LOG.debug("onPause-START");
		if (updateHandler != null) {
			// A pending timeout or notification removed here is never delivered, so a pause during
			// validation can leave both listeners uncalled.
			updateHandler.removeMessages(20);
			updateHandler.removeMessages(30);
			updateHandler.removeMessages(TIMEOUTFORVALIDATE);
			updateHandler.removeMessages(NOTIFICATION);
		}

		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		if (LOG.isDebugEnabled()) LOG.debug("onDestroy-START");
		// Releases the location request that updateLocation registered under the same key.
		OSEController.getController().getGeoBroker().stop("global_fix");
		super.onDestroy();
	}

	/**
	 * Seta o valor da tolerancia para validacao de posicao do usuario
	 * 
	 * @param tolerance
	 */
	public void setTolerance(float tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Seta o local para validacao
	 * 
	 * @param location
	 */
	public void setLocation(Location location) {
		this.locationToValidation = location;
	}

	/**
	 * Seta a funcao para ser executada se o usuario estiver no ponto
	 * 
	 * @param listener
	 */
	public void setOnSuccessLocation(ISuccessLocationListener listener) {
		this.successLocationListener = listener;
	}

	/**
	 * Seta a funcao para ser executada se o usuario não estiver no ponto
	 * 
	 * @param listener
	 */
	public void setOnFaultLocation(IFaultLocationListener listener) {
		this.faultLocationListener = listener;
	}

	/**
	 * Seta o tempo limite, em milissegundos, para a validacao da posicao
	 * 
	 * @param timeoutForValidate
	 */
	public void setTimeoutForValidate(int timeoutForValidate) {
		this.timeoutForValidate = timeoutForValidate;
	}

	/**
	 * Metodo para atualizacao a localizacao do usuario para validacao
	 */
	public void updateLocation() {
		// If the current position is already inside the radius, it is validated at once (closing
		// the dialog and notifying success once) and no GeoBroker fix is requested.
		if (!validateRadius(GeoBroker.currentLocation)) {
			OSEController.getController().getGeoBroker().start("global_fix", true, 0, 0, new GeoLocationListener() {
				@Override
				public void onLocation(Location location) {
					validate(location);
				}
				@Override
				public void onLastKnownLocation(Location location) {
					if (LOG.isDebugEnabled()) LOG.debug("updateLocation-onLastKnownLocation");
					validate(location);
				}
				@Override
				public void onFail(int errorCode, String message) {
					if (LOG.isDebugEnabled()) LOG.debug(TAG, String.format("updateLocation-onFail(Code: %s - Msg: %s.)", errorCode, message));
					// A failure passes null, which validateRadius treats as outside the radius.
					validate(null);
				}
			});
		} else {
			validate(GeoBroker.currentLocation);
		}
		// Scheduled in both branches; when the cached position already passed, validated is true
		// and the timeout only logs.
		updateHandler.sendEmptyMessageDelayed(TIMEOUTFORVALIDATE, timeoutForValidate);
	}

	public void init() {
		// Showing the dialog is what starts validation, through the what-10 branch of the handler.
		showDialog("Atualizando posição!", getText(R.string.alert_info_loding));
	}

	private void validate(Location location) {
		if (LOG.isDebugEnabled()) LOG.debug("validate-START");
		if (!validated) {
			validated = true;
			// Posting instead of calling notification directly moves listener calls onto the
			// handler's thread, even when validate runs from a location callback.
			Message.obtain(updateHandler, NOTIFICATION, location).sendToTarget();
		}
	}

	private void notification(Location location) {
		if (LOG.isDebugEnabled()) LOG.debug("notification-START");
		if (validateRadius(location)) {
			if (successLocationListener != null)
				successLocationListener.handle();
		} else {
			if (faultLocationListener != null)
				faultLocationListener.handle();
		}
	}

	private boolean validateRadius(Location location) {
		if (location == null)
			return false;
		// With no target set, every check counts as outside, so the fault listener runs.
		if (locationToValidation == null)
			return false;
		// For example, with tolerance 1000, a distance of 800 m is inside and 1200 m is outside; a
		// distance equal to the tolerance counts as inside.
		double distance = this.locationToValidation.distanceTo(location);
		final boolean isCenter = (distance <= tolerance);
		if (LOG.isDebugEnabled()) {
			if (isCenter) {
				LOG.debug(TAG, String.format("validateRadius->Dentro do perimetro. Distancia: %s - Tolerancia: %s."
						,distance, tolerance));
			} else {
				LOG.debug(TAG, String.format("validateRadius->Fora do perimetro. Distancia: %s - Tolerancia: %s"
						,distance,tolerance));
			}
		}
		return isCenter;
	}
	
	@Override
	public void showDialog(CharSequence title, CharSequence message) {
		showDialog(title, message, R.drawable.info);
	}

	@Override
	public void showDialog(CharSequence title, CharSequence message, int resourceIcon) {
		if (LOG.isInfoEnabled()) LOG.info(message.toString(), "showDialog");
		// Calls made before initializerOnCreate are dropped silently because there is no handler
		// yet.
		if (updateHandler == null) return;
		Message.obtain(updateHandler, 10, new DialogMessage(title, message, resourceIcon)).sendToTarget();
	}
	
	@Override
	public void setDialogMessage(CharSequence message) {
		if (LOG.isInfoEnabled()) LOG.info(message.toString(), "setDialogMessage");
		if (updateHandler == null) return;
		Message.obtain(updateHandler, 30, new DialogMessage(message)).sendToTarget();
	}
}
