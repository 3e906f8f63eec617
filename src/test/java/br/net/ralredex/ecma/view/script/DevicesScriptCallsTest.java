/*
 * Tests ScriptBroker calls that scripts make: the supervisor gate, SMS sending and the diagnostic
 * dump. codigoSupervisor and informar are public helpers. The first computes the code from the
 * clock, and the second types a code into the newest alert and confirms it. Each validateAccess
 * call appends liberado on success or negado on failure to one shared list, whose order is then
 * checked.
 */
package br.net.ralredex.ecma.view.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Chamadas de script: o código do supervisor que libera uma ação e o envio de SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesScriptCallsTest {

	/** O código que o supervisor dá: dígitos 3 em diante da hora (ms) em que o pedido abriu. */
	public static String codigoSupervisor(int digitos) {
		// The code is computed from the current clock. With 4 digits and a time of 1709647629123
		// ms, substring(2, 6) gives 0964. It must be taken close to when the request opens, and
		// the digit count cannot exceed 11 for a 13-digit value.
		return Long.toString(System.currentTimeMillis()).substring(2, 2 + digitos);
	}

	/** Digita o código no pedido aberto e confirma. */
	public static void informar(String codigo) {
		AlertDialog pedido = ShadowAlertDialog.getLatestAlertDialog();
		// The code field is the second child of the dialog's view. The looper is idled after the
		// click so the success or failure callback runs before returning.
		EditText senha = (EditText) ((android.view.ViewGroup) shadowOf(pedido).getView()).getChildAt(1);
		senha.setText(codigo);
		pedido.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void supervisorCodeOpensTheGateAndAWrongOneKeepsItShut() {
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> saidas = new ArrayList<String>();
		String codigo = codigoSupervisor(4);
		ScriptBroker.validateAccess(tela, () -> saidas.add("liberado"), erro -> saidas.add("negado"));
		informar(codigo);
		ScriptBroker.validateAccess(tela, () -> saidas.add("liberado"), erro -> saidas.add("negado"));
		// The wrong code is 0000, or 0001 when the real code happens to be 0000, so the second
		// attempt never matches.
		informar(codigo.equals("0000") ? "0001" : "0000");
		assertEquals(List.of("liberado", "negado"), saidas);
	}

	@Test
	public void textMessageIsSent() {
		ScriptBroker.sendTextMessage("+5511987654321", "OS 55 concluída");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+5511987654321", sms.getDestinationAddress());
		assertEquals("OS 55 concluída", sms.getText());
	}

	@Test
	public void diagnosticDumpIsSavedInDownloads() throws InterruptedException {
		File pasta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		ScriptBroker.executeDumpAll();
		File[] dumps = null;
		// The dump is awaited for up to 100 rounds of 50 ms, about 5 s. Waiting stops once a
		// non-empty dump_all_*.txt file appears in Downloads.
		for (int i = 0; i < 100 && (dumps == null || dumps.length == 0 || dumps[0].length() == 0); i++) {
			Thread.sleep(50);
			dumps = pasta.listFiles((dir, nome) -> nome.startsWith("dump_all_") && nome.endsWith(".txt"));
		}
		assertEquals(1, dumps.length);
		assertTrue(dumps[0].length() > 0);
	}
}
