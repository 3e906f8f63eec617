/*
 * Drives searchable and expandable scripted lists and checks that the typed filter, the row
 * contents and clicks reach the script. search sets the query without submitting and polls until
 * the list has the expected number of children, since filtering finishes later. row reads a row's
 * description text. click performs an item click with the row's view, position and id, then idles
 * so the script's handler runs. Two tests repeat one script over tables of adapters or screen
 * types.
 */
package br.net.ralredex.ecma.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.SearchView;
import android.widget.TextView;

import br.net.ralredex.ecma.view.floating.FloatingActionsMenu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetsListTest {

	/** Digita na busca e espera o filtro (que roda em thread própria) redesenhar a lista com rows linhas. */
	private static void search(SearchView search, AbsListView list, String text, int rows) throws InterruptedException {
		search.setQuery(text, false);
		// Up to 100 rounds of 20 ms; if the count never matches, the loop just ends and the
		// following assertions decide.
		for (int i = 0; i < 100 && list.getChildCount() != rows; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String row(AbsListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.textViewDescricao)).getText().toString();
	}

	private static void click(AbsListView list, int position) {
		// Position and id come from the list itself, so in an expandable list the position counts
		// group and child rows together.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void itemsAreFilteredByTheTypedTextAndTheClickReachesTheScript() throws Exception {
		EcmaSearchableActivity activity = WidgetsScript.open(EcmaSearchableActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_list);"
				+ " var itens = new java.util.ArrayList(), E = br.net.ralredex.ecma.view.entity.ListaItem;"
				+ " itens.add(new E(1, 'Banana')); itens.add(new E(2, 'Laranja')); itens.add(new E(3, 'Ananás'));"
				+ " this.setListAdapter(new br.net.ralredex.ecma.view.adapter.ItemAdapter(this, R.layout.extend_item, itens)); },"
				+ "onListItemClick: function(l, v, position, id) {"
				+ " android.widget.Toast.makeText(this, 'Escolhido: ' + l.getAdapter().getItem(position).descricao, 0).show(); } }");
		// "ana" keeps Banana and Ananás and drops Laranja, in their original order.
		search(activity.getSearchView(), activity.getListView(), "ana", 2);
		assertEquals("Banana", row(activity.getListView(), 0));
		assertEquals("Ananás", row(activity.getListView(), 1));

		click(activity.getListView(), 1);
		assertEquals("Escolhido: Ananás", ShadowToast.getTextOfLatestToast());
	}

	/** Issue 25: após a busca as linhas guardam os itens do script, e uma linha sem texto não mostra o da linha anterior. */
	@Test
	public void lineRowsKeepTheScriptItemsAndClearAMissingLine() throws Exception {
		// Each row gives the adapter class, the interface the script implements, that interface's
		// getter name and the entity constructor call spliced into the script.
		String[][] adapters = {{"ItemGeoAdapter", "IItemGeo", "getItemGeo", "new E.ItemGeo(null, '', 0, 0, 0, null, linha1, linha2)"},
				{"LineAdapter", "IItemLine", "getItemLine", "new E.ItemLine(null, 0, linha1, linha2)"}};
		for (String[] adapter : adapters) {
			EcmaSearchableActivity activity = WidgetsScript.open(EcmaSearchableActivity.class, "{"
					+ "onCreate: function(state) { this.setContentView(R.layout.base_script_list); var E = br.net.ralredex.ecma.view.entity;"
					+ " function item(os, linha1, linha2) { var linha = " + adapter[3] + ";"
					+ "  return new br.net.ralredex.ecma.view.interfaces." + adapter[1] + "({" + adapter[2] + ": function() { return linha; },"
					+ "  getResumo: function() { return os; } }); }"
					+ " var itens = new java.util.ArrayList(); itens.add(item('OS 1', 'Banana', 'Centro')); itens.add(item('OS 2', null, 'Ananás'));"
					+ " this.setListAdapter(new br.net.ralredex.ecma.view.adapter." + adapter[0] + "(this, R.layout.item_line, itens)); },"
					+ "onListItemClick: function(l, v, position, id) {"
					+ " android.widget.Toast.makeText(this, 'Escolhido: ' + l.getAdapter().getItem(position).getResumo(), 0).show(); } }");
			AbsListView list = activity.getListView();
			// Only 'OS 2' matches "aná", and its first line is null, so its row's line1 must be
			// empty rather than 'Banana' left over from the row that showed 'OS 1'.
			search(activity.getSearchView(), list, "aná", 1);
			assertEquals(adapter[0], "", ((TextView) list.getChildAt(0).findViewById(R.id.line1TextView)).getText().toString());

			click(list, 0);
			// The click reaches onListItemClick with the script's own item, whose getResumo gives
			// 'OS 2'.
			assertEquals(adapter[0], "Escolhido: OS 2", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Issue 14: o menu lateral e a ação flutuante do script aparecem e levam o toque ao script em cada tipo de tela. */
	@Test
	@SuppressWarnings("unchecked")
	public void drawerItemAndFloatingActionReachTheScriptOnEachScreenType() {
		Object[][] telas = {{EcmaScriptListActivity.class, "base_script_list"},
				{EcmaScriptExpandableListActivity.class, "base_script_expandable_list"}, {EcmaScriptTabActivity.class, "base_script_tab"},
				{EcmaScriptMapActivity.class, "activity_map"}, {EcmaScriptGalleryActivity.class, "base_script_gallery"},
				{EcmaListInputScriptActivity.class, "base_script_list_input"}};
		for (Object[] tela : telas) {
			Activity activity = WidgetsScript.open((Class<Activity>) tela[0], "{ onCreate: function(s) { var self = this;"
					+ " this.setContentView(R.layout." + tela[1] + "); this.addMenu(new br.net.ralredex.ecma.view.entity.MenuDrawer(0, 7, 0, 'OS 7'));"
					+ " var acao = new br.net.ralredex.ecma.view.floating.FloatingActionButton(this); acao.setTitle('Sincronizar');"
					+ " acao.setOnClickListener(function(v) { android.widget.Toast.makeText(self, 'ação ' + self, 0).show(); }); this.addActions(acao); },"
					+ " onNavigationItemSelected: function(item) { android.widget.Toast.makeText(this, item.getItemId() + ' ' + this, 0).show(); } }");
			NavigationView drawer = activity.findViewById(R.id.nav_view);
			assertTrue(drawer.getMenu().performIdentifierAction(7, 0));
			// The toast includes the activity's toString, which shows that the handler of this
			// very screen answered.
			assertEquals("7 " + activity, ShadowToast.getTextOfLatestToast());
			FloatingActionsMenu acoes = activity.findViewById(R.id.floatingActions);
			acoes.expand();
			acoes.getChildAt(0).performClick();
			assertEquals("ação " + activity, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void cursorGroupsAreFilteredAndGroupAndChildClicksReachTheScript() throws Exception {
		EcmaExpandableSearchableActivity activity = WidgetsScript.open(EcmaExpandableSearchableActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_expandable_list);"
				+ " var regioes = ['Norte', 'Sul', 'Sudeste'];"
				+ " function grupos(texto) { var c = new android.database.MatrixCursor(['_id', 'Nome']);"
				+ "  for (var i = 0; i < regioes.length; i++) if (regioes[i].indexOf(texto) >= 0) c.addRow([i, regioes[i]]); return c; }"
				+ " function linha(context, parent) { return android.view.LayoutInflater.from(context).inflate(R.layout.extend_item, parent, false); }"
				+ " function texto(view, cursor) { view.findViewById(R.id.textViewDescricao).setText(cursor.getString(1)); }"
				+ " var adapter = new br.net.ralredex.ecma.view.adapter.CursorExpandableAdapter(this, grupos(''));"
				+ " adapter.setOnNewGroup(function(context, cursor, expanded, parent) { return linha(context, parent); });"
				+ " adapter.setOnNewChild(function(context, cursor, last, parent) { return linha(context, parent); });"
				+ " adapter.setOnBindGroup(function(view, context, cursor, expanded) { texto(view, cursor); });"
				+ " adapter.setOnBindChild(function(view, context, cursor, last) { texto(view, cursor); });"
				+ " adapter.setOnChildren(function(grupo) { var c = new android.database.MatrixCursor(['_id', 'Nome']);"
				+ "  c.addRow([1, grupo.getString(1) + ' 1']); c.addRow([2, grupo.getString(1) + ' 2']); return c; });"
				+ " adapter.setOnGroupFilter(grupos); this.setListAdapter(adapter); this.setOnGroupClick(); this.setOnChildClick(); },"
				+ "onGroupClick: function(parent, v, group, id) { parent.expandGroup(group); },"
				+ "onChildClick: function(parent, v, group, child, id) {"
				+ " android.widget.Toast.makeText(this, 'Filho ' + group + '/' + child, 0).show(); } }");
		AbsListView list = activity.getListView();
		// Before any search, all three regions are groups.
		assertEquals(3, list.getChildCount());
		// grupos keeps the regions containing the text by indexOf, which is case-sensitive, so
		// "Su" leaves Sul and Sudeste.
		search(activity.getSearchView(), list, "Su", 2);
		assertEquals("Sul", row(list, 0));
		assertEquals("Sudeste", row(list, 1));

		// Clicking group row 1 (Sudeste) runs onGroupClick, which expands it; its two children
		// take rows 2 and 3, so row 3 is "Sudeste 2".
		click(list, 1);
		assertEquals("Sudeste 2", row(list, 3));
		// Row 3 is child 1 of group 1, giving "Filho 1/1".
		click(list, 3);
		assertEquals("Filho 1/1", ShadowToast.getTextOfLatestToast());
	}
}
