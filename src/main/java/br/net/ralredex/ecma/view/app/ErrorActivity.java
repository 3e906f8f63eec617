/*
 * Shows an error report passed in the launching intent. The message is always shown, the reference
 * and stack trace appear only in debug builds, and all three plus the tag are written to the error
 * log. The exit action opens the synchronization screen and finishes this one. Container views are
 * looked up once from the base_script_activity layout, and each getter repeats that lookup if its
 * field is still null.
 */
package br.net.ralredex.ecma.view.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.dashboard.view.BaseActivity;

import org.slf4j.Logger;

public class ErrorActivity extends BaseActivity {

	private static final Logger LOG = Logs.of(ErrorActivity.class);

	private ViewGroup containerControls;
	private ViewGroup rootView;

	private LinearLayout toolbarBottomVertical;
	private LinearLayout toolbarTopHorizontal;
	private LinearLayout toolbarBottomHorizontal;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initializeContainers looks its views up in this layout, so it must run after
		// setContentView; before that, findViewById returns null.
		setContentView(R.layout.base_script_activity);

		initializeContainers();

		// A missing extra comes back as null, and String.format then prints it as the text "null".
		final String tag = getIntent().getStringExtra("TAG");
		final String msg = getIntent().getStringExtra("MESSAGE");
		final String ref = getIntent().getStringExtra("REFERENCE");
		final String stk = getIntent().getStringExtra("STACKTRACE");

		final TextView txtErro = new TextView(this);
		txtErro.setText(msg);
		txtErro.setTextSize(22);
		getContainerControls().addView(txtErro);

		if (OSEController.getController().oseApi.getIsDebugBuild()) {

			final TextView txtDetalhes = new TextView(this);
			txtDetalhes.setText(String.format("\nReferência\n%s\n\nStackTrace\n%s",
					ref,
					stk));
			getContainerControls().addView(txtDetalhes);
		}

		addActionButton(R.drawable.exit, new OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(ErrorActivity.this, SincronizacaoActivity.class));
				// Finishing here removes the error screen, so pressing back from the
				// synchronization screen does not reopen it.
				finish();
			}
		});

		addActionBarTitle("Notificação de erro");

		// Because this runs in onCreate, the error is logged on every creation, including a
		// recreation after a configuration change.
		LOG.error(String.format("TAG\n%s\n\nReferência\n%s\n\nStackTrace\n%s",
				tag,
				ref,
				stk));
	}

	public void initializeContainers() {
		rootView = (ViewGroup) findViewById(R.id.rootLayoutExtend);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		containerControls = (ViewGroup) findViewById(R.id.containerControls);
		toolbarBottomVertical = (LinearLayout) findViewById(R.id.toolbarBottomVertical);
		toolbarTopHorizontal = (LinearLayout) findViewById(R.id.toolbarTopHorizontal);
		toolbarBottomHorizontal = (LinearLayout) findViewById(R.id.toolbarBottomHorizontal);

	}

	/**
	 * Obtém o container de componentes centrais
	 */
	public ViewGroup getContainerControls() {
		// This lazy fallback re-runs the whole lookup, which refills all five fields at once, not
		// only this one.
		if (containerControls == null) {
			initializeContainers();
		}
		return containerControls;
	}

	/**
	 * Obtém o contáiner inferior vertical
	 */
	public LinearLayout getToolbarBottomVertical() {
		if (toolbarBottomVertical == null) {
			initializeContainers();
		}
		return toolbarBottomVertical;
	}

	/**
	 * Obtém o contáiner superior
	 */
	public LinearLayout getToolbarTopHorizontal() {
		if (toolbarTopHorizontal == null) {
			initializeContainers();
		}
		return toolbarTopHorizontal;
	}

	/**
	 * Obtém o contáiner inferior
	 */
	public LinearLayout getToolbarBottomHorizontal() {
		if (toolbarBottomHorizontal == null) {
			initializeContainers();
		}
		return toolbarBottomHorizontal;
	}

	/**
	 * Obtém a tela raiz, onde está toda a apresentação
	 */
	public ViewGroup getRootView() {
		if (rootView == null) {
			initializeContainers();
		}
		return rootView;
	}

}
