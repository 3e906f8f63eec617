/*
 * Builds a synchronization screen with two counts: one from BinaryCommandServer, and one that adds
 * the ArquivoCommandServer and TransferWithValidationCommandServer counts. Its sync button starts
 * a SincronizacaoAsyncTask only when OSEController reports a network, and it refreshes both counts
 * on each progress update. The exit button asks the controller's oseApi to show its menu and then
 * finishes the activity. When the launching intent carries "KEY_ARG_SYNC", the view clicks sync
 * itself once.
 */
package br.net.ralredex.ecma.view.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.comm.ArquivoCommandServer;
import br.net.ralredex.api.comm.BinaryCommandServer;
import br.net.ralredex.api.comm.TransferWithValidationCommandServer;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.interfaces.IAsyncListener;
import br.net.ralredex.ecma.view.util.SincronizacaoAsyncTask;

import org.slf4j.Logger;

public class SincronizacaoFragment extends Fragment {

	private static final String TAG = SincronizacaoFragment.class.getSimpleName();
	private static final Logger LOG = Logs.of(SincronizacaoFragment.class);

	public static final int DIALOG_INFO_LOADING = 1;
	public static final int DIALOG_INFO_CANCEL = 2;

	private TextView textViewResumoOS;
	private TextView textViewResumoArquivos;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu is never called, so the info item would
		// not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_info, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemClicked = item.getItemId();

		// Only mn_info is handled here, by opening InfoPreferenceActivity; other items go to the
		// superclass.
		if (itemClicked == R.id.mn_info) {
			Intent intent = new Intent(
					getActivity(),
					InfoPreferenceActivity.class
			);

			startActivity(intent);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (LOG.isInfoEnabled()) {
			LOG.info("onCreateView-START");
		}

		// Inflating with a null parent drops the XML root's layout attributes, so match-parent
		// sizes are set on the next line.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.sincronizacao, null);

		rootView.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
				)
		);

		Button buttonSinc = (Button) rootView.findViewById(R.id.buttonSincronizacao);

		Button buttonSair = (Button) rootView.findViewById(R.id.buttonSair);

		textViewResumoOS = (TextView) rootView.findViewById(R.id.textViewResumoOS);

		textViewResumoArquivos = (TextView) rootView.findViewById(R.id.textViewResumoArquivos);

		// Must follow the two text view lookups, because refresh writes into them.
		this.refresh();

		buttonSinc.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OSEController controller = OSEController.getController();

						if (controller.isNetworkConnected(false)) {
							SincronizacaoAsyncTask task = new SincronizacaoAsyncTask(getContext());

							// Each progress update reloads both counts and ignores the value and
							// text it receives.
							task.setAsyncListener(
									new IAsyncListener() {
										@Override
										public void updateProgress(int value, String text) {
											refresh();
										}
									}
							);

							task.start();

						} else {
							Gui.messageInfoShow(getActivity(), "Informação", "Rede de dados indisponível!");
						}

					}
				}
		);

		buttonSair.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OSEController controller = OSEController.getController();

						controller.oseApi.showMenu();

						getActivity().finish();
					}
				}
		);

		Bundle extras = getActivity().getIntent().getExtras();

		// Starts the synchronization right away when requested by the caller
		if (
				(extras != null)
				&& (extras.containsKey("KEY_ARG_SYNC"))) {
			// Removed so a recreated view does not start the synchronization again
			getActivity().getIntent().removeExtra("KEY_ARG_SYNC");
			// Works only because the sync listener is attached above. It runs the same network
			// check and task start that a real tap would.
			buttonSinc.performClick();
		}

		return rootView;
	}

	/**
	 * Shows the counts as decimal text, for example 3 files and 2 transfers as "5". If an
	 * exception is thrown it is logged, and any text view not yet set keeps its old value.
	 */
	private void refresh() {
		try {
			textViewResumoOS.setText(
					Integer.toString(BinaryCommandServer.count())
			);

			int count = ArquivoCommandServer.count(getActivity()) +
					TransferWithValidationCommandServer.count(getActivity());

			textViewResumoArquivos.setText(
					Integer.toString(count)
			);
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error(e.getMessage(), e);
			}
		}
	}
}
