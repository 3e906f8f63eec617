/*
 * Routes the app entry between splash, login, home menu, notification and finish through an int
 * state. onCreate picks the first state from the launching intent, and initialize dispatches on
 * it. Steps that open another screen set AWAITING_ACTIVITY_RESULT and use a state constant as the
 * request code. onActivityResult turns a successful result into the next state and runs initialize
 * again. onRestart, onActivityResult and onResume share the initialized flag, so each return to
 * the screen runs initialize once.
 */
package br.net.ralredex.ecma.view;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.app.LoginActivity;
import br.net.ralredex.ecma.view.app.RequestPermissionActivity;
import br.net.ralredex.ecma.view.app.SplashActivity;

import org.slf4j.Logger;

public class EcmaHostActivity extends Activity implements ComponentCallbacks2 {

	private static final String TAG = "EcmaHostActivity";
	private static final Logger LOG = Logs.of(EcmaHostActivity.class);

	/**
	 * LOGIN_REQUEST and LOGIN_OK are also request codes, so a RESULT_OK from splash leads to
	 * loginRequest and one from login leads to loginOk.
	 */
	public static final int SPLASH = 0;
	public static final int LOGIN_REQUEST = 1;
	public static final int LOGIN_CHECKED = 2;
	public static final int LICENCA = 3;
	public static final int HOME = 5;
	public static final int NOTIFICATION = 6;
	public static final int LOGIN_OK = 8;
	public static final int CHANGE_USER = 16;
	public static final int AWAITING_ACTIVITY_RESULT = 17;
	public static final int FINISH = 18;

	private int state = SPLASH;
	// Set when onRestart or onActivityResult already ran initialize, so the onResume that follows
	// does not run it (and open the menu) a second time.
	private boolean initialized = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// The checks run in order and each can override the one before. Example: with a HOME
		// action and no extras, the state goes SPLASH, then HOME, stays HOME, and the notification
		// check is skipped.
		setState(intent.getBooleanExtra("SPLASH", true) ? SPLASH : HOME);
		setState(intent.getAction().equalsIgnoreCase("br.net.ralredex.ecma.HOME") ? HOME : getState());
		setState(intent.getBooleanExtra("CHANGE_USER", false) ? CHANGE_USER : getState());
		if (getState() != HOME) {
			// A state of SPLASH or CHANGE_USER can still become NOTIFICATION here, but HOME
			// cannot.
			if (OSEController.getController().oseApi.getNotificationURI().equalsIgnoreCase(intent.getAction())) {
				setState(NOTIFICATION);
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The request code becomes the new state. Result codes other than OK or CANCELED leave
			// the state at AWAITING_ACTIVITY_RESULT.
			setState(requestCode);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			setState(FINISH);
		}
		initialize();
		initialized = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (LOG.isInfoEnabled()) {
			LOG.info("onStart - START");
		}
	}

	public void splash() {
		setState(AWAITING_ACTIVITY_RESULT);
		Intent intent = new Intent(EcmaHostActivity.this, SplashActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST);
	}

	public void changeUser() {
		setState(AWAITING_ACTIVITY_RESULT);
		Intent intent = new Intent(EcmaHostActivity.this, LoginActivity.class);
		startActivityForResult(intent, LOGIN_OK);
	}

	public void home() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean forcarAutenticacao = sharedPreferences.getBoolean("identificacao_forcar_autenticacao", false);
		// The menu opens directly only when forced authentication is off and Identificacao.sessao
		// is 0 or more; otherwise login runs and returns with LOGIN_OK.
		if (((!forcarAutenticacao) && (Identificacao.sessao >= 0))) {
			OSEController.getController().oseApi.showMenu();
		} else {
			setState(AWAITING_ACTIVITY_RESULT);
			Intent intent = new Intent(EcmaHostActivity.this, LoginActivity.class);
			startActivityForResult(intent, LOGIN_OK);
		}
	}

	public void loginRequest() {
		home();
	}

	public void loginOk() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Iniciando menu");
		}
		OSEController.getController().oseApi.showMenu();
	}

	public void notification() {
		OSEController.getController().oseApi.setShowNotification(true);
	}

	public void initialize() {
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("initialize - STATE %s", getState()));
		}
		// States without a case, such as AWAITING_ACTIVITY_RESULT and LICENCA, make initialize do
		// nothing.
		switch (getState()) {
		case SPLASH:
			splash();
			break;
		case LOGIN_REQUEST:
			loginRequest();
			break;
		case LOGIN_OK:
			loginOk();
			break;
		case CHANGE_USER:
			changeUser();
			break;
		case HOME:
			home();
			break;
		case NOTIFICATION:
			notification();
			break;
		case FINISH: {
			finish();
		}
			break;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (LOG.isInfoEnabled()) {
			LOG.info("onRestart - START");
		}
		initialize();
		initialized = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (LOG.isInfoEnabled()) {
			LOG.info("onResume - START");
		}
		// Without permissions, the permission screen replaces this activity and initialize is
		// skipped; it is skipped too when onRestart or onActivityResult has just run it.
		if (!Utils.checkSelfPermission(this)) {
			Intent intent = new Intent(EcmaHostActivity.this, RequestPermissionActivity.class);
			startActivity(intent);
			finish();
		} else if (!initialized) {
			initialize();
		}
		// Cleared on every resume, so the flag only suppresses the one onResume that follows
		// onRestart or onActivityResult.
		initialized = false;
	}

	public int getState() {
		return state;
	}

	public void setState(final int state) {
		this.state = state;
	}

	@Override
	public void onTrimMemory(final int level) {
		// Each trim level is only logged; nothing is released here.
		switch (level) {
		case TRIM_MEMORY_RUNNING_MODERATE:
			LOG.debug("TRIM_MEMORY_RUNNING_MODERATE", TAG);
			break;
		case TRIM_MEMORY_RUNNING_LOW:
			LOG.debug("TRIM_MEMORY_RUNNING_LOW", TAG);
			break;
		case TRIM_MEMORY_RUNNING_CRITICAL:
			LOG.debug("TRIM_MEMORY_RUNNING_CRITICAL", TAG);
			break;
		case TRIM_MEMORY_UI_HIDDEN:
			LOG.debug("TRIM_MEMORY_UI_HIDDEN", TAG);
			break;
		case TRIM_MEMORY_BACKGROUND:
			LOG.debug("TRIM_MEMORY_BACKGROUND", TAG);
			break;
		case TRIM_MEMORY_MODERATE:
			LOG.debug("TRIM_MEMORY_MODERATE", TAG);
			break;
		case TRIM_MEMORY_COMPLETE:
			LOG.debug("TRIM_MEMORY_COMPLETE", TAG);
			break;
		default:
			LOG.debug("TRIM_MEMORY_default", TAG);
			break;
		}
	}

}
