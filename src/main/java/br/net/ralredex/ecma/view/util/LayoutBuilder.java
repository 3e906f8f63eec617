/*
 * Builds a nested tree of LinearLayouts in code. Each linear() call creates a layout, adds it as a
 * child of the current one and makes it current, so the chain only descends. The first layout
 * becomes the root that apply() returns. setId, orientation, gravity, layout params and addView
 * all act on the current layout, so they must follow at least one linear() call.
 */
package br.net.ralredex.ecma.view.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LayoutBuilder {

    private Context context;
    private ViewGroup rootView;

    private List<ViewGroup> views = new ArrayList<>();
    private ViewGroup currentView;
    private TextView currentTextView;
    private ImageView currentImageView;

    private int orientation;

    public LayoutBuilder(Context context) {
        this.context = context;
    }

    public static LayoutBuilder create(Context context) {
        return new LayoutBuilder(context);
    }

    public LayoutBuilder linear() {
        LinearLayout view = new LinearLayout(this.context);

        if (this.currentView == null) {
            this.currentView = view;
        } else {
            // There is no way back up: linear().linear() nests the second layout inside the first
            // rather than beside it.
            this.currentView.addView(view);
            this.currentView = view;
        }

        // Only the first layout is stored as root; later calls leave it unchanged.
        if (this.rootView == null) {
            this.rootView = this.currentView;
        }

        return this;
    }

    public LayoutBuilder setId(int id) {
        this.currentView.setId(id);
        return this;
    }

    public LayoutBuilder linear(int id) {
        return linear().setId(id);
    }

    public LayoutBuilder linear(int id, int orientation) {
        LayoutBuilder layoutBuilder = linear().setId(id);
        layoutBuilder.setOrientation(orientation);
        return layoutBuilder;
    }

    public LayoutBuilder linear(int id, int orientation, int width, int height) {
        LayoutBuilder layoutBuilder = linear().setId(id);
        layoutBuilder.setOrientation(orientation);
        layoutBuilder.setLayoutParams(width, height);
        return layoutBuilder;
    }

    public LayoutBuilder linear(int id, int orientation, int width, int height, int gravity) {
        // Goes through linear(id, orientation), so orientation is set twice to the same value
        // before the params with gravity are applied.
        LayoutBuilder layoutBuilder = linear(id, orientation);
        layoutBuilder.setOrientation(orientation);
        layoutBuilder.setLayoutParams(width, height, gravity);
        return layoutBuilder;
    }

    public LayoutBuilder setLayoutParams(int width, int height) {

        // currentView is only ever set to a LinearLayout, so this holds once linear() has run;
        // before that the call does nothing.
        if ((this.currentView instanceof LinearLayout)) {
            ((LinearLayout) this.currentView).setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }

        return this;
    }

    public LayoutBuilder setLayoutParams(int width, int height, int gravity) {

        if ((this.currentView instanceof LinearLayout)) {
            ((LinearLayout) this.currentView).setLayoutParams(new LinearLayout.LayoutParams(width, height, gravity));
        }

        return this;
    }

    /**
     * Unlike setLayoutParams there is no check, so this throws NullPointerException if linear()
     * was never called.
     */
    public LayoutBuilder setOrientation(int orientation) {
        ((LinearLayout) this.currentView).setOrientation(orientation);
        return this;
    }

    public LayoutBuilder setGravity(int gravity) {
        ((LinearLayout) this.currentView).setGravity(gravity);
        return this;
    }

    /**
     * Views are appended in argument order to the current layout, not the root.
     */
    public LayoutBuilder addView(View... views) {
        for (View view : views) {
            this.currentView.addView(view);
        }

        return this;
    }

    public ViewGroup apply() {
        return rootView;
    }

    public int getOrientation() {
        return orientation;
    }

    public Context getContext() {
        return context;
    }

}
