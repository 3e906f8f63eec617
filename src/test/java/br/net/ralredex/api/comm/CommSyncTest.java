package br.net.ralredex.api.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.ListaDefinicao;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.app.SincronizacaoActivity;
import br.net.ralredex.ecma.view.entity.ListaItem;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CommSyncTest extends CommTestBase {

	/**
	 * Resets the dialog record, taps sync and waits until the newest dialog exists and is no
	 * longer showing. The reset keeps a dialog from an earlier run from ending the wait. Returns
	 * the last-success time from preferences so callers can compare runs.
	 */
	private long sincronizar(SincronizacaoActivity tela) throws Exception {
		ShadowDialog.reset();
		tela.findViewById(R.id.buttonSincronizacao).performClick();
		esperar("fim da sincronização", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !d.isShowing();
		});
		return ControllerPreferences.getInstance().getLastSyncSuccess();
	}

	@Test
	public void telaDeSincronizacaoBaixaOPendenteENaSegundaNadaHa() throws Exception {
		sessaoGravada(1, 100, 5001);
		SincronizacaoActivity tela = Robolectric.buildActivity(SincronizacaoActivity.class).setup().get();

		long primeira = sincronizar(tela);
		assertEquals(2, DefinicaoProcesso.getAll().size());
		assertEquals(3, ListaItem.loadItens(app, 10).size());
		assertEquals("Mercado Central", ListaItem.loadItens(app, 11).get(0).descricao);
		assertEquals(2, ListaItem.loadItens(app, 12, 1).size());
		assertEquals(1, ListaDefinicao.getVersao(20));
		assertTrue(new File(ListaDefinicao.getDatabaseLocation(20, 1)).exists());
		assertTrue(new File(app.getFilesDir(), "html/ajuda.html").exists());
		assertEquals("OS 9002 - Mercado Central", Processo.getByKey(9002).getDescricao());
		assertNull(Processo.getByKey(9003));
		assertEquals("0", ((TextView) tela.findViewById(R.id.textViewResumoOS)).getText().toString());

		// Confirmations are counted before the second sync; an equal count afterwards shows
		// nothing was left to confirm.
		int confirmacoes = backend.confirmacoes().size();
		// The pause keeps the second success time, which must be strictly greater, from landing on
		// the same clock value as the first.
		Thread.sleep(5);
		assertTrue(sincronizar(tela) > primeira);
		assertEquals(confirmacoes, backend.confirmacoes().size());
	}

	/** Issue 23: a sincronização pedida pela intent roda ao abrir a tela e não de novo quando a tela é recriada (rotação). */
	@Test
	public void sincronizacaoPedidaRodaUmaVez() throws Exception {
		sessaoGravada(1, 100, 5001);
		ShadowDialog.reset();
		ActivityController<SincronizacaoActivity> tela = Robolectric.buildActivity(SincronizacaoActivity.class,
				new Intent(app, SincronizacaoActivity.class).putExtra("KEY_ARG_SYNC", true)).setup();
		esperar("fim da sincronização", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !d.isShowing();
		});
		ShadowDialog.reset();
		// recreate runs the lifecycle again with the same intent. With the dialog record cleared,
		// no new dialog means the sync did not start again.
		tela.recreate();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
