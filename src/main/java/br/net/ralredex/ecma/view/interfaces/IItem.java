/*
 * Implemented by anything that can expose its ListaItem.
 */
package br.net.ralredex.ecma.view.interfaces;

import br.net.ralredex.ecma.view.entity.ListaItem;

public interface IItem {
    ListaItem getListaItem();
}
