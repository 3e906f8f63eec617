/*
 * Serializable pair of a display name and a theme resource id; equals and hashCode both use the
 * two fields, so equal pairs match in hashed collections.
 */
package br.net.ralredex.ecma.view.entity;

import java.io.Serializable;

public class ArgumentTheme implements Serializable {

    private String name;
    private int themeResId;

    public ArgumentTheme(String name, int themeResId) {
        this.name = name;
        this.themeResId = themeResId;
    }

    public String getName() {
        return name;
    }

    public int getThemeResId() {
        return themeResId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ArgumentTheme that = (ArgumentTheme) o;
        if (this.name == null ? that.name != null : !this.name.equals(that.name))
            return false;
        if (this.themeResId != that.themeResId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The name's hash, or 0 when it is null, times 31 plus the id; a null name with id 7
        // hashes to 7.
        return (this.name == null ? 0 : this.name.hashCode()) * 31 + this.themeResId;
    }

}
