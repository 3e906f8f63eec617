/*
 * Fills a scripted form through the same touches a user makes and checks what the script receives.
 * row idles the main looper before reading a child, so pending redraws land first. edit taps a
 * row, types into the dialog's EditText, reads the text after the field's mask has acted and only
 * then confirms. type appends one character at a time, and value reads the second TextView of a
 * row. The second test checks a date given as milliseconds text and the key listeners each input
 * type installs.
 */
package br.net.ralredex.ecma.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.DateKeyListener;
import android.text.method.TimeKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetsFormTest {

	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position);
	}

	/** Toca na linha, digita no campo do diálogo e confirma; devolve o texto que a máscara deixou no campo. */
	private static String edit(ListView list, int position, String typed) {
		shadowOf(list).performItemClick(position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(typed);
		// Read before the positive button closes the dialog, so this is the masked text in the
		// field; "1234" in the currency field becomes "12,34".
		String shown = field.getText().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return shown;
	}

	private static void type(EditText field, String keys) {
		for (char c : keys.toCharArray()) {
			// Appending one character per call puts each keystroke through the field's formatting,
			// as typing would.
			field.append(String.valueOf(c));
		}
	}

	private static String value(ListView list, int position) {
		// Child 1 of the row's ViewGroup is the value text.
		return ((TextView) ((ViewGroup) row(list, position)).getChildAt(1)).getText().toString();
	}

	@Test
	public void formInputsReachTheScript() {
		// Rows follow the add order: Nome, Valor, Data, Ativo, Tipo; tipo is created first but
		// added last, so it is row 4.
		EcmaListInputScriptActivity activity = WidgetsScript.open(EcmaListInputScriptActivity.class, "{"
				+ "onCreate: function(state) { var self = this; this.setContentView(R.layout.base_script_list_input);"
				+ " var W = br.net.ralredex.ecma.view.widget, T = br.net.ralredex.ecma.view.util.InputTypeField;"
				+ " var tipo = new W.InputItem(this, 'Tipo', '', T.any, 20, true, false, 0, false, false, null, null, null, null);"
				+ " var ativo = new W.InputItemSwitch(this, 'Ativo', 'Sim', 'Não', false, false, true, null,"
				+ "  function(checked) { ativo.setState(checked); ativo.refresh(); });"
				+ " this.addInputItem(new W.InputItem(this, 'Nome', '', T.any, 20, true, true, 0, false, false, null, null, null, null));"
				+ " this.addInputItem(new W.InputItem(this, 'Valor', '', T.currency, 10, true, true, 2, true, false, null, null, null, null));"
				+ " this.addInputItem(W.builder.DateBuilder.builder(this, 'Data', 0, 'dd/MM/yyyy', true, true).setIsDialog(false).create());"
				+ " this.addInputItem(ativo); this.addInputItem(tipo); this.bind(); this.setListener();"
				+ " function botao(texto, acao) { var b = new android.widget.Button(self); b.setText(texto); b.setOnClickListener(acao); self.addButton(b); }"
				+ " botao('Tipo', function(v) { var E = br.net.ralredex.ecma.view.entity.ListaItem;"
				+ "  ScriptBroker.alertLists(self, 'Tipo', new br.net.ralredex.ecma.view.adapter.ListaItemAdapter(self, R.layout.item_text,"
				+ "   [new E(1, 'Corretiva'), new E(2, 'Preventiva')]), function(list, view, position, id) {"
				+ "   tipo.setConteudo(list.getItemAtPosition(position).descricao); self.refreshControls(); }, function() {}); });"
				+ " botao('Salvar', function(v) { android.widget.Toast.makeText(self,"
				+ "  self.isValid() ? 'Gravado: ' + self.getFields() : 'Incompleto', 0).show(); }); } }");
		ListView list = activity.getListView();

		edit(list, 0, "Maria");
		assertEquals("Maria", value(list, 0));
		// The currency item has 2 decimals, so the four typed digits show as "12,34" in the field
		// and the row, and getFields later reports 12.34.
		assertEquals("12,34", edit(list, 1, "1234"));
		assertEquals("12,34", value(list, 1));

		TextInputLayout data = (TextInputLayout) row(list, 2);
		// Data is inline (setIsDialog(false)), so its row is a TextInputLayout and the digits go
		// straight into its EditText, which inserts the slashes.
		type(data.getEditText(), "15032024");
		assertEquals("15/03/2024", data.getEditText().getText().toString());

		// Clicking the switch row runs the script callback, which sets the state and refreshes, so
		// the row shows the 'Sim' text for true.
		shadowOf(list).performItemClick(3);
		assertEquals("Sim", value(list, 3));

		// Toolbar child 0 is the 'Tipo' button; picking position 1 in its list dialog sets tipo's
		// content to 'Preventiva', and refreshControls redraws row 4.
		activity.getToolbarBottomHorizontal().getChildAt(0).performClick();
		ListView tipos = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView();
		shadowOf(tipos).performItemClick(1);
		assertEquals("Preventiva", value(list, 4));

		activity.getToolbarBottomHorizontal().getChildAt(1).performClick();
		// isValid passes, and getFields lists the values in add order: name, currency as a number,
		// date as milliseconds, switch state, type.
		assertEquals("Gravado: [Maria, 12.34, 1710504000000, true, Preventiva]", ShadowToast.getTextOfLatestToast());
	}

	/** Issue 25: a data dada em milissegundos como texto aparece na linha, e os campos de data, hora e várias linhas têm seu teclado. */
	@Test
	public void dateTextAndInputTypesReachTheFields() {
		EcmaListInputScriptActivity form = WidgetsScript.open(EcmaListInputScriptActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_list_input);"
				+ " this.addInputItem(br.net.ralredex.ecma.view.widget.builder.DateBuilder.builder(this, 'Visita', '1710504000000',"
				+ "  'dd/MM/yyyy', true, true, null).create()); this.bind(); } }");
		// The millisecond text given to the builder is shown in the row through its dd/MM/yyyy
		// pattern.
		assertEquals("15/03/2024", value(form.getListView(), 0));

		EcmaScriptActivity activity = WidgetsScript.open(EcmaScriptActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_activity); var T = br.net.ralredex.ecma.view.util.InputTypeField;"
				+ " var self = this; [T.date, T.time, T.multi_line].forEach(function(tipo, i) {"
				+ "  var campo = new android.widget.EditText(self); campo.setId(i + 1); campo.setInputType(tipo); self.addControl(campo); }); } }");
		// forEach indices start at 0, so ids 1, 2 and 3 are the date, time and multi_line fields
		// in that order.
		assertTrue(((EditText) activity.findViewById(1)).getKeyListener() instanceof DateKeyListener);
		assertTrue(((EditText) activity.findViewById(2)).getKeyListener() instanceof TimeKeyListener);
		assertFalse(((EditText) activity.findViewById(3)).isSingleLine());
	}
}
