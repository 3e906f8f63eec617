/*
 * Checks the error screen with Robolectric. Utils.showError starts an intent, and the test
 * confirms the manifest resolves that intent to ErrorActivity. It then builds ErrorActivity from
 * the same intent, reads the message it lays out and presses its exit button. The recorded session
 * from ScreensSessao.gravar makes the screens behave as they do after a login.
 */
package br.net.ralredex.ecma.view.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tela de erro aberta por Utils.showError.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensErrorTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sessao() {
		ScreensSessao.gravar(app);
	}

	@Test
	public void mostraAMensagemEOBotaoDeSaidaLevaASincronizacao() {
		Utils.showError("Script", "Falha ao abrir a OS 15", "Processo 15", "pilha");
		// showError takes no activity, so its intent is read from the application's queue of
		// started activities.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// A ação br.net.ralredex.ecma.ERROR chega à tela de erro pelo manifesto.
		assertEquals(ErrorActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ErrorActivity erro = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		// Only the message is checked: it is the first child of the container controls, and the
		// title, process and stack arguments are not read here.
		assertEquals("Falha ao abrir a OS 15", ((TextView) erro.getContainerControls().getChildAt(0)).getText().toString());

		// O botão de saída é o primeiro da barra, antes do título.
		((ViewGroup) erro.findViewById(R.id.actionbar_compat)).getChildAt(0).performClick();
		// Exit must finish the error screen and also start the sync screen, which is read as the
		// next started activity.
		assertTrue(erro.isFinishing());
		assertEquals(SincronizacaoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
