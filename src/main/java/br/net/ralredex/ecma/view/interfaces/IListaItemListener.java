package br.net.ralredex.ecma.view.interfaces;

import br.net.ralredex.ecma.view.entity.ListaItem;

import java.util.List;

/**
 * Callback that receives a List of ListaItem.
 */
public interface IListaItemListener {
    void handle(List<ListaItem> list);
}
