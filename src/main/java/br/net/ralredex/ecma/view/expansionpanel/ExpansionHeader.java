package br.net.ralredex.ecma.view.expansionpanel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Cabeçalho de um painel expansível. Com setToggleOnClick(true) o clique abre/fecha o
 * ExpansionLayout ligado e gira o indicador; um OnClickListener atribuído depois substitui esse
 * comportamento.
 */
public class ExpansionHeader extends FrameLayout {

    private View indicator;
    private ExpansionLayout expansionLayout;

    public ExpansionHeader(Context context) {
        super(context);
    }

    public void setExpansionHeaderIndicator(View indicator) {
        this.indicator = indicator;
    }

    public void setExpansionLayout(ExpansionLayout expansionLayout) {
        this.expansionLayout = expansionLayout;
    }

    public void setToggleOnClick(boolean toggle) {
        if (!toggle) {
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expansionLayout == null) {
                    return;
                }
                expansionLayout.toggle();
                if (indicator != null) {
                    indicator.setRotation(expansionLayout.isExpanded() ? 180f : 0f);
                }
            }
        });
    }
}
