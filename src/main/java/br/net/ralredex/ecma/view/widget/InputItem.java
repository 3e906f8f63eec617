/*
 * Models one form field that is edited through a dialog and kept as text in conteudo. createView
 * builds a three-line row (label, formatted value, error), which updateView refreshes by child
 * index. executeEditDialog picks the date and time pickers or a text dialog by inputType. A
 * confirmed edit writes conteudo and calls the type-specific listener when there is one; confirm
 * then clears the error, passes conteudo to the item listener and refreshes the list. Cancelling
 * any dialog goes to cancel, and the current dialog is kept so destroy can close it.
 */
package br.net.ralredex.ecma.view.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.DateHelper;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.interfaces.IAdapterInputItem;
import br.net.ralredex.ecma.view.interfaces.IDatetimeListener;
import br.net.ralredex.ecma.view.interfaces.IInputItemCancelListener;
import br.net.ralredex.ecma.view.interfaces.IInputItemListener;
import br.net.ralredex.ecma.view.interfaces.INumberListener;
import br.net.ralredex.ecma.view.listeners.RefreshListener;
import br.net.ralredex.ecma.view.util.InputTypeField;
import br.net.ralredex.ecma.view.util.UIHelper;

import java.util.Calendar;

import org.slf4j.Logger;

/**
 * Item de formulário editado em diálogo. A linha mostra a descrição e o conteúdo; o clique (em
 * modo edição) abre um diálogo conforme o inputType (InputTypeField): data/hora abrem os seletores
 * de data e hora (conteúdo = milissegundos em texto, exibido com o pattern), números decimais com
 * controle de moeda usam a máscara de centavos (conteúdo = número com ponto), os demais um campo
 * de texto.
 */
public class InputItem extends InputItemBase {

	private static final Logger LOG = Logs.of(InputItem.class);

	/**
	 * Holds either an InputTypeField date/time constant or android InputType bits (class, flags,
	 * variation), and the helpers below test it both ways.
	 */
	private final int inputType;
	/**
	 * Zero or less means no limit. For the currency mask it caps the number of digits rather than
	 * the text length.
	 */
	private final int maxLength;
	private final boolean required;
	/**
	 * Decimal places used by formatNumber; parseCurrency divides by 10 to this power.
	 */
	private final int decimalPoints;
	private final boolean currencyControl;
	private final boolean showSymbol;
	private final IInputItemListener listener;
	private final IInputItemCancelListener cancelListener;
	private final INumberListener numberListener;
	private final IDatetimeListener datetimeListener;
	/**
	 * When null, getPattern picks a default by type.
	 */
	private String dateTimePattern;
	/**
	 * The last dialog shown, kept only so destroy can dismiss it.
	 */
	private Dialog dialog;

	public InputItem(Context context, String descricao, String conteudo, int inputType, int maxLength,
			boolean required, boolean enabled, int decimalPoints, boolean currencyControl, boolean showSymbol,
			IInputItemListener listener, IInputItemCancelListener cancelListener,
			INumberListener numberListener, IDatetimeListener datetimeListener) {
		this.descricao = descricao;
		this.conteudo = conteudo == null ? "" : conteudo;
		this.inputType = inputType;
		this.maxLength = maxLength;
		this.required = required;
		this.enabled = enabled;
		this.decimalPoints = decimalPoints;
		this.currencyControl = currencyControl;
		this.showSymbol = showSymbol;
		this.listener = listener;
		this.cancelListener = cancelListener;
		this.numberListener = numberListener;
		this.datetimeListener = datetimeListener;
	}

	public void setDateTimePattern(String pattern) {
		this.dateTimePattern = pattern;
	}

	private boolean isDateTime() {
		return inputType == InputTypeField.date || inputType == InputTypeField.date_time || inputType == InputTypeField.time;
	}

	private boolean isNumber() {
		// Compares only the class bits, so flags such as signed or decimal don't change the
		// answer.
		return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER;
	}

	/**
	 * Máscara de centavos: só para números decimais com controle de moeda.
	 */
	private boolean isCurrency() {
		// E.g. TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL with currencyControl true is a
		// currency field; without the decimal flag it edits as plain digits.
		return isNumber() && currencyControl && (inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0;
	}

	private String getPattern() {
		if (dateTimePattern != null) {
			return dateTimePattern;
		}
		if (inputType == InputTypeField.time) {
			return "HH:mm";
		}
		// date_time gets both date and time; date and any other type fall through to the date-only
		// pattern.
		return inputType == InputTypeField.date_time ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy";
	}

	private String formatNumber(double value) {
		String text = Utils.decimalFormat(value, decimalPoints, true);
		// The symbol is only a prefix; parseCurrency drops it with every other non-digit when the
		// text is read back.
		return showSymbol ? "R$ " + text : text;
	}

	/**
	 * Texto exibido na linha: data formatada, número formatado ou o próprio conteúdo.
	 */
	private String getTexto() {
		if (conteudo.length() == 0) {
			return "";
		}
		try {
			if (isDateTime()) {
				// For the date types, conteudo holds milliseconds as text, as setDateTime stores
				// it.
				return DateHelper.dateTimeFormat(Long.parseLong(conteudo), getPattern());
			}
			if (isCurrency()) {
				return formatNumber(Double.parseDouble(conteudo));
			}
		} catch (NumberFormatException e) {
			// Content that does not parse as the type expects is logged and shown as stored rather
			// than hidden.
			LOG.error("getTexto {}", conteudo, e);
		}
		return conteudo;
	}

	@Override
	public View createView(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		int pad = UIHelper.dpToPx(context, 12);
		row.setPadding(pad, pad, pad, pad);
		TextView label = new TextView(context);
		label.setTextSize(12);
		row.addView(label);
		TextView value = new TextView(context);
		value.setTextSize(18);
		row.addView(value);
		TextView errorView = new TextView(context);
		errorView.setTextColor(Color.RED);
		row.addView(errorView);
		// Children are added in the order updateView reads them, indexes 0, 1 and 2; reordering
		// them breaks updateView.
		updateView(row);
		return row;
	}

	@Override
	public void updateView(View realView) {
		LinearLayout row = (LinearLayout) realView;
		((TextView) row.getChildAt(0)).setText(required ? descricao + " *" : descricao);
		((TextView) row.getChildAt(1)).setText(getTexto());
		TextView errorView = (TextView) row.getChildAt(2);
		errorView.setText(error);
		// The error line takes space only while there is an error.
		errorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
		row.setEnabled(enabled);
		row.setAlpha(enabled ? 1f : 0.5f);
		row.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isValid() {
		// Only emptiness is checked here; an error already set keeps the item invalid.
		if (required && conteudo.length() == 0) {
			setError("Campo obrigatório");
			return false;
		}
		return error == null;
	}

	/**
	 * Fora do modo edição o item não tem ação própria: só atualiza a lista.
	 */
	@Override
	public void executeAction(Context contexto, RefreshListener<IAdapterInputItem> refreshListener) {
		refresh(refreshListener);
	}

	@Override
	public void executeEditDialog(Context contexto, RefreshListener<IAdapterInputItem> refreshListener) {
		// A disabled item ignores the click and calls no listener.
		if (!enabled) {
			return;
		}
		if (isDateTime()) {
			showDatePicker(contexto, refreshListener);
		} else {
			showTextDialog(contexto, refreshListener);
		}
	}

	private void refresh(RefreshListener<IAdapterInputItem> refreshListener) {
		// The listener passed in wins over the stored onRefresh; with neither, nothing is
		// refreshed.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		} else if (onRefresh != null) {
			onRefresh.onRefresh();
		}
	}

	private void cancel() {
		// Each typed listener is told only for its own kind of field, then the general cancel
		// listener if it is set.
		if (datetimeListener != null && isDateTime()) {
			datetimeListener.cancel();
		}
		if (numberListener != null && isNumber()) {
			numberListener.cancel();
		}
		if (cancelListener != null) {
			cancelListener.handle();
		}
	}

	private void confirm(RefreshListener<IAdapterInputItem> refreshListener) {
		// A confirmed edit clears any earlier validation error before the listener sees the new
		// conteudo.
		error = null;
		if (listener != null) {
			listener.handle(conteudo);
		}
		refresh(refreshListener);
	}

	private void showTextDialog(Context contexto, final RefreshListener<IAdapterInputItem> refreshListener) {
		final EditText edit = new EditText(contexto);
		if (isCurrency()) {
			// Só o teclado numérico: o filtro de dígitos de setInputType apagaria a vírgula e o ponto da máscara.
			edit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			// Added before setText, so the initial value already passes through the mask.
			edit.addTextChangedListener(new CurrencyWatcher(edit));
			// An empty field starts as "0" so the watcher shows the masked zero; otherwise the
			// already formatted text is reused.
			edit.setText(conteudo.length() == 0 ? "0" : getTexto());
		} else {
			// Um tipo sem a classe (só flags ou variação) recebe a de texto; sem classe o teclado não abre.
			int type = (inputType & InputType.TYPE_MASK_CLASS) == 0 ? inputType | InputType.TYPE_CLASS_TEXT : inputType;
			edit.setInputType(type);
			if (maxLength > 0) {
				// This length filter applies to non-currency input only; the currency path limits
				// digits in CurrencyWatcher.
				edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
			}
			edit.setText(conteudo);
		}
		edit.setSelection(edit.getText().length());
		dialog = new AlertDialog.Builder(contexto)
				.setTitle(descricao)
				.setView(edit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String text = edit.getText().toString().trim();
						if (isNumber() && text.length() > 0) {
							// E.g. currency with 2 decimals: "R$ 1.234,56" gives digits 123456 and
							// so 1234.56. A non-currency decimal "3,5" becomes 3.5.
							double value = isCurrency() ? parseCurrency(text) : Double.parseDouble(text.replace(',', '.'));
							// Decimal fields store the parsed value with a dot, e.g. "1234.56";
							// integer fields keep the typed text, e.g. "42".
							conteudo = isCurrency() || (inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0
									? String.valueOf(value) : text;
							if (numberListener != null) {
								// The listener gets the number and the display text, masked for
								// currency and as typed otherwise.
								numberListener.success(value, isCurrency() ? formatNumber(value) : text);
							}
						} else {
							conteudo = text;
						}
						confirm(refreshListener);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Cancelling rather than dismissing fires the OnCancelListener, so the
						// Cancel button and the back key both reach cancel().
						d.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						cancel();
					}
				})
				.show();
	}

	/**
	 * Valor de um texto da máscara de centavos: os dígitos divididos por 10^decimalPoints.
	 */
	private double parseCurrency(String text) {
		// E.g. "1.234,56" with decimalPoints 2: digits 123456 divided by 100 give 1234.56. Text
		// with no digits reads as 0.
		String digits = text.replaceAll("\\D", "");
		if (digits.length() == 0) {
			return 0;
		}
		return Double.parseDouble(digits) / Math.pow(10, decimalPoints);
	}

	/**
	 * Máscara de centavos: cada dígito digitado entra pela direita ("1", "12", "123" mostram 0,01,
	 * 0,12 e 1,23), com separador de milhar e, se pedido, o símbolo R$.
	 */
	private class CurrencyWatcher implements TextWatcher {
		private final EditText edit;
		/**
		 * Set while afterTextChanged rewrites the text, because that replace fires
		 * afterTextChanged again.
		 */
		private boolean selfChange;

		CurrencyWatcher(EditText edit) {
			this.edit = edit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (selfChange) {
				return;
			}
			// Leading zeros are stripped so the mask's zeros don't pile up. With 2 decimals,
			// typing 5 after "0,12" gives "0125", then "125", shown as 1,25.
			String digits = s.toString().replaceAll("\\D", "").replaceFirst("^0+", "");
			if (maxLength > 0 && digits.length() > maxLength) {
				// Digits beyond maxLength are cut from the right, so further typing stops changing
				// the value.
				digits = digits.substring(0, maxLength);
			}
			String masked = formatNumber(parseCurrency(digits));
			selfChange = true;
			s.replace(0, s.length(), masked);
			// The cursor always goes to the end, where the next digit enters.
			edit.setSelection(masked.length());
			selfChange = false;
		}
	}

	private void showDatePicker(final Context contexto, final RefreshListener<IAdapterInputItem> refreshListener) {
		final Calendar calendar = Calendar.getInstance();
		// Without a value, the pickers open on the current date and time.
		if (conteudo.length() > 0) {
			calendar.setTimeInMillis(Long.parseLong(conteudo));
		}
		// Time-only fields skip the date picker and keep the date part of the stored value, or
		// today's date.
		if (inputType == InputTypeField.time) {
			showTimePicker(contexto, calendar, refreshListener);
			return;
		}
		DatePickerDialog picker = new DatePickerDialog(contexto, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// The picker's month is zero-based like Calendar's, so it is passed through
				// unchanged.
				calendar.set(year, month, dayOfMonth);
				if (inputType == InputTypeField.date_time) {
					// date_time chains into the time picker on the same Calendar; cancelling it
					// leaves conteudo unchanged even though a date was chosen.
					showTimePicker(contexto, calendar, refreshListener);
				} else {
					// Date-only values are set to midnight; setDateTime clears seconds and
					// milliseconds.
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					setDateTime(calendar, refreshListener);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				cancel();
			}
		});
		dialog = picker;
		picker.show();
	}

	private void showTimePicker(Context contexto, final Calendar calendar, final RefreshListener<IAdapterInputItem> refreshListener) {
		// The last constructor argument asks for a 24-hour picker.
		TimePickerDialog picker = new TimePickerDialog(contexto, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				setDateTime(calendar, refreshListener);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				cancel();
			}
		});
		dialog = picker;
		picker.show();
	}

	private void setDateTime(Calendar calendar, RefreshListener<IAdapterInputItem> refreshListener) {
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// E.g. picking a day and then 14:30 stores that day's 14:30:00.000 in local time as a
		// milliseconds string.
		long timestamp = calendar.getTimeInMillis();
		conteudo = Long.toString(timestamp);
		if (datetimeListener != null) {
			// getTexto reads the new conteudo, so the listener gets the formatted display text.
			datetimeListener.success(timestamp, getTexto());
		}
		confirm(refreshListener);
	}

	@Override
	public void destroy() {
		// Closes a dialog that is still open so it does not outlive the screen, then drops both
		// references.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		onRefresh = null;
	}
}
