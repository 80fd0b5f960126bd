package com.belvono.mono.ui.gallery.ViewPager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed with two fingers or a double tap and panned with one finger.
 * Zoom 1 shows the whole image fitted in the view (or filling it for CENTER_CROP), up to zoom 3.
 * While a zoomed image can still pan sideways, it reports that it can scroll horizontally, so a
 * surrounding ViewPager only pages once an edge is reached. Taps and long presses still reach
 * the click listeners.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private Matrix mMatrix;
    private float[] mValues;
    private float mCurrentZoom = 1f;
    // Scale that fits the drawable at zoom 1.
    private float mBaseScale = 1f;
    // Not initialised here: the ImageView constructor may already have set it from XML.
    private ScaleType mFitType;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private PointF mLastTouch = new PointF();

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        mValues = new float[9];
        if (mFitType == null) {
            mFitType = ScaleType.FIT_CENTER;
        }
        super.setScaleType(ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = mCurrentZoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
                zoomBy(target / mCurrentZoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * The view always draws through its own matrix. FIT_CENTER, CENTER_INSIDE and the other fit
     * types show the whole image at zoom 1; CENTER_CROP fills the view at zoom 1.
     */
    @Override
    public void setScaleType(ScaleType type) {
        if (type == ScaleType.MATRIX) {
            return;
        }
        mFitType = type;
        if (mMatrix != null) {
            setZoom(1f);
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mFitType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the ImageView constructor before the fields exist.
        if (mMatrix != null) {
            setZoom(1f);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mMatrix != null) {
            setZoom(1f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(mCurrentZoom);
    }

    /**
     * Sets the zoom relative to the fitted image, centred in the view. 1 shows the fitted image.
     */
    public void setZoom(float scale) {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        mCurrentZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        float scaleX = (float) viewWidth / drawableWidth;
        float scaleY = (float) viewHeight / drawableHeight;
        mBaseScale = mFitType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);

        float totalScale = mBaseScale * mCurrentZoom;
        mMatrix.setScale(totalScale, totalScale);
        mMatrix.postTranslate((viewWidth - drawableWidth * totalScale) / 2f,
                (viewHeight - drawableHeight * totalScale) / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Panning continues from the finger that stays, without a jump.
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        && event.getActionIndex() == 0 ? 1 : 0;
                mLastTouch.set(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - mLastTouch.x;
                    float dy = event.getY() - mLastTouch.y;
                    mMatrix.postTranslate(dx, dy);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                mLastTouch.set(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /**
     * True while the zoomed image still has hidden content on the side a finger would reveal by
     * moving the other way: direction < 0 means content to the left, > 0 content to the right.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        mMatrix.getValues(mValues);
        float transX = mValues[Matrix.MTRANS_X];
        float imageWidth = drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        if (imageWidth <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            return transX < -1f;
        }
        return transX + imageWidth > getWidth() + 1f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mCurrentZoom * factor));
        factor = newZoom / mCurrentZoom;
        mCurrentZoom = newZoom;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /**
     * An image smaller than the view stays centred on that axis; a larger one may not leave a gap
     * at either edge.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mMatrix.getValues(mValues);
        float transX = mValues[Matrix.MTRANS_X];
        float transY = mValues[Matrix.MTRANS_Y];
        float imageWidth = drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y];
        float fixX = getFixTranslation(transX, getWidth(), imageWidth);
        float fixY = getFixTranslation(transY, getHeight(), imageHeight);
        if (fixX != 0 || fixY != 0) {
            mMatrix.postTranslate(fixX, fixY);
        }
    }

    private float getFixTranslation(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }
}
