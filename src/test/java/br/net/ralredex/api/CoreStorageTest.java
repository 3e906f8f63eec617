/*
 * Robolectric round-trip tests for stored entities: a Processo created from an autonomous
 * definition, an Arquivo with its binary, and ListaItem rows written by SincronizacaoServer from a
 * stream. Each test writes through the entity's own save, insert or sync call, reads the data back
 * through its loaders, and then deletes or replaces it.
 */
package br.net.ralredex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.net.ralredex.api.comm.SincronizacaoServer;
import br.net.ralredex.ecma.view.entity.ListaItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreStorageTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void processoGravadoLidoListadoEApagado() {
		// Saving an autonomous definition with key 10 makes it the first entry obterAutonomos
		// returns, and the Processo is created from it.
		DefinicaoProcesso d = new DefinicaoProcesso();
		d.key = 10;
		d.tipoDefinicaoProcesso = DefinicaoProcesso.PROCESSOTIPO_AUTONOMO;
		d.rotulo = "Vistoria";
		d.script = "";
		d.save();
		Processo p = DefinicaoProcesso.obterAutonomos().get(0).criarInstancia();
		p.content = "{\"a\":1}";
		// The Processo is saved, its situacao is changed, and it is saved again. The read-back
		// must show the second save's values.
		p.save();
		p.setSituacao(Processo.PROCESSO_EMANDAMENTO);
		p.save();

		Processo lido = Processo.carregar(p.key);
		assertEquals(Processo.PROCESSO_EMANDAMENTO, lido.situacaoInstancia);
		assertEquals("{\"a\":1}", lido.content);
		assertEquals("Vistoria", lido.getDefinicaoProcesso().rotulo);
		assertEquals(1, Processo.getAllToList().size());
		assertTrue(lido.delete());
		assertEquals(0, Processo.getAll().length);
	}

	@Test
	public void arquivoGravadoLidoListadoEApagado() throws Exception {
		// A new Arquivo starts at situacao 1 and is found as the first row with SituacaoId 1
		// ordered by Criacao.
		assertTrue(Arquivo.insert((byte) 2, "C-1", new byte[]{1, 2}));
		Arquivo a = Arquivo.getByControleId("C-1");
		assertArrayEquals(new byte[]{1, 2}, ArquivoPendente.getBinario(a.arquivoId));
		assertEquals(1, Arquivo.getSituacao("C-1"));
		assertEquals(a.arquivoId, Arquivo.getFirst("SituacaoId = ?", new String[]{"1"}, "Criacao").arquivoId);
		assertTrue(Arquivo.delete(a.arquivoId));
		assertNull(Arquivo.getById(a.arquivoId));
	}

	/**
	 * Builds a list payload: list id and item count, then for each item an id counting from 1, a
	 * parent id 9 only when cascata is set, the description, a byte 1 and the string v followed by
	 * the item's index.
	 */
	private static DataInputStream lista(boolean cascata, int listId, String... descricoes) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(listId);
		dos.writeInt(descricoes.length);
		for (int i = 0; i < descricoes.length; i++) {
			dos.writeInt(i + 1);
			if (cascata) {
				dos.writeInt(9);
			}
			dos.writeUTF(descricoes[i]);
			dos.writeByte(1);
			dos.writeUTF("v" + i);
		}
		return new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	@Test
	public void listasGravadasLidasEDesativadas() throws IOException {
		SincronizacaoServer sp = new SincronizacaoServer(app, null);
		// Bravo is written with v0 and Alfa with v1. Alfa is expected to load first and to carry
		// v1.
		assertTrue(sp.salvarLista(app, lista(false, 5, "Bravo", "Alfa"), false));
		List<ListaItem> itens = ListaItem.loadItens(app, 5);
		assertEquals("Alfa", itens.get(0).descricao);
		assertEquals("v1", itens.get(0).getVariavelByIndex(0));
		// Sending list 5 again with only Charlie leaves one loaded item, so the new payload takes
		// the place of the earlier items.
		assertTrue(sp.salvarLista(app, lista(false, 5, "Charlie"), false));
		assertEquals(1, ListaItem.loadItens(app, 5).size());

		// With the cascade layout, the extra parent id is read, and the item loads under parent 9.
		assertTrue(sp.listaCascade(app, lista(true, 6, "Filho"), false));
		itens = ListaItem.loadItens(app, 6, 9);
		assertEquals(9, itens.get(0).listaItemPaiId);
		assertEquals("Filho", itens.get(0).descricao);
	}
}
