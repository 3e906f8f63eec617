/*
 * Contract for an input item that builds its own View from a Context, redraws an existing View
 * through updateView, holds a conteudo and a descricao string, tracks validity and error text, and
 * runs action or edit dialogs that report through a RefreshListener, with destroy for teardown.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import br.net.ralredex.ecma.view.listeners.RefreshListener;

public interface IAdapterInputItem {
    View createView(Context context);
    void setTheme(Resources.Theme theme);
    void updateView(View realView);
    String getConteudo();
    void setConteudo(String conteudo);
    String getDescricao();
    void setDescricao(String descricao);
    void setVisibility(boolean visible);
    void setEdit(boolean edit);
    void setEnabled(boolean enabled);
    boolean isValid();
    void setError(String errorText);
    void resetValid();
    /**
     * Both action methods take a RefreshListener on each call, apart from the one kept through
     * setOnRefresh.
     */
    void executeAction(Context contexto, RefreshListener<IAdapterInputItem> refreshListener);
    void executeEditDialog(Context contexto, RefreshListener<IAdapterInputItem> refreshListener);
    void setOnRefresh(RefreshListener<IAdapterInputItem> onRefresh);
    void destroy();
}
