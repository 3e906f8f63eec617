/*
 * Self-rendering element: createView builds a View from a Context, and updateView redraws an
 * existing View. The IExpansionRefresh given to setOnRefresh receives an IExpansion on refresh.
 */
package br.net.ralredex.ecma.view.interfaces;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public interface IExpansion {
    View createView(Context context);
    void setTheme(Resources.Theme theme);
    void updateView(View realView);
    void setOnRefresh(IExpansionRefresh onRefresh);
}
