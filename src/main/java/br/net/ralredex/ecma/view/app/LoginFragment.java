/*
 * Handles login: the form is prefilled with the company and user ids stored in
 * ControllerPreferences. On creation it either logs in automatically from the Identificacao state,
 * or finishes at once with RESULT_OK when a license exists, the session is not negative and forced
 * authentication is off. Each login runs in DefaultLoginTask off the main thread. The task stores
 * the credentials, calls CommandManager.login, and either finishes with RESULT_OK or shows an
 * error dialog chosen by errorId. The license-error dialog opens LicencaActivity for result 0, and
 * onActivityResult stores the returned license in Identificacao.licenca.
 */
package br.net.ralredex.ecma.view.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.HostApplication;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.comm.CommandManager;
import br.net.ralredex.api.exception.OSEException;
import br.net.ralredex.api.permissions.CheckPermission;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.entity.Login;
import br.net.ralredex.ecma.view.script.ScriptBroker;

import org.slf4j.Logger;

public class LoginFragment extends Fragment 
{
	public static final String TAG = "LoginFragment";
	
	private static final Logger LOG = Logs.of(LoginFragment.class);

	/**
	 * Passed to the activity's showDialog in showMessage before each alert.
	 */
	public static final int DIALOG_INFO_SUCCESS = 0;
	public static final int DIALOG_INFO_LOADING = 1;
	public static final int DIALOG_ERROR_LOGIN = 2;
	public static final int DIALOG_ERROR_TIMER = 3;
	/**
	 * Compared in showDialog against the errorId carried by an OSEException; it selects the dialog
	 * that leads to LicencaActivity.
	 */
	public static final int DIALOG_ERROR_LICENCA = 60000;
	
	public static final int LOGIN_OK = 0x08;
	public static final int LOGIN_ABORT = 0x10;
	public static final int LOGIN_ERROR = 0x20;
	private int RESULT_OK = Activity.RESULT_OK;

	private Button buttonLogin;
	private Button buttonSair;

	private EditText editTextEmpresa;
	private EditText editTextUsuario;
	private TextView textViewBuild;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		CheckPermission.validate(getActivity(), CheckPermission.PERMISSIONS, 0);
		
		ScriptBroker.startGpsLogging(300000);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.login, null);

		buttonLogin = (Button) root.findViewById(R.id.buttonLogin);
		textViewBuild = (TextView) root.findViewById(R.id.textViewBuild);
		editTextEmpresa = (EditText) root.findViewById(R.id.editTextEmpresa);
		editTextUsuario = (EditText) root.findViewById(R.id.editTextUsuario);
		
		textViewBuild.setText(
				OSEController.getController().oseApi.getBuild()
				+ " - "
				+ OSEController.getController().oseApi.obterUrlBase());
		
		// Values of zero or less count as unset and leave the matching field empty.
		int empresa = ControllerPreferences.getInstance().getEmpresa();
		int identificador = ControllerPreferences.getInstance().getIdentificador();
		
		if (empresa > 0) {
			editTextEmpresa.setText(Integer.toString(empresa));
		}
		
		if (identificador > 0) {
			editTextUsuario.setText(Integer.toString(identificador));
		}

		buttonLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// initialize runs before the empty-field checks, so it runs on every tap, even one
				// that is then ignored because a field is blank.
				HostApplication.getApplication().initialize();
				
				if(editTextEmpresa.getText().length() == 0) return;
				if(editTextUsuario.getText().length() == 0) return;

				// The company goes in as loginName and the user id as password; doInBackground
				// parses both as integers.
				new DefaultLoginTask().execute(
						new Login(
								editTextEmpresa.getText().toString(),
								editTextUsuario.getText().toString(),
								Identificacao.licenca));
			}
		});
		
		buttonSair = (Button) root.findViewById(R.id.buttonSair);
		buttonSair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finishAffinity();
			}
		});
		
		// No license means an auto-login attempt from Identificacao.usuario. With a license, the
		// forced-authentication preference or a negative session also triggers that attempt.
		// Otherwise the form is skipped and the activity ends with RESULT_OK. If usuario is empty,
		// executeLoging does nothing and the form stays for manual entry.
		if (Identificacao.licenca == null) {
			
			executeLoging();
		} else {

			if (shPreferences.getBoolean("identificacao_forcar_autenticacao", false) || Identificacao.sessao < 0) {
				
				executeLoging();
			} else {
				
				getActivity().setResult(RESULT_OK);
				getActivity().finish();
			}
		}

		return root;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request 0, the license screen, with RESULT_OK updates the license; other results
		// are ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			Identificacao.licenca = data.getStringExtra("LICENCA");
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			
			case R.id.mn_key:
				startActivity(new Intent(getActivity(), LicencaActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Splits the stored "company-user" string on '-', so "12-345" fills the fields with 12 and 345
	 * and logs in with them. A value without a '-' yields one part; usuario[1] then throws, and
	 * the exception is logged with no login started.
	 */
	private void executeLoging() {
		
		if (!Utils.nullOrEmpty(Identificacao.usuario)) {

			try {
				
				String[] usuario = Identificacao.usuario.split("-");
				editTextEmpresa.setText(usuario[0]);
		        editTextUsuario.setText(usuario[1]);

				new DefaultLoginTask().execute(
						new Login(
								usuario[0], 
								usuario[1], 
								Identificacao.licenca));
				
			} catch (Exception ex) {
				LOG.error("LoginActivity.onCreate", ex);
			}
		}
	}

	private class DefaultLoginTask extends AsyncTask<Login, Integer, Boolean> {

		/**
		 * Created by showDialog for the loading state and dismissed in onPostExecute; loginResult
		 * holds the message shown on failure, and errorId picks the dialog.
		 */
		private ProgressDialog dialog;
		private String loginResult;
		private int errorId;

		@Override
		protected void onPreExecute() {
			
			showDialog(DIALOG_INFO_LOADING);
		}

		@Override
		protected Boolean doInBackground(Login... args) {

			// Makes at most two attempts. A non-null loginResult counts as a failed try and loops.
			// Null means success and stops the loop. Any exception stops it at once with the
			// message and error id recorded.
			Boolean result = false;

			int tentativas = 0;

			while(tentativas < 2) {
				// Reports 0 before the first try and 50 before the second.
				publishProgress((int) ((tentativas / (float) 2) * 100));

				try {
					
					// usuario is stored in "company-user" form before the call, which lets
					// executeLoging reuse it later. Non-numeric input makes parseInt throw, which
					// the generic handler maps to DIALOG_ERROR_LOGIN.
					Identificacao.usuario = args[0].loginName + "-" + args[0].password;
					Identificacao.empresaId = Integer.parseInt(args[0].loginName);
					ControllerPreferences.getInstance().setEmpresa(Identificacao.empresaId);
					ControllerPreferences.getInstance().setIdentificador(Integer.parseInt(args[0].password));
					
					loginResult = CommandManager.login(
							getActivity(), 
							args[0].licenca, 
							Identificacao.usuario,
							false);

					// When both tries return a message, result stays false and errorId keeps its
					// default 0. Since 0 matches no case in showDialog, the default branch shows
					// the generic login error with that message.
					if (loginResult != null) {

						tentativas++;
					} else {
						
						// A successful login clears the app-replace flag in both the stored
						// preferences and the running controller.
						ControllerPreferences.getInstance().setAppReplace(false);
						OSEController.getController().setAppReplace(false);
						result = true;
						break;
					}
				} catch (OSEException ex) {
					
					loginResult = ex.getMessage();
					errorId = ex.errorId;
					LOG.error(ex.getMessage(), ex);
					break;
				} catch (Exception ex) {
					
					loginResult = ex.getMessage();
					errorId = DIALOG_ERROR_LOGIN;
					LOG.error(ex.getMessage(), ex);
					break;
				}
			}
			
			publishProgress(2);
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				
				// The progress dialog is dismissed before leaving the screen or showing an error;
				// a failure while dismissing is only logged.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}

			} catch (Exception ex) {
				LOG.error(ex.getMessage(), ex);
			}

			if (result) {
				
				getActivity().setResult(RESULT_OK);
				getActivity().finish();
			} else {
				
				showDialog(errorId);
			}
		}

		protected void showDialog(int id) {

			// The default label shares DIALOG_ERROR_LOGIN's branch, so any id other than loading
			// or license shows the generic login error.
			switch (id) {
	        
				case DIALOG_INFO_LOADING:
					dialog = new ProgressDialog(getActivity());
					dialog.setIcon(R.drawable.info);
					dialog.setTitle(R.string.alert_login_title);
					dialog.setMessage(getText(R.string.alert_info_loding));
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.show();
					break;
					
				default:
				case DIALOG_ERROR_LOGIN:
					showMessage(
			        		getActivity().getString(R.string.title_login_error), 
			        		loginResult);
					break;
					
				case DIALOG_ERROR_LICENCA:
					showMessage(
							getActivity().getString(R.string.title_login_license_error),
							loginResult,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									Intent intent = new Intent(getActivity(), LicencaActivity.class);
									// Request code 0 is the one onActivityResult matches to store
									// the new license.
									startActivityForResult(intent, 0);
								}
							});
					break;
			}
	    }
		
		private void showMessage(String title, String message) {
			
			// The empty listener makes OK simply close the alert.
			showMessage(title, message, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		
		private void showMessage(String title, String message, 
				DialogInterface.OnClickListener listener) {
			
			getActivity().showDialog(DIALOG_INFO_SUCCESS);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.question)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_ok, listener);
			builder.create();
			builder.show();
		}
	}
}
