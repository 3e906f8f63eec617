package br.net.ralredex.ecma.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import br.net.ralredex.api.util.DateHelper;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.interfaces.IAdapterInputItem;
import br.net.ralredex.ecma.view.interfaces.IDatetimeListener;
import br.net.ralredex.ecma.view.listeners.RefreshListener;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Item de formulário com a data digitada na própria linha: um DateEditText (máscara dd/MM/yyyy e
 * avisos de dia, mês e ano inválidos) dentro de um TextInputLayout com a descrição. O conteúdo é a
 * data em milissegundos (meio-dia GMT, como DateEditText.getDateTime) em texto, ou "" enquanto a
 * data digitada não estiver completa e válida.
 */
public class InputItemDate extends InputItemBase {

	private final String dateTimePattern;
	private final boolean required;
	private final IDatetimeListener listener;
	private DateEditText editText;

	public InputItemDate(Context context, String descricao, long dateTime, String dateTimePattern,
			boolean required, boolean enabled, IDatetimeListener listener) {
		this.descricao = descricao;
		this.conteudo = dateTime > 0 ? Long.toString(dateTime) : "";
		this.dateTimePattern = dateTimePattern;
		this.required = required;
		this.enabled = enabled;
		this.listener = listener;
	}

	@Override
	public View createView(Context context) {
		TextInputLayout layout = new TextInputLayout(context);
		editText = new DateEditText(context);
		layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (conteudo.length() > 0) {
			editText.setText(Long.parseLong(conteudo));
		}
		editText.listen();
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				readDate();
			}
		});
		updateView(layout);
		return layout;
	}

	/**
	 * Copia a data digitada para o conteúdo; uma data completa e válida vai ao listener.
	 */
	private void readDate() {
		DateEditText edit = editText;
		if (!edit.isDateTime()) {
			conteudo = "";
			return;
		}
		long timestamp = edit.getDateTime();
		if (Long.toString(timestamp).equals(conteudo)) {
			return;
		}
		conteudo = Long.toString(timestamp);
		error = null;
		if (listener != null) {
			String pattern = dateTimePattern != null ? dateTimePattern : "dd/MM/yyyy";
			listener.success(timestamp, DateHelper.dateTimeFormat(timestamp, pattern));
		}
	}

	@Override
	public void updateView(View realView) {
		TextInputLayout layout = (TextInputLayout) realView;
		layout.setHint(required ? descricao + " *" : descricao);
		layout.setError(error);
		layout.setEnabled(enabled);
		layout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Inválido quando obrigatório e vazio, ou quando há texto que não forma uma data.
	 */
	@Override
	public boolean isValid() {
		boolean typed = editText != null && editText.getText() != null && editText.getText().length() > 0;
		if (conteudo.length() == 0 && (required || typed)) {
			setError(editText == null ? "Campo obrigatório" : editText.getContext().getString(R.string.invalid_date));
			return false;
		}
		return error == null;
	}

	@Override
	public void executeAction(Context contexto, RefreshListener<IAdapterInputItem> refreshListener) {
		executeEditDialog(contexto, refreshListener);
	}

	/**
	 * O editor é a própria linha: o clique só lhe dá o foco.
	 */
	@Override
	public void executeEditDialog(Context contexto, RefreshListener<IAdapterInputItem> refreshListener) {
		if (enabled && editText != null) {
			editText.requestFocus();
		}
	}

	@Override
	public void destroy() {
		editText = null;
		onRefresh = null;
	}
}
