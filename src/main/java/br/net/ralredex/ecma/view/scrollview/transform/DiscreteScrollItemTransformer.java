/*
 * Contract for adjusting an item view according to its float scroll position.
 */
package br.net.ralredex.ecma.view.scrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    void transformItem(View item, float position);
}
