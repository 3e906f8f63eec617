package br.net.ralredex.ecma.view.dashboard.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.net.ralredex.ecma.view.R;

/**
 * Tela de um só painel: o layout activity_singlepane_empty com o fragmento de onCreatePane (androidx)
 * ou, quando este é nulo, o de onCreatePaneAppFragment (fragmento da plataforma).
 */
public abstract class BaseSinglePaneActivity extends BaseActivity {

	protected abstract Fragment onCreatePane();

	protected abstract android.app.Fragment onCreatePaneAppFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlepane_empty);
		// After a recreation the fragment manager restores the pane itself.
		if (savedInstanceState == null) {
			final Fragment pane = onCreatePane();
			if (pane != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.root_container, pane).commit();
			} else {
				final android.app.Fragment appPane = onCreatePaneAppFragment();
				if (appPane != null) {
					getFragmentManager().beginTransaction().add(R.id.root_container, appPane).commit();
				}
			}
		}
	}
}
