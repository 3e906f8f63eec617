/*
 * Hosts the service-order list as the only pane of a BaseSinglePaneActivity: onCreatePane supplies
 * a ListaOrdemServicoFragment, the framework-fragment variant returns null, and onPostCreate asks
 * the activity helper to set the screen up as a sub-activity.
 */
package br.net.ralredex.ecma.view.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.view.BaseSinglePaneActivity;

import org.slf4j.Logger;

public class ListaOrdemServicoActivity extends BaseSinglePaneActivity {

	private static final Logger LOG = Logs.of(ListaOrdemServicoActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment onCreatePane() {
		return new ListaOrdemServicoFragment();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActivityHelper().setupSubActivity();
	}

	@Override
	protected android.app.Fragment onCreatePaneAppFragment() {
		return null;
	}
}
