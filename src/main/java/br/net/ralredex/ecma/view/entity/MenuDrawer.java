/*
 * Holds one drawer menu entry: its group, item id, order and title, plus an optional icon given
 * either as a Drawable or as a resource id. Every value is fixed once the constructor returns.
 */
package br.net.ralredex.ecma.view.entity;

import android.graphics.drawable.Drawable;

/**
 * Item do menu lateral (NavigationView) criado pelo script e adicionado por DrawerHelper.addMenu.
 */
public class MenuDrawer extends MenuDrawerBase {

    private final int groupId;
    private final int itemId;
    private final int order;
    private final CharSequence title;
    /**
     * icon and iconResource stay null and 0 unless the matching constructor sets them, and no
     * constructor sets both.
     */
    private Drawable icon;
    private int iconResource;

    public MenuDrawer(int groupId, int itemId, int order, CharSequence title) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.order = order;
        this.title = title;
    }

    /**
     * Each icon constructor first runs the four-argument one, then fills in only its own icon
     * field.
     */
    public MenuDrawer(int groupId, int itemId, int order, CharSequence title, int iconResource) {
        this(groupId, itemId, order, title);
        this.iconResource = iconResource;
    }

    public MenuDrawer(int groupId, int itemId, int order, CharSequence title, Drawable icon) {
        this(groupId, itemId, order, title);
        this.icon = icon;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getOrder() {
        return order;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Verdadeiro quando o item tem ícone (drawable ou recurso).
     */
    public boolean isIcon() {
        // A resource id of 0 counts as no icon, because the int field keeps its default 0 when no
        // resource constructor sets it.
        return icon != null || iconResource != 0;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getIconResource() {
        return iconResource;
    }
}
