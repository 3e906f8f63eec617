package br.net.ralredex.ecma.view.images;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Carrega um drawable e o pinta com uma cor de recurso, ex.:
 * withContext(ctx).withDrawable(R.drawable.x).withColor(R.color.y).tint().get().
 */
public class DrawableHelper {

	private final Context mContext;
	private Drawable mDrawable;
	private int mColor;

	private DrawableHelper(Context context) {
		this.mContext = context;
	}

	public static DrawableHelper withContext(Context context) {
		return new DrawableHelper(context);
	}

	public DrawableHelper withDrawable(int drawableRes) {
		mDrawable = ContextCompat.getDrawable(mContext, drawableRes);
		return this;
	}

	public DrawableHelper withColor(int colorRes) {
		mColor = ContextCompat.getColor(mContext, colorRes);
		return this;
	}

	/** Pinta uma cópia própria do drawable, sem mudar as outras instâncias do mesmo recurso. */
	public DrawableHelper tint() {
		mDrawable = DrawableCompat.wrap(mDrawable).mutate();
		DrawableCompat.setTint(mDrawable, mColor);
		return this;
	}

	public Drawable get() {
		return mDrawable;
	}
}
