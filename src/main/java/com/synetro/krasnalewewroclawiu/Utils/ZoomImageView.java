/*
 * Image view that fits its drawable into the measured size and lets the user pinch to zoom and
 * drag to pan, all through one image matrix. onMeasure builds the base fit-and-center matrix and
 * resets the zoom. onTouchEvent passes every event to a scale detector, whose listener updates
 * mScale, the matrix and the pan limits mRight and mBottom. The drag code then applies moves
 * clamped to those limits, and a lift with almost no movement becomes a click.
 */
package com.synetro.krasnalewewroclawiu.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

//
// Zoomable ImageView
//
public class ZoomImageView extends AppCompatImageView {

    /**
     * Values held in mode; CLICK is also used as the pixel distance below which a finger lift
     * counts as a tap.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int CLICK = 3;

    /**
     * One matrix is shared by measuring, scaling and dragging; each step edits it and then applies
     * it with setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();

    private int mode = NONE;
    private final float minScale = 0.5f;
    private final float maxScale = 4f;
    /**
     * Zoom relative to the fitted size; the scale listener keeps it strictly between minScale and
     * maxScale, and onMeasure resets it to 1.
     */
    private float mScale = 1f;

    private final PointF mLastTouch = new PointF();
    private final PointF mStartTouch = new PointF();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Scratch array for the nine matrix values, read on each touch to get the current translation.
     */
    private float[] mCriticPoints;
    /**
     * How far the scaled image is wider or taller than the view, negative when it is smaller; set
     * only in onScale and used as drag limits.
     */
    private float mRight;
    private float mBottom;
    /**
     * Bitmap size after the fit scale from onMeasure, the base that mScale multiplies.
     */
    private float mOriginalBitmapWidth;
    private float mOriginalBitmapHeight;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both are 0 with no drawable, so the fit test below is false and the scale stays 1.
        final int bWidth = getBmWidth();
        final int bHeight = getBmHeight();

        final float width = getMeasuredWidth();
        final float height = getMeasuredHeight();
        float scale = 1;

        // Question did we need to scale the image to fit into the view
        //@formatter:off
        if (bWidth > width || bHeight > height) {
            // Scale follows the side that needs the most shrinking. For example, a 1000x500 view
            // with a 2000x500 bitmap gives scale 0.5, so the image is 1000 wide. Images smaller
            // than the view keep scale 1.
            if (width / bWidth > height / bHeight) {
                scale = height / bHeight;
            } else {
                scale = width/bWidth;
            }
        }
        //@formatter:on

        mMatrix.setScale(scale, scale);
        // Measuring rebuilds the matrix from scratch, so any zoom and pan are discarded.
        mScale = 1.0f;

        // Set the new size to same variables
        mOriginalBitmapWidth = scale * bWidth;
        mOriginalBitmapHeight = scale * bHeight;
        // Centering offset; for example a 1000x1000 view with a fitted 1000x250 image gets deltaY
        // 750, so the image moves down by 375.
        float deltaX = width - mOriginalBitmapWidth;
        float deltaY = height - mOriginalBitmapHeight;
        mMatrix.postTranslate(deltaX / 2, deltaY / 2);

        setImageMatrix(mMatrix);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector sees each event first, so onScale may already have changed mScale and the
        // matrix before the translation is read below.
        mScaleDetector.onTouchEvent(event);
        mMatrix.getValues(mCriticPoints);
        float transX = mCriticPoints[Matrix.MTRANS_X];
        float transY = mCriticPoints[Matrix.MTRANS_Y];

        PointF touch = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start drag mode assign last point touch poitn as first point
                // of current touch
                mLastTouch.set(event.getX(), event.getY());
                mStartTouch.set(mLastTouch);
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // start of a zoom mode
                mLastTouch.set(event.getX(), event.getY());
                mStartTouch.set(mLastTouch);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag or zoom mode
                if (mode == ZOOM || (mode == DRAG && mScale > minScale)) {

                    // The delta is measured from the last applied point, so moves skipped by the
                    // condition above do not build up.
                    float deltaX = touch.x - mLastTouch.x;
                    float deltaY = touch.y - mLastTouch.y;
                    float scaleWidth = Math.round(mOriginalBitmapWidth * mScale);
                    float scaleHeight = Math.round(mOriginalBitmapHeight * mScale);
                    // Image wider than the view
                    if (scaleWidth > getWidth()) {
                        // The left edge would come inside the view
                        if (transX + deltaX > 0) {
                            // For example, transX -100 with deltaX 150 gives deltaX 100, so the
                            // left edge stops at x=0.
                            deltaX = -transX;
                            // The right edge would come inside the view
                        } else if (transX + deltaX < -mRight) {
                            // For example, with mRight 400 and transX -350, a deltaX of -100 is
                            // cut to -50, so transX ends at -400.
                            deltaX = -(transX + mRight);
                        }
                    } else {
                        // Image width fits inside the view
                        deltaX = 0;
                    }

                    // Same but Y section
                    if (scaleHeight > getHeight()) {
                        if (transY + deltaY > 0) {
                            deltaY = -transY;
                        } else if (transY + deltaY < -mBottom) {
                            deltaY = -(transY + mBottom);
                        }
                    } else {
                        deltaY = 0;
                    }
                    // The clamped move is applied after any scaling the detector made for this
                    // same event.
                    mMatrix.postTranslate(deltaX, deltaY);

                    mLastTouch.set(touch.x, touch.y);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // End zoom
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                // End drag
                mode = NONE;
                // The tap test compares the lift point with the press point, not with the last
                // move, so a drag that ends near its start still counts as a click.
                final int xDiff = (int) Math.abs(touch.x - mStartTouch.x);
                final int yDiff = (int) Math.abs(touch.y - mStartTouch.y);
                if (xDiff < CLICK && yDiff < CLICK) {
                    performClick();
                }
                break;
        }
        // The matrix is applied on every event, so changes made by the scale listener also take
        // effect here.
        setImageMatrix(mMatrix);
        // Redraw the view
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void init(Context context) {
        super.setClickable(true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        mCriticPoints = new float[9];
        setImageMatrix(mMatrix);
        // The MATRIX scale type is what makes setImageMatrix control how the drawable is drawn.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    private int getBmWidth() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            return drawable.getIntrinsicWidth();
        }
        return 0;
    }

    private int getBmHeight() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            return drawable.getIntrinsicHeight();
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Setting ZOOM here lets ACTION_MOVE pan while the pinch is in progress.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // Candidate total zoom; for example mScale 3.8 with factor 1.1 gives 4.18, which is
            // out of range, so that step is dropped entirely rather than cut to 4.
            final float tempScale = mScale * scaleFactor;

            // Scale changes only within the allowed range
            if (tempScale < maxScale && tempScale > minScale) {
                mScale = tempScale;

                float width = getWidth();
                float height = getHeight();
                // The pan limits are recomputed from the new mScale before the matrix is scaled.
                mRight = (mOriginalBitmapWidth * mScale) - width;
                mBottom = (mOriginalBitmapHeight * mScale) - height;
                float scaleWidth = mOriginalBitmapWidth * mScale;
                float scaleHeight = mOriginalBitmapHeight * mScale;
                // While the scaled image is narrower or shorter than the view, zoom pivots on the
                // view center to keep the image centered; once it covers both sides, it pivots
                // under the fingers.
                if (scaleWidth <= width || scaleHeight <= height) {
                    mMatrix.postScale(scaleFactor, scaleFactor, width / 2, height / 2);
                } else {
                    mMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
            }

            return true;
        }
    }
}
