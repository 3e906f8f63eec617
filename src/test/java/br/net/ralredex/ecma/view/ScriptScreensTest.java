/*
 * Boots scripted screens the way the app does. The first test stores a menu definition and an
 * order instance, persists a session, overwrites it in memory and reloads it. It then opens the
 * menu and checks its floating actions, its drawer entry for the saved order and where each one
 * leads. The second test starts the harness activity and reads the startup line main.js logs.
 * proxima pops the next activity intent the application started and names it by component class,
 * or by action when the intent has no component.
 */
package br.net.ralredex.ecma.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.ScriptStore;
import br.net.ralredex.ecma.view.app.ListaDefinicaoActivity;
import br.net.ralredex.ecma.view.app.SincronizacaoActivity;
import br.net.ralredex.ecma.view.base.BaseScriptTestActivity;
import br.net.ralredex.ecma.view.floating.FloatingActionsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScriptScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private String proxima() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Intents sent by action alone, such as the error screen, have no component, so their
		// action is returned instead.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	@Test
	public void storedSessionOpensTheScriptedMenu() throws Exception {
		ScriptStore.definicao(1, DefinicaoProcesso.PROCESSOTIPO_MENU, "Menu", ScriptStore.script("menu.js"));
		Processo ordem = ScriptStore.definicao(2, (byte) 0, "Ordem de serviço", ScriptStore.script("ordem_servico.js"))
				.criarInstancia();
		ordem.label = "OS 55 - Padaria Boa Massa";
		ordem.save();
		ScriptStore.sessao(1);
		Identificacao.salvarConfiguracao(app);
		// Overwriting the session with Integer.MIN_VALUE before carregarConfiguracao means the
		// menu can only open with session 1 if salvarConfiguracao really stored it.
		ScriptStore.sessao(Integer.MIN_VALUE);
		Identificacao.carregarConfiguracao();

		((EcmaHostApplication) app).showMenu();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(EcmaScriptActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		EcmaScriptActivity tela = Robolectric.buildActivity(EcmaScriptActivity.class, intent).setup().get();

		FloatingActionsMenu acoes = tela.findViewById(R.id.floatingActions);
		acoes.expand();
		// Child 0 of the expanded menu opens the definition list, and child 1 opens the
		// synchronisation screen.
		acoes.getChildAt(0).performClick();
		assertEquals(ListaDefinicaoActivity.class.getName(), proxima());
		acoes.getChildAt(1).performClick();
		assertEquals(SincronizacaoActivity.class.getName(), proxima());

		Menu drawer = tela.getNavigation().getMenu();
		assertEquals("OS 55 - Padaria Boa Massa", drawer.getItem(0).getTitle().toString());
		// the order runs: a service order stops at the licence check
		assertTrue(drawer.performIdentifierAction(drawer.getItem(0).getItemId(), 0));
		assertEquals("br.net.ralredex.ecma.ERROR", proxima());
	}

	@Test
	public void harnessScreenBootsMainJs() {
		Robolectric.buildActivity(BaseScriptTestActivity.class).setup();
		assertTrue(ShadowLog.getLogsForTag("main.js").get(0).msg.contains("Motor de script iniciado"));
	}
}
