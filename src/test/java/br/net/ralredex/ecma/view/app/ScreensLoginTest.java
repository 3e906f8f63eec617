/*
 * Tests that LoginActivity rejects bad company or user input before any server call. Before the
 * test, gravar grants permissions and configures the controller, and logout then clears the
 * session. An empty field must show no dialog and leave the screen open. A company number too
 * large for an int must raise the login error dialog naming that value, with sessao left at -1 and
 * the screen still open.
 */
package br.net.ralredex.ecma.view.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.ecma.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tela de login: empresa e usuário vazios ou não numéricos são recusados antes de falar com o
 * servidor.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensLoginTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void semSessao() {
		ScreensSessao.gravar(app);
		// Running logout after gravar keeps the granted permissions and controller setup, but
		// starts the screen with no logged-in user.
		Identificacao.logout(app);
	}

	@Test
	public void empresaOuUsuarioVazioOuNaoNumericoSaoRecusados() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		EditText empresa = login.findViewById(R.id.editTextEmpresa);
		EditText usuario = login.findViewById(R.id.editTextUsuario);

		// Campo vazio: o toque não faz nada.
		empresa.setText("");
		usuario.setText("34");
		login.findViewById(R.id.buttonLogin).performClick();
		// The looper is idled so that any dialog the click posted would exist before the null
		// check.
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(login.isFinishing());

		// Número que não cabe num inteiro: a tela mostra o erro de autenticação, sem chamar o servidor.
		empresa.setText("123456789012");
		// 123456789012 is larger than Integer.MAX_VALUE (2147483647), so reading it as an int
		// fails. The user field still holds 34 from the step before.
		login.findViewById(R.id.buttonLogin).performClick();
		AlertDialog erro = null;
		// The dialog may be posted from other work, so this polls up to 100 times with 20 ms
		// sleeps, about 2 s in all. Each round idles the main looper, and polling stops as soon as
		// an alert exists.
		for (int i = 0; i < 100 && erro == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			erro = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(app.getString(R.string.title_login_error), shadowOf(erro).getTitle().toString());
		assertTrue(shadowOf(erro).getMessage().toString().contains("123456789012"));
		// -1 shows that no session was set by the failed attempt.
		assertEquals(-1, Identificacao.sessao);
		assertFalse(login.isFinishing());
	}
}
