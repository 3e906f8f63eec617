/*
 * Action step that takes a Context and a RefreshListener typed to IAdapterInputItem, matching the
 * parameters of IAdapterInputItem.executeAction.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;

import br.net.ralredex.ecma.view.listeners.RefreshListener;

public interface IInputItemExecute {
    void handler(Context context, RefreshListener<IAdapterInputItem> refreshListener);
}
