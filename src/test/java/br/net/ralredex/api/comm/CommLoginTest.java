/*
 * Drives the login screen against the test server. An unknown company and user gets the login
 * error dialog. A known pair gets the licence dialog, whose confirmation opens the licence screen.
 * The server's login records then confirm what each attempt sent and got back.
 */
package br.net.ralredex.api.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.app.LicencaActivity;
import br.net.ralredex.ecma.view.app.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommLoginTest extends CommTestBase {

	private AlertDialog entrar(LoginActivity tela, String empresa, String usuario) throws Exception {
		// Resets dialogs so the wait below sees only this attempt's answer.
		ShadowAlertDialog.reset();
		((EditText) tela.findViewById(R.id.editTextEmpresa)).setText(empresa);
		((EditText) tela.findViewById(R.id.editTextUsuario)).setText(usuario);
		tela.findViewById(R.id.buttonLogin).performClick();
		// ProgressDialog extends AlertDialog, so the progress dialog shown while logging in must
		// be skipped.
		esperar("resposta do login", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void usuarioDesconhecidoDaErroDeLoginEConhecidoLevaALicenca() throws Exception {
		LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();

		AlertDialog erro = entrar(tela, "9", "1");
		assertEquals(tela.getString(R.string.title_login_error), shadowOf(erro).getTitle().toString());
		assertEquals("Empresa ou usuário não cadastrado.", shadowOf(erro).getMessage().toString());
		erro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog licenca = entrar(tela, "1", "100");
		assertEquals(tela.getString(R.string.title_login_license_error), shadowOf(licenca).getTitle().toString());
		// Drains earlier starts, so the next start read is the one the button causes.
		while (shadowOf(tela).getNextStartedActivity() != null) {
			// o que a tela abriu antes (pedido de permissões)
		}
		licenca.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent aberta = shadowOf(tela).getNextStartedActivity();
		assertEquals(LicencaActivity.class.getName(), aberta.getComponent().getClassName());
		// Building the licence screen from the received intent checks that it can start with it.
		Robolectric.buildActivity(LicencaActivity.class, aberta).setup();

		List<String> logins = backend.logins();
		// The trailing space in "usuario=9-1 " keeps users such as 9-10 from matching; the first
		// record is the failed attempt, with resultado=1.
		assertTrue(logins.get(0), logins.get(0).contains("usuario=9-1 ") && logins.get(0).endsWith("resultado=1"));
		String ultimo = logins.get(logins.size() - 1);
		assertTrue(ultimo, ultimo.contains("usuario=1-100 ") && ultimo.endsWith("forcar=0 resultado=2"));
	}
}
