/*
 * Exposes an ItemGeo, plus a String returned from getResumo.
 */
package br.net.ralredex.ecma.view.interfaces;

import br.net.ralredex.ecma.view.entity.ItemGeo;

public interface IItemGeo {
    ItemGeo getItemGeo();
    String getResumo();
}
