/*
 * Row model with five text slots (top left and right, bottom left, center and right), plus public
 * icon, id, bar and descricao fields that no constructor sets.
 */
package br.net.ralredex.ecma.view.entity;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class ItemColumn {
    private final static Logger LOG = Logs.of(ItemColumn.class);

    public String topLeft;
    public String topRight;
    public String bottomLeft;
    public String bottomCenter;
    public String bottomRight;
    public String descricao;
    public int iconLeft;
    public int iconRight;
    public int listaItemId;
    public int barLeft;

    /**
     * Shorter constructors chain to the five-argument one and fill the text slots they lack with
     * empty strings rather than null.
     */
    public ItemColumn(String topLeft) {
        this(topLeft, "", "", "", "");
    }

    public ItemColumn(String topLeft, String topRight) {
        this(topLeft, topRight, "", "", "");
    }

    public ItemColumn(String topLeft, String topRight, String bottomLeft) {
        this(topLeft, topRight, bottomLeft, "", "");
    }

    /**
     * The fourth argument goes to bottomRight, not bottomCenter, which stays empty.
     */
    public ItemColumn(String topLeft, String topRight, String bottomLeft, String bottomRight) {
        this(topLeft, topRight, bottomLeft, "", bottomRight);
    }

    public ItemColumn(String topLeft, String topRight, String bottomLeft, String bottomCenter, String bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomCenter = bottomCenter;
        this.bottomRight = bottomRight;
    }
}
