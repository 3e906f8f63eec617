/*
 * Extends RecyclerView with the two usual constructors, for code and for XML inflation. It also
 * declares two scroll listener contracts, typed by the view holder class.
 * ScrollStateChangeListener adds the start and end of a scroll to the onScroll progress, which is
 * all that ScrollListener carries.
 */
package br.net.ralredex.ecma.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lista rolável de itens (carrossel) e os contratos de escuta de rolagem que
 * ScrollListenerAdapter adapta.
 */
public class DiscreteScrollView extends RecyclerView {

    public DiscreteScrollView(Context context) {
        super(context);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {

        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        /**
         * Either holder may be null, as the annotations allow, so implementations must check
         * before use.
         */
        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface ScrollListener<T extends ViewHolder> {

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }
}
