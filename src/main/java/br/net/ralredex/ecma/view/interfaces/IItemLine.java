/*
 * Exposes an ItemLine plus a String from getResumo; ICursorItemLine produces these objects.
 */
package br.net.ralredex.ecma.view.interfaces;

import br.net.ralredex.ecma.view.entity.ItemLine;

public interface IItemLine {
    ItemLine getItemLine();
    String getResumo();
}
