/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView 2.x, not served by the registries):
 * an ImageView that fits its image in the view, zooms with two fingers (1x to 3x) and pans with one
 * finger while zoomed. Only the members the project calls are here (the constructors; the rest is
 * ImageView's).
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private Matrix base;
    private Matrix zoom;
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        super(context);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        base = new Matrix();
        zoom = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getScale();
                float target = Math.max(1f, Math.min(MAX_SCALE, current * detector.getScaleFactor()));
                zoom.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                if (target == 1f) {
                    zoom.reset();
                }
                applyMatrix();
                return true;
            }
        });
        resetZoom();
    }

    /** Current zoom factor (1 = image fitted in the view). */
    private float getScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /** Fits the image centred in the view and drops any zoom. Called during ImageView's constructor too, before init. */
    private void resetZoom() {
        Drawable drawable = getDrawable();
        if (base == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom.reset();
        applyMatrix();
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix(base);
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && getScale() > 1f) {
                    zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
