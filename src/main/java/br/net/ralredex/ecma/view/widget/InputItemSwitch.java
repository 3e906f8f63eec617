package br.net.ralredex.ecma.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.interfaces.IAdapterInputItem;
import br.net.ralredex.ecma.view.interfaces.IInputItemCheckListener;
import br.net.ralredex.ecma.view.listeners.RefreshListener;

import org.slf4j.Logger;

/**
 * Item de formulário liga/desliga: a descrição ao lado da chave e, abaixo, o texto do estado
 * (textOn ou textOff). O toque informa ao listener o estado pedido; quem usa o item aplica o estado
 * com setState e redesenha com refresh.
 */
public class InputItemSwitch extends InputItemBase {

    private static final Logger LOG = Logs.of(InputItemSwitch.class);

    private String textOn;
    private String textOff;
    private boolean state;
    private boolean required;
    private Object entity;
    private IInputItemCheckListener listener;

    public InputItemSwitch(Context context, String label, String textOn, String textOff, boolean state,
                           boolean required, boolean enabled, Object entity, IInputItemCheckListener listener) {
        this.descricao = label;
        this.textOn = textOn;
        this.textOff = textOff;
        this.state = state;
        this.required = required;
        this.enabled = enabled;
        this.entity = entity;
        this.listener = listener;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTextOff(String textOff) {
        this.textOff = textOff;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        this.entity = entity;
    }

    /** Redesenha a linha pelo listener registrado com setOnRefresh. */
    public void refresh() {
        if (onRefresh != null) {
            onRefresh.onRefresh();
        }
    }

    @Override
    public View createView(Context context) {
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 16, 24, 16);
        final Switch chave = new Switch(context);
        // The row takes the tap (ListView item click), so the switch itself must not.
        chave.setClickable(false);
        chave.setFocusable(false);
        row.addView(chave);
        row.addView(new TextView(context));
        updateView(row);
        return row;
    }

    @Override
    public void updateView(View realView) {
        final LinearLayout row = (LinearLayout) realView;
        final Switch chave = (Switch) row.getChildAt(0);
        final TextView estado = (TextView) row.getChildAt(1);
        chave.setText(descricao);
        chave.setChecked(state);
        chave.setEnabled(enabled);
        estado.setText(state ? textOn : textOff);
        estado.setError(error);
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getConteudo() {
        return String.valueOf(state);
    }

    @Override
    public void setConteudo(String conteudo) {
        this.state = Boolean.parseBoolean(conteudo);
    }

    /** Um item obrigatório só é válido ligado. */
    @Override
    public boolean isValid() {
        return !required || state;
    }

    @Override
    public void executeAction(Context contexto, RefreshListener<IAdapterInputItem> refreshListener) {
        executeEditDialog(contexto, refreshListener);
    }

    /** O toque pede o estado oposto ao atual; desabilitado, o toque é ignorado. */
    @Override
    public void executeEditDialog(Context contexto, RefreshListener<IAdapterInputItem> refreshListener) {
        if (!enabled) {
            return;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("{} -> {}", descricao, !state);
        }
        if (listener != null) {
            listener.handle(!state);
        }
    }

    @Override
    public void destroy() {
        this.listener = null;
        this.onRefresh = null;
        this.entity = null;
    }
}
