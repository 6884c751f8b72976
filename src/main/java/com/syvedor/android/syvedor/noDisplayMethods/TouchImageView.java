/*
 * Image view that fits its drawable centred and lets a two-finger pinch zoom it. A single Matrix
 * is shared by two steps. fitImage resets it to a centred fit whenever the drawable or the view
 * size changes. The scale listener multiplies it around the pinch focus, and mScale tracks the
 * total zoom relative to the fit, between 1 and MAX_SCALE. Every touch goes only to the scale
 * detector, so there is no panning.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** ImageView с масштабированием двумя пальцами. */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted image, where 1 means fitted. fitImage resets it each time it
     * refits.
     */
    private float mScale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total zoom and then applies only the ratio to the current zoom. For
                // example, at 3.5 a pinch factor of 1.5 would give 5.25, which clamps to 4, so the
                // matrix is scaled by 4/3.5, about 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = newScale / mScale;
                mScale = newScale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
        // The view size is still 0 during construction, so this call usually returns early, and
        // the real fit happens in onSizeChanged.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Returning true claims every touch event, so parent views receive none of them.
        return true;
    }

    // Вписывает изображение по центру и сбрасывает масштаб.
    private void fitImage() {
        Drawable drawable = getDrawable();
        // mMatrix is still null when the superclass constructor sets an image from XML attributes
        // before this constructor's body runs. A zero-sized view or a drawable with no intrinsic
        // size cannot be fitted either.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Keeps the aspect ratio and centres the image. For example, a 200x100 image in a 400x400
        // view is scaled by 2 to 400x200 and shifted down by 100.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }
}
