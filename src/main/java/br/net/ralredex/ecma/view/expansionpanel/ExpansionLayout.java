package br.net.ralredex.ecma.view.expansionpanel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Conteúdo de um painel expansível. Começa recolhido (GONE); o ExpansionHeader ligado a ele o
 * abre e fecha.
 */
public class ExpansionLayout extends FrameLayout {

    public ExpansionLayout(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public boolean isExpanded() {
        return getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        setVisibility(isExpanded() ? View.GONE : View.VISIBLE);
    }
}
