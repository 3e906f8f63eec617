/*
 * Generic list row that holds an optional backing entity, an icon resource id and up to four text
 * lines in public fields, and exposes them through IItemLine and ICursorBinding.
 */
package br.net.ralredex.ecma.view.entity;

import android.database.Cursor;

import br.net.ralredex.api.interfaces.ICursorBinding;
import br.net.ralredex.ecma.view.interfaces.IItemLine;

public class ItemLine implements IItemLine, ICursorBinding<ItemLine> {

    public Object entity;
    public int icon;
    public String line1, line2, line3, line4;

    /**
     * Shorter constructors pass a null entity when none is given and fill the lines they lack with
     * empty strings.
     */
    public ItemLine(int icon, String label1) {
        this(null, icon, label1, "", "", "");
    }

    public ItemLine(Object entity, int icon, String label1) {
        this(entity, icon, label1, "", "", "");
    }

    public ItemLine(int icon, String label1, String label2) {
        this(null, icon, label1, label2, "", "");
    }

    public ItemLine(Object entity, int icon, String label1, String label2) {
        this(entity, icon, label1, label2, "", "");
    }

    public ItemLine(int icon, String label1, String label2, String label3) {
        this(null, icon, label1, label2, label3, "");
    }

    public ItemLine(Object entity, int icon, String label1, String label2, String label3) {
        this(entity, icon, label1, label2, label3, "");
    }
    

    public ItemLine(int icon, String label1, String label2, String label3, String label4) {
        this(null, icon, label1, label2, label3, label4);
    }

    /**
     * Stores the values as given, so a caller that passes null labels, as ItemGeo does, leaves
     * null lines.
     */
    public ItemLine(Object entity, int icon, String label1, String label2, String label3, String label4) {
        this.entity = entity;
        this.icon = icon;
        this.line1 = label1;
        this.line2 = label2;
        this.line3 = label3;
        this.line4 = label4;
    }

    public Object getEntity() {
        return this.entity;
    }

    @Override
    public String getResumo() {
        // The summary is simply the first line.
        return this.line1;
    }



    @Override
    public ItemLine binding(Cursor cursor) {
        return null;
    }

    @Override
    public ItemLine getItemLine() {
        // Returns itself, so a caller holding only the interface can reach the concrete row and
        // its public fields.
        return this;
    }


}
