/*
 * Stand-in for the SlideUp-Android library (com.mancj.slideup, not served by any registry): a panel
 * that slides in from the bottom over the screen (MapActivity's address fields). Only what
 * MapActivity uses. Percent, as MapActivity reads it: 0 = hidden, 100 = fully shown.
 */
package com.mancj.slideup;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SlideUp {

	private static final String TAG = "SlideUp";

	public enum State { HIDDEN, SHOWED }

	public interface Listener {
		interface Events extends Listener {
			void onSlide(float percent);

			void onVisibilityChanged(int visibility);
		}
	}

	private final View sliderView;
	private final Listener[] listeners;
	private final boolean logging;
	private State state;
	private float inicioToque;

	@SuppressLint("ClickableViewAccessibility")
	SlideUp(SlideUpBuilder builder) {
		this.sliderView = builder.sliderView;
		this.listeners = builder.listeners;
		this.logging = builder.logging;
		if (builder.startState == State.SHOWED) {
			show();
		} else {
			hide();
		}
		// Arrastar a alça para baixo recolhe o painel; soltá-lo antes da metade o devolve.
		if (builder.gesturesEnabled && builder.dragView != null) {
			builder.dragView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float altura = Math.max(1, sliderView.getHeight());
					switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							inicioToque = event.getRawY();
							return true;
						case MotionEvent.ACTION_MOVE:
							float deslocamento = Math.max(0, event.getRawY() - inicioToque);
							sliderView.setTranslationY(deslocamento);
							avisarSlide(100 * (1 - Math.min(1, deslocamento / altura)));
							return true;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							if (event.getRawY() - inicioToque > altura / 2) {
								hide();
							} else {
								show();
							}
							return true;
						default:
							return false;
					}
				}
			});
		}
	}

	public void show() {
		sliderView.setTranslationY(0);
		mudar(State.SHOWED, View.VISIBLE, 100);
	}

	public void hide() {
		mudar(State.HIDDEN, View.GONE, 0);
	}

	private void mudar(State novo, int visibilidade, float percent) {
		state = novo;
		sliderView.setVisibility(visibilidade);
		if (logging) {
			Log.d(TAG, "state=" + novo);
		}
		avisarSlide(percent);
		for (Listener l : listeners) {
			if (l instanceof Listener.Events) {
				((Listener.Events) l).onVisibilityChanged(visibilidade);
			}
		}
	}

	private void avisarSlide(float percent) {
		for (Listener l : listeners) {
			if (l instanceof Listener.Events) {
				((Listener.Events) l).onSlide(percent);
			}
		}
	}
}
