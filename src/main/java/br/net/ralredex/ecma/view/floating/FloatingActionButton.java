/*
 * Builds a round action button in code. It has a 56 dp minimum square, the icon centred, and an
 * oval background filled with the theme's accent color.
 */
package br.net.ralredex.ecma.view.floating;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageButton;

import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.util.UIHelper;

/**
 * Botão redondo (56 dp) de uma ação do FloatingActionsMenu; o script define ícone, título e clique.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context) {
		super(context);
		// The size is rounded to pixels, e.g. 112 at density 2.0. Only minimums are set, so a
		// larger layout size still wins.
		int size = UIHelper.dpToPx(context, 56);
		setMinimumWidth(size);
		setMinimumHeight(size);
		setScaleType(ScaleType.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		// Without colorAccent in the theme, the orange color resource is used.
		background.setColor(UIHelper.getColorByThemeAttr(context, R.attr.colorAccent, R.color.orange));
		setBackground(background);
	}

	public void setIcon(int resId) {
		setImageResource(resId);
	}

	/**
	 * The title only becomes the accessibility description; no text is drawn.
	 */
	public void setTitle(String title) {
		setContentDescription(title);
	}
}
