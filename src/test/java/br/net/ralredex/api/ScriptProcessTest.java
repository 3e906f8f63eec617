/*
 * Runs service-order and automatic process definitions through the app's process model and checks
 * what each leaves in local storage and in the outgoing message queue. Every test starts from a
 * fixed session, an emptied message database and a stored service-order definition whose script is
 * read from disk. Scripts run in one of two ways. Tapping a list screen must end on the error
 * screen raised by the licence check; otherwise the test invokes the onMain event directly.
 * Outcomes are read back with Processo.getByKey and with enviada, which consumes one queued
 * message per call, in queue order.
 */
package br.net.ralredex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import br.net.ralredex.api.comm.CommManager;
import br.net.ralredex.api.comm.CommMessage;
import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.ecma.EventMap;
import br.net.ralredex.api.ecma.events.ProcessoEvent;
import br.net.ralredex.ecma.view.app.ListaOrdemServicoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Scripted processes as the app runs them: service orders from the lists (stopped by the licence check, with their
 * script run behind it as executar does), automatic ones in the background, and the lifecycle a script drives.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptProcessTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private DefinicaoProcesso ordemServico;

	@Before
	public void sessaoComOrdem() throws Exception {
		ScriptStore.sessao(Integer.MIN_VALUE);
		// Empties the message queue so enviada reads only messages produced by this test.
		new DB(CommManager.DB_COMMMANAGER).zap();
		// Definition key 2 with type byte 0. The script file is read by a path relative to the
		// working directory.
		ordemServico = ScriptStore.definicao(2, (byte) 0, "Ordem de serviço", ScriptStore.script("ordem_servico.js"));
	}

	/**
	 * Creates, labels ("OS 9001" for key 9001) and saves an instance so the list screens and
	 * Processo.carregar can find it.
	 */
	private Processo guardar(DefinicaoProcesso definicao, int key, String content) {
		Processo p = definicao.criarInstancia();
		p.key = key;
		p.label = "OS " + key;
		p.setContent(content);
		p.save();
		return p;
	}

	/** Situation byte of the next queued process message (after sequence, times, key and definition). */
	private static byte enviada() {
		// Expects a queued message; with an empty queue m is null and the call fails. The message
		// is deleted so the next call reads the one after it.
		CommMessage m = CommManager.getNext();
		CommManager.deleteById(m.recordId);
		return m.data[29];
	}

	private void tocarPrimeiro(Class<? extends Activity> lista) {
		Activity tela = Robolectric.buildActivity(lista).setup().get();
		ListView view = tela.findViewById(android.R.id.list);
		// Clicking row 0 needs at least one stored instance of the list's type.
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		Intent erro = shadowOf(app).getNextStartedActivity();
		// The tap must open the error screen, and its stack trace must show the licence check.
		assertEquals("br.net.ralredex.ecma.ERROR", erro.getAction());
		assertTrue(erro.getStringExtra("STACKTRACE").contains("Utils.validateLicense"));
	}

	@Test
	public void serviceOrderFromItsListStopsAtTheLicenceCheck() {
		guardar(ordemServico, 9001, "{\"endereco\":\"Rua da Aurora, 100\"}");

		tocarPrimeiro(ListaOrdemServicoActivity.class);
		// No dialog means the order's script never ran.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serviceOrderScriptBehindTheCheckFinishesTheOrder() {
		guardar(ordemServico, 9001, "{\"endereco\":\"Rua da Aurora, 100\"}");
		Activity tela = Robolectric.buildActivity(ListaOrdemServicoActivity.class).setup().get();
		Processo p = Processo.carregar(9001);

		// Calls the script's onMain directly, with the screen as context, which runs what the
		// licence check blocks when the order is tapped in the list.
		EventMap.create(ProcessoEvent.class).invoke2(p.getDefinicaoProcesso().getScriptableObject(tela), p,
				ProcessoEvent.onMain, tela, p);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialogo).getMessage().toString().contains("Rua da Aurora, 100"));
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work the button posted to the main thread before the results are checked.
		ShadowLooper.idleMainLooper();

		// Confirming finishes the order: the order leaves local storage, a FINALIZADO message is
		// queued, and the script's content change is kept in the in-memory instance.
		assertNull(Processo.getByKey(9001));
		assertEquals(Processo.PROCESSO_FINALIZADO, enviada());
		assertTrue(p.content.contains("concluida"));
	}

	@Test
	public void automaticProcessRunsInTheBackgroundWithoutTheLicenceCheck() {
		// An automatic definition whose background handler sets the content and then finishes the
		// process.
		DefinicaoProcesso automatico = ScriptStore.definicao(4, DefinicaoProcesso.PROCESSOTIPO_AUTOMATICO, "Leitura",
				"function onMainBackground(context, processo) { processo.setContent('{\"lido\":true}'); processo.finalizar(); }");
		guardar(automatico, 9100, "{}");

		Processo.carregar(9100).executarBackground(app);

		// No activity is started, so neither a screen nor the licence error is involved.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(Processo.getByKey(9100));
		assertEquals(Processo.PROCESSO_FINALIZADO, enviada());
	}

	@Test
	public void lifecycleFromAScriptStoresAndQueuesTheInstance() throws Exception {
		// The script saves first, then calls the method named by the content, so content
		// "finalizar" runs processo.finalizar().
		ordemServico.script = "function onMain(context, processo) { processo.salvar();"
				+ " var acao = String(processo.getContent()); if (acao != 'salvar') processo[acao](); }";
		String[] acoes = {"salvar", "finalizar", "cancelar", "aprovar", "expirar"};
		byte[] situacoes = {Processo.PROCESSO_PENDENTE, Processo.PROCESSO_FINALIZADO, Processo.PROCESSO_CANCELADO,
				Processo.PROCESSO_APROVACAO, Processo.PROCESSO_EXPIRADO};
		for (int i = 0; i < acoes.length; i++) {
			Processo p = ordemServico.criarInstancia();
			p.key = 100 + i;
			p.label = "OS " + p.key;
			p.setContent(acoes[i]);
			EventMap.create(ProcessoEvent.class).invoke2(ordemServico.getScriptableObject(app), p, ProcessoEvent.onMain, app, p);
			// Only "salvar" keeps the instance, which stays pending with nothing queued; each
			// other action removes the instance and queues one message with the matching
			// situation.
			if (i == 0) {
				assertEquals(situacoes[0], Processo.getByKey(100).situacaoInstancia);
				assertNull(CommManager.getNext());
			} else {
				assertNull(acoes[i], Processo.getByKey(p.key));
				assertEquals(acoes[i], situacoes[i], enviada());
			}
		}

		// Issue 22 #5: reading an empty content leaves it empty, so the instance still syncs.
		Processo vazio = guardar(ordemServico, 150, "");
		assertEquals("", vazio.getContent());
		vazio.finalizar();
		assertEquals(Processo.PROCESSO_FINALIZADO, enviada());

		// Issue 22 #44: an instance whose definition is gone expires too, and does not stop the ones after it.
		Processo semDefinicao = guardar(ordemServico, 199, "{}");
		// Type 77 matches no stored definition, and an expiracao one second in the past makes the
		// instance due.
		semDefinicao.tipoProcesso = 77;
		semDefinicao.expiracao = System.currentTimeMillis() - 1000;
		semDefinicao.save();
		Processo vencido = guardar(ordemServico, 200, "{}");
		vencido.expiracao = System.currentTimeMillis() - 1000;
		vencido.save();
		// Both due instances are removed, and each queues one EXPIRADO message.
		Processo.checkExpired();
		assertNull(Processo.getByKey(199));
		assertNull(Processo.getByKey(200));
		assertEquals(Processo.PROCESSO_EXPIRADO, enviada());
		assertEquals(Processo.PROCESSO_EXPIRADO, enviada());
		// Key 100 from the loop stays; key 150 was finalised and removed earlier.
		assertEquals(1, Processo.getAllToList().size()); // the saved one, which never expires
	}
}
