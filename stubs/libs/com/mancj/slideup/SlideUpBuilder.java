/*
 * Stand-in for the SlideUp-Android library (com.mancj.slideup, not served by any registry): the
 * builder MapActivity configures its address panel with.
 */
package com.mancj.slideup;

import android.view.View;

public class SlideUpBuilder {

	final View sliderView;
	SlideUp.Listener[] listeners = new SlideUp.Listener[0];
	boolean logging;
	boolean gesturesEnabled;
	SlideUp.State startState = SlideUp.State.HIDDEN;
	View dragView;

	public SlideUpBuilder(View sliderView) {
		this.sliderView = sliderView;
	}

	public SlideUpBuilder withListeners(SlideUp.Listener... listeners) {
		this.listeners = listeners;
		return this;
	}

	/** Só Gravity.BOTTOM é usado: o painel sobe a partir da borda de baixo. */
	public SlideUpBuilder withStartGravity(int gravity) {
		return this;
	}

	public SlideUpBuilder withLoggingEnabled(boolean enabled) {
		this.logging = enabled;
		return this;
	}

	public SlideUpBuilder withGesturesEnabled(boolean enabled) {
		this.gesturesEnabled = enabled;
		return this;
	}

	public SlideUpBuilder withStartState(SlideUp.State state) {
		this.startState = state;
		return this;
	}

	/** A view (alça) por onde o painel é arrastado. */
	public SlideUpBuilder withSlideFromOtherView(View view) {
		this.dragView = view;
		return this;
	}

	public SlideUp build() {
		return new SlideUp(this);
	}
}
