/*
 * Wraps a ScrollListener so it can be registered where a ScrollStateChangeListener is expected.
 * Only onScroll calls are forwarded, with their arguments unchanged; scroll start and end are
 * ignored.
 */
package br.net.ralredex.ecma.view.scrollview.util;

import androidx.recyclerview.widget.RecyclerView;

import br.net.ralredex.ecma.view.scrollview.DiscreteScrollView;

public class ScrollListenerAdapter<T extends RecyclerView.ViewHolder> implements DiscreteScrollView.ScrollStateChangeListener<T> {

    private DiscreteScrollView.ScrollListener<T> adaptee;

    public ScrollListenerAdapter(DiscreteScrollView.ScrollListener<T> adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void onScrollStart(T currentItemHolder, int adapterPosition) {}

    @Override
    public void onScrollEnd(T currentItemHolder, int adapterPosition) {}

    @Override
    public void onScroll(float scrollPosition,
                         int currentPosition,
                         int newPosition,
                         T currentHolder,
                         T newCurrent) {

        adaptee.onScroll(scrollPosition, currentPosition, newPosition, currentHolder, newCurrent);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof ScrollListenerAdapter) {

            //noinspection unchecked
            ScrollListenerAdapter<T> adapter = (ScrollListenerAdapter<T>) obj;

            // Two adapters are equal when their wrapped listeners are equal, so a fresh wrapper
            // around the same listener compares equal to an earlier one.
            return adaptee.equals(adapter.adaptee);
        }

        // Any other object falls back to reference identity.
        return super.equals(obj);
    }
}
