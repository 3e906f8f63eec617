/*
 * Runs script snippets the way a process script runs. executar wraps a body in onMain(context) and
 * has ScriptManager create the script instance for the test activity. It then invokes onMain
 * through EventMap for ProcessoEvent with that activity as context, and turns the result into a
 * string with Rhino's Context.toString. Each snippet joins its results into one delimited string,
 * so a single assertion checks many calls. The calls cover ListBroker reading and writing a list
 * database, DBInstancia records and ScriptBroker helpers.
 */
package br.net.ralredex.ecma.view.script;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import br.net.ralredex.api.ListaDefinicao;
import br.net.ralredex.api.ScriptStore;
import br.net.ralredex.api.ecma.EventMap;
import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.ecma.events.ProcessoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The script API as a process script calls it from its onMain (utils.js first, as ScriptManager evaluates it).
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptApiTest {

	/**
	 * One activity per test serves both as the script's context and as the owner of any dialog the
	 * script opens.
	 */
	private final Activity tela = Robolectric.buildActivity(Activity.class).setup().get();

	private String executar(String corpo) {
		return Context.toString(EventMap.create(ProcessoEvent.class).invoke2(
				ScriptManager.createInstance(tela, "function onMain(context) {" + corpo + "}", "teste"), tela,
				ProcessoEvent.onMain, tela));
	}

	@Test
	public void listBrokerReadsAndWritesADownloadedList() {
		// the list database as the sync leaves it (bancos.json of the back-end stand-in, list 20 version 1)
		SQLiteDatabase banco = SQLiteDatabase.openOrCreateDatabase(ListaDefinicao.getDatabaseLocation(20, 1), null);
		// The table is created directly in the file for list 20 version 1. ListaDefinicao.save
		// then registers that version so ListBroker can open it.
		banco.execSQL("CREATE TABLE Equipamento (Id INTEGER PRIMARY KEY, Descricao TEXT NOT NULL, ClienteId INTEGER, Serie TEXT)");
		banco.execSQL("INSERT INTO Equipamento VALUES (1, 'Forno elétrico', 1, 'FE-2201'), (3, 'Câmara fria', 2, 'CF-7710')");
		banco.close();
		ListaDefinicao.save(20, 1);

		// Trace: the insert adds Freezer with ClienteId 2, and the update renames Id 3 to Câmara
		// fria 2. The where on ClienteId 2, ordered by Id, returns Id 3 then Id 4, which gives
		// 2:Câmara fria 2,Freezer.
		assertEquals("2:Câmara fria 2,Freezer", executar(
				"var escrita = ListBroker.builder(20, 'Equipamento', ['Id', 'Descricao', 'ClienteId'], [4, 7, 4]);"
						+ "escrita.insert({Id: 4, Descricao: 'Freezer', ClienteId: 2});"
						+ "escrita.update({Descricao: 'Câmara fria 2'}, 'Id = ?', ['3']);"
						+ "var itens = ListBroker.reader(20).setTableName('Equipamento').js.where('ClienteId = ?', ['2'], 'Id');"
						+ "return itens.length + ':' + itens[0].Descricao + ',' + itens[1].Descricao;"));

		// issue 26: the rawQuery sort order (#77), a REAL read as double (#83), the child and title slots of line.getAll (#79, #81)
		assertEquals("Freezer 1.3333333333333333|Forno elétrico,FE-2201|Forno elétrico,1,FE-2201", executar(
				"var r = ListBroker.reader(20).js.rawQuery('SELECT Descricao, Id / 3.0 AS Terco FROM Equipamento', null, null, 'Id DESC');"
						+ "var linhas = ListBroker.reader(20).setTableName('Equipamento').line;"
						+ "var a = linhas.getAll('Descricao', 'Serie').get(0), b = linhas.getAll('Descricao', 'Serie', 'Id').get(0);"
						+ "return r[0].Descricao + ' ' + r[0].Terco + '|' + a.line2 + ',' + a.line4 + '|' + b.line2 + ',' + b.line3 + ',' + b.line4;"));
	}

	@Test
	public void dbInstanciaKeepsTheScriptsRecords() {
		// Trace: the record is created with passo 1, overwritten to passo 2 through getByKey and
		// read back. The getAll element saved with passo 3 updates that same record, so the total
		// stays 1. After delete, getByKey returns null.
		assertEquals("{\"passo\":2}|{\"passo\":3}|1|true", executar(
				"var DBInstancia = br.net.ralredex.ecma.view.db.DBInstancia;"
						+ "DBInstancia.criarInstancia(context, 'Rascunho', 'os-9001', '{\"passo\":1}').save(context);"
						+ "var r = DBInstancia.getByKey(context, 'Rascunho', 'os-9001'); r.setContent('{\"passo\":2}'); r.save(context);"
						+ "var lido = DBInstancia.getByKey(context, 'Rascunho', 'os-9001').getContent();"
						// issue 26 #65: an element of getAll saved again updates its own record
						+ "var e = DBInstancia.getAll(context, 'Rascunho').get(0); e.setContent('{\"passo\":3}'); e.save(context);"
						+ "var total = DBInstancia.getAll(context, 'Rascunho').size(); lido += '|' + DBInstancia.getByKey(context, 'Rascunho', 'os-9001').getContent(); r.delete(context);"
						+ "return lido + '|' + total + '|' + (DBInstancia.getByKey(context, 'Rascunho', 'os-9001') == null);"));
	}

	@Test
	public void scriptBrokerHelpersGiveTheirResults() {
		// The expected 7, 34 and 12 are the session, identifier and company that the helpers read
		// after ScriptStore.sessao(1).
		ScriptStore.sessao(1);
		// Trace: 5 to 8 March is 3 days, round(2.456, 2) is 2.46, and decrypting with the key used
		// to encrypt gives laudo back. The alert opened during the script is checked after the
		// script returns.
		assertEquals("05/03/2024 14:07:09|05/03/2024|14:07:09|3|1234.5|2.46|laudo|7|34|12|true", executar(
				"var t = ScriptBroker.dateParse('05/03/2024 14:07:09', 'dd/MM/yyyy HH:mm:ss');"
						+ "ScriptBroker.alert(context, 'Aviso', 'Sem sinal', function () { context.setTitle('fechado'); });"
						+ "return [ScriptBroker.formatDatetime(t), ScriptBroker.formatDate(t), ScriptBroker.formatTime(t),"
						+ " ScriptBroker.daysBetween(new java.util.Date(t), new java.util.Date(ScriptBroker.dateParse('08/03/2024', 'dd/MM/yyyy'))),"
						+ " ScriptBroker.currency(1234.5), ScriptBroker.round(2.456, 2),"
						+ " ScriptBroker.decrypt(ScriptBroker.encrypt('laudo', 'chave123'), 'chave123'),"
						+ " ScriptBroker.getSessao(), ScriptBroker.getIdentificador(), ScriptBroker.getEmpresa(),"
						+ " ScriptBroker.getIsAdmin()].join('|');"));

		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sem sinal", shadowOf(alerta).getMessage().toString());
		// The negative button runs the alert's callback. After the looper idles, the callback has
		// set the activity title to fechado.
		alerta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("fechado", tela.getTitle().toString());
	}
}
