/*
 * Robolectric tests that each check one behaviour of the core helpers: Utils.sleep returning
 * within a bound, log levels set from the controller's logLevel, decimal text formatting,
 * ListaComplexa deactivation next to plain Lista rows, and the true results of delete and update
 * calls. Each test writes its own rows through save or insert and reads them back through the
 * entity's loaders or a raw DB query.
 */
package br.net.ralredex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import br.net.ralredex.api.db.DB;
import br.net.ralredex.api.entity.Lista;
import br.net.ralredex.api.entity.ListaComplexa;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.db.DBInstancia;
import br.net.ralredex.ecma.view.entity.ListaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreSlipsTest {

	/**
	 * Robolectric application context, passed to ListaItem.loadItens and DBInstancia.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** issue 9 #6 */
	@Test
	public void sleepEsperaOTempoPedido() {
		// Only an upper bound is checked: the call must return within 5000 ms of the 50 ms
		// requested. A sleep that hangs fails the test, but one that returns early still passes.
		long inicio = System.currentTimeMillis();
		Utils.sleep(50);
		assertTrue(System.currentTimeMillis() - inicio < 5000);
	}

	/** issue 15 #7: o nível menos grave ligado escolhe o do logback, então a máscara padrão 7 mantém info e warn */
	@Test
	public void mascaraDeLogMantemOsNiveisLigados() {
		// logLevel must be set before Logs.configure reads it. With 7, the test expects info and
		// warn to be on and debug to be off.
		OSEController.getController().logLevel = 7;
		Logs.configure(false);
		org.slf4j.Logger log = Logs.of(CoreSlipsTest.class);
		assertTrue(log.isInfoEnabled() && log.isWarnEnabled());
		assertFalse(log.isDebugEnabled());
	}

	/** issue 15 #8 */
	@Test
	public void decimalFormatArredondaNosDigitosPedidos() {
		// The expected text rounds .567 to .57, puts a dot between thousands and a comma before
		// the decimals.
		assertEquals("1.234,57", Utils.decimalFormat(1234.567, 2, true));
	}

	/** issue 9 #7 */
	@Test
	public void listaComplexaUsaASuaTabela() throws Exception {
		// A plain Lista and a ListaComplexa share list definition 3. The complex item has parent
		// item 1.
		Lista l = new Lista();
		l.listaItemId = 1;
		l.listaDefinicaoId = 3;
		l.descricao = "Simples";
		l.ativo = true;
		l.save();
		ListaComplexa c = new ListaComplexa();
		c.listaItemId = 2;
		c.listaItemPaiId = 1;
		c.listaDefinicaoId = 3;
		c.descricao = "Complexa";
		c.ativo = true;
		c.save();

		// After every complex item of definition 3 is deactivated, the plain item still loads,
		// while nothing loads under parent 1.
		ListaComplexa.desativarTodos(3);
		assertEquals(1, ListaItem.loadItens(app, 3).size());
		assertEquals(0, ListaItem.loadItens(app, 3, 1).size());

		// The raw query on ListaComplexa.TABLE still counts one row, so deactivation leaves the
		// row in its own table rather than removing it.
		DB db = new DB(true);
		Cursor cursor = db.query(ListaComplexa.TABLE, ListaComplexa.COLUMNS, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
		db.close();
	}

	/** issue 9 #10 */
	@Test
	public void deleteEUpdateDevolvemSucesso() throws Exception {
		DBInstancia i = DBInstancia.criarInstancia(app, "T", "id", "x");
		i.save(app);
		assertTrue(i.delete(app));

		// update is expected to return true, and the new situacao 3 is read back by control id.
		Arquivo.insert((byte) 2, "C-2", new byte[]{1});
		Arquivo a = Arquivo.getByControleId("C-2");
		assertTrue(Arquivo.update(a.arquivoId, (byte) 3));
		assertEquals(3, Arquivo.getSituacao("C-2"));
	}
}
