/*
 * Builds the configuration menu: it inflates the layout, wires each button to open another screen
 * or run an action, then hides the buttons that the controller's screen-control bit mask does not
 * allow. Admin users see every gated button whatever the mask says, and the flows button is set
 * visible unconditionally. The licence screen is opened for a result with request code 0, which
 * onActivityResult matches to copy the returned licence into the shared Identificacao state. The
 * trash button asks for confirmation before it deletes all processes.
 */
package br.net.ralredex.ecma.view.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.images.DrawableHelper;

import org.slf4j.Logger;

public class ConfigFragment extends Fragment {

	private static final Logger LOG = Logs.of(ConfigFragment.class);

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Inflating with a null parent drops the layout root's own layout attributes, which is why
		// explicit full-size layout params are set just below.
		final View v = inflater.inflate(R.layout.config_dashboard_fragment, null);

		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		final View btnTrocarUsuario = v.findViewById(R.id.config_btn_trocar_usuario);
		btnTrocarUsuario.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Gui.trocarAgente(getActivity());
			}
		});

		final View btnLicenca = v.findViewById(R.id.config_btn_licenca);
		btnLicenca.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Request code 0 must match the check in onActivityResult, or the returned licence
				// is ignored.
				startActivityForResult(new Intent(getActivity(), LicencaActivity.class), 0);
			}
		});

		final View btnFluxos = v.findViewById(R.id.config_btn_fluxos);
		btnFluxos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(getActivity(), ProcessoDefinicaoActivity.class));
			}
		});

		final View btnBarcode = v.findViewById(R.id.config_btn_barcode);
		btnBarcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(getActivity(), BarcodePreferencesActivity.class));
			}
		});

		final View btnAndroidHome = v.findViewById(R.id.config_btn_android_home);
		btnAndroidHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Launches the home screen of one fixed package rather than letting the system
				// choose a launcher, then finishes the hosting activity so it is not left on the
				// back stack.
				startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage("br.net.ralredex.owner"));
				getActivity().finish();
			}
		});

		final View btnTrash = v.findViewById(R.id.config_btn_trash);
		btnTrash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				final Drawable icon = DrawableHelper.withContext(getContext())
						.withDrawable(R.drawable.ic_help_black_36dp)
						.withColor(R.color.textColorPrimary)
						.tint()
						.get();

				// The dialog is non-cancelable, so back or an outside tap cannot dismiss it; the
				// user must answer yes or no.
				final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
						.setIcon(icon)
						.setTitle(R.string.title_config_trash)
						.setMessage(R.string.title_config_trash_descricao)
						.setCancelable(false)
						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								// Yes deletes every stored process through Processo.deleteAll,
								// with no further prompt.
								Processo.deleteAll();
							}
						})
						.setNegativeButton("Não", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// The AND-and-compare test passes only when every bit of the flag is set in controleTelas.
		// With a hypothetical flag of 4, a mask of 6 gives 6 & 4 = 4 and shows the button, while a
		// mask of 2 gives 0 and hides it unless admin is true. GONE also removes the button's
		// space from the layout.
		if ((OSEController.getController().controleTelas & Constantes.CONTROLE_TELA_TROCAR_USUARIO) == Constantes.CONTROLE_TELA_TROCAR_USUARIO || Identificacao.admin) {
			btnTrocarUsuario.setVisibility(View.VISIBLE);
		} else {
			btnTrocarUsuario.setVisibility(View.GONE);
		}
		if ((OSEController.getController().controleTelas & Constantes.CONTROLE_TELA_LICENCA) == Constantes.CONTROLE_TELA_LICENCA || Identificacao.admin) {
			btnLicenca.setVisibility(View.VISIBLE);
		} else {
			btnLicenca.setVisibility(View.GONE);
		}
		if ((OSEController.getController().controleTelas & Constantes.CONTROLE_TELA_LIMPAR_OS) == Constantes.CONTROLE_TELA_LIMPAR_OS || Identificacao.admin) {
			btnTrash.setVisibility(View.VISIBLE);
		} else {
			btnTrash.setVisibility(View.GONE);
		}
		if ((OSEController.getController().controleTelas & Constantes.CONTROLE_TELA_OSE_OWNER) == Constantes.CONTROLE_TELA_OSE_OWNER || Identificacao.admin) {
			btnAndroidHome.setVisibility(View.VISIBLE);
		} else {
			btnAndroidHome.setVisibility(View.GONE);
		}
		btnFluxos.setVisibility(View.VISIBLE);

		return v;

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// Stores the licence string returned under the LICENCA extra in the shared
			// Identificacao state.
			Identificacao.licenca = data.getStringExtra("LICENCA");
		}
	}

}
