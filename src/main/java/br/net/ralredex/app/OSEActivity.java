package br.net.ralredex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.EcmaHostActivity;

import org.slf4j.Logger;

/**
 * Activity principal
 */
public class OSEActivity extends EcmaHostActivity {
	private static final Logger LOG = Logs.of(OSEActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter f = new IntentFilter();
		f.addCategory(Intent.CATEGORY_HOME);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		// The receiver is registered on the application context until this activity is destroyed. Its
		// filter has categories but no action, and it only logs the action it receives.
		this.getApplicationContext().registerReceiver(mReceiver, f);
	}

	@Override
	protected void onDestroy() {
		this.getApplicationContext().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("OSE-BroadcastReceiver", intent.getAction());
		}
	};

}
