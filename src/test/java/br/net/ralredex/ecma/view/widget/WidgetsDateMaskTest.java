/*
 * Checks the date mask by typing into a freshly built date row and reading its text and error. The
 * mask adds a slash after the day and after the month, and it drops digits beyond eight. The row
 * shows a message for a bad day, month or year, and for a date that does not exist.
 */
package br.net.ralredex.ecma.view.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Editable;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsDateMaskTest {

	/**
	 * Robolectric supplies a live Activity so the row can create real Android views.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Digita tecla a tecla ('<' apaga) na linha de data do formulário; devolve "texto|aviso". */
	private String type(String keys) {
		// Each call builds a new row, so no typed text carries over between assertions.
		TextInputLayout row = (TextInputLayout) new InputItemDate(activity, "Data", 0, null, true, true, null).createView(activity);
		EditText edit = row.getEditText();
		for (char c : keys.toCharArray()) {
			if (c == '<') {
				Editable text = edit.getText();
				text.delete(text.length() - 1, text.length());
			} else {
				edit.append(String.valueOf(c));
			}
		}
		// Concatenation turns a missing error into the word null, so "12/|null" means no error is
		// shown.
		return edit.getText() + "|" + row.getError();
	}

	@Test
	public void maskPutsTheSeparatorsAndDropsTheExtraDigits() {
		assertEquals("1|null", type("1"));
		assertEquals("12/|null", type("12"));
		// Backspace after "12/" removes the slash the mask added and leaves "12".
		assertEquals("12|null", type("12<"));
		assertEquals("12/03/|null", type("1203"));
		// The ninth digit is dropped, so 150320249 gives 15/03/2024.
		assertEquals("15/03/2024|null", type("150320249"));
	}

	@Test
	public void invalidDayMonthYearAndDateShowTheirMessage() {
		// A lone 4 is already flagged, because no two-digit day can begin with it.
		assertEquals("4|Dia inválido", type("4"));
		assertEquals("00/|Dia inválido", type("00"));
		assertEquals("32/|Dia inválido", type("32"));
		assertEquals("12/2|Mês inválido", type("122"));
		assertEquals("12/13/|Mês inválido", type("1213"));
		assertEquals("12/12/3|Ano inválido", type("12123"));
		assertEquals("12/12/21|Ano inválido", type("121221"));
		// Each part is in range, but 31 February does not exist, so the date as a whole is
		// rejected.
		assertEquals("31/02/2024|Data inválida", type("31022024"));
	}
}
