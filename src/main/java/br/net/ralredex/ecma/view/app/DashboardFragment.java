/*
 * Builds the home dashboard: it inflates the layout, marks a staging server with a red banner, and
 * wires four buttons that each open a screen and finish the host activity. It hides three of those
 * buttons according to the controller's screen-control bit mask unless the user is admin. The
 * configuration button has no visibility check, so it keeps whatever visibility the layout gives
 * it. It also adds an info item to the options menu, which opens the info preferences screen.
 */
package br.net.ralredex.ecma.view.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import org.slf4j.Logger;

public class DashboardFragment extends Fragment {

	private static final Logger LOG = Logs.of(DashboardFragment.class);

	private Intent serviceIntent;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are
		// never invoked, so the info item would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Passing the container with attachToRoot false keeps the layout's own layout attributes
		// and leaves attaching the view to the fragment manager.
		final View v = inflater.inflate(R.layout.home_dashboard_fragment, container, false);

		// Sinaliza o ambiente de homologação na barra inferior
		if (OSEController.getController().oseApi.obterUrlBase().equalsIgnoreCase("http://staging.example/")) {
			// The comparison is exact apart from letter case, so a base URL that differs in any
			// other way, even by a missing trailing slash, gets no banner.
			final TextView view = new TextView(getActivity());
			view.setTextSize(25f);
			view.setText("HOMOLOGAÇÃO");
			view.setTextColor(getActivity().getResources().getColor(R.color.white));

			final LinearLayout linearToolbarBottomHorizontal = (LinearLayout) v.findViewById(R.id.toolbarBottomHorizontal);
			linearToolbarBottomHorizontal.setBackgroundResource(R.color.red);
			linearToolbarBottomHorizontal.setGravity(Gravity.CENTER_HORIZONTAL);
			// The label is added to the existing bottom toolbar, whose background has just turned
			// red and whose children are centred horizontally.
			linearToolbarBottomHorizontal.addView(view);
		}

		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		final View btnConfig = v.findViewById(R.id.home_btn_config);
		btnConfig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(getActivity(), ConfigActivity.class));
				// Finishing the host removes the dashboard from the back stack, so each of these
				// screens replaces it rather than stacking on top of it.
				getActivity().finish();
			}
		});

		final View btnIniciarOs = v.findViewById(R.id.home_btn_iniciar_os);
		btnIniciarOs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(getActivity(), ListaDefinicaoActivity.class));
				getActivity().finish();
			}
		});

		final View btnListarOs = v.findViewById(R.id.home_btn_listar_os);
		btnListarOs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(getActivity(), ListaOrdemServicoActivity.class));
				getActivity().finish();
			}
		});

		final View btnSincronizar = v.findViewById(R.id.home_btn_sincronizar);
		btnSincronizar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(getActivity(), SincronizacaoActivity.class));
				getActivity().finish();
			}
		});

		// Each button shows only when every bit of its flag is set in controleTelas, or when admin
		// is true.
		if ((OSEController.getController().controleTelas & Constantes.CONTROLE_TELA_LISTAR_ORDEM_SERVICO) == Constantes.CONTROLE_TELA_LISTAR_ORDEM_SERVICO || Identificacao.admin) {
			btnListarOs.setVisibility(View.VISIBLE);
		} else {
			btnListarOs.setVisibility(View.GONE);
		}
		// The start button, btnIniciarOs, is governed by CONTROLE_TELA_LISTAR_AUTONOMOS.
		if ((OSEController.getController().controleTelas & Constantes.CONTROLE_TELA_LISTAR_AUTONOMOS) == Constantes.CONTROLE_TELA_LISTAR_AUTONOMOS || Identificacao.admin) {
			btnIniciarOs.setVisibility(View.VISIBLE);
		} else {
			btnIniciarOs.setVisibility(View.GONE);
		}
		if ((OSEController.getController().controleTelas & Constantes.CONTROLE_TELA_SINCRONIZAR) == Constantes.CONTROLE_TELA_SINCRONIZAR || Identificacao.admin) {
			btnSincronizar.setVisibility(View.VISIBLE);
		} else {
			btnSincronizar.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_info, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only the info item is handled here; any other id goes to the base implementation.
		if (item.getItemId() == R.id.mn_info) {
			startActivity(new Intent(getActivity(), InfoPreferenceActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
