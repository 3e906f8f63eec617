package br.net.ralredex.ecma.view.interfaces;

import br.net.ralredex.ecma.view.entity.ListaItem;

/**
 * Callback with a key string, a value string and an array of ListaItem.
 */
public interface IListMultipleListener {
    void handle(String key, String value, ListaItem[] listaItems);
}
