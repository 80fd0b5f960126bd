/*
 * Stand-in for the SimpleCropView library's CropImageView, which no registry serves.
 * An ImageView that shows its bitmap fitted to the view and keeps a crop frame over it: the frame
 * starts as the largest centred rectangle of the chosen ratio, the user drags it to move it or
 * drags a corner to resize it (the ratio is kept), and getCroppedBitmap() returns that region of
 * the bitmap.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode {
        RATIO_FREE(0), RATIO_1_1(1), RATIO_CUSTOM(2), CIRCLE(3);

        private final int id;

        CropMode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private static final int MIN_FRAME_DP = 48;
    private static final int HANDLE_DP = 24;

    private final Paint mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFrame = new RectF();
    private final RectF mImageRect = new RectF();
    private final float mDensity;

    private CropMode mCropMode = CropMode.RATIO_FREE;
    private int mCustomRatioX = 1;
    private int mCustomRatioY = 1;
    private boolean mFrameDirty = true;

    private int mTouchCorner = -1;   // -1 none, 0..3 corners clockwise from top-left, 4 move
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
        mOverlayPaint.setColor(0xAA000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * mDensity);
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        mFrameDirty = true;
        invalidate();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        if (ratioX <= 0 || ratioY <= 0) {
            return;
        }
        mCustomRatioX = ratioX;
        mCustomRatioY = ratioY;
        mCropMode = CropMode.RATIO_CUSTOM;
        mFrameDirty = true;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mFrameDirty = true;
        invalidate();
    }

    /** Returns the part of the shown bitmap under the crop frame, or null when there is none. */
    public Bitmap getCroppedBitmap() {
        Bitmap source = getBitmap();
        if (source == null) {
            return null;
        }
        if (mFrameDirty) {
            initFrame();
        }
        Matrix inverse = new Matrix();
        if (!getImageMatrix().invert(inverse)) {
            return null;
        }
        RectF region = new RectF(mFrame);
        region.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(region);
        int left = Math.max(0, Math.round(region.left));
        int top = Math.max(0, Math.round(region.top));
        int right = Math.min(source.getWidth(), Math.round(region.right));
        int bottom = Math.min(source.getHeight(), Math.round(region.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mFrameDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBitmap() == null) {
            return;
        }
        if (mFrameDirty) {
            initFrame();
        }
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(mImageRect, Path.Direction.CW);
        outside.addRect(mFrame, Path.Direction.CW);
        canvas.drawPath(outside, mOverlayPaint);
        canvas.drawRect(mFrame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getBitmap() == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchCorner = findTouchTarget(x, y);
                mLastX = x;
                mLastY = y;
                return mTouchCorner != -1;
            case MotionEvent.ACTION_MOVE:
                if (mTouchCorner == 4) {
                    moveFrame(x - mLastX, y - mLastY);
                } else if (mTouchCorner != -1) {
                    resizeFrame(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchCorner = -1;
                return true;
            default:
                return true;
        }
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /** Ratio width / height of the frame, or 0 for a free frame. */
    private float ratio() {
        switch (mCropMode) {
            case RATIO_1_1:
            case CIRCLE:
                return 1f;
            case RATIO_CUSTOM:
                return (float) mCustomRatioX / mCustomRatioY;
            default:
                return 0f;
        }
    }

    private void initFrame() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0) {
            return;
        }
        mImageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(mImageRect);
        mImageRect.offset(getPaddingLeft(), getPaddingTop());
        float ratio = ratio();
        float w = mImageRect.width();
        float h = mImageRect.height();
        if (ratio > 0) {
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float cx = mImageRect.centerX();
        float cy = mImageRect.centerY();
        mFrame.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        mFrameDirty = false;
    }

    private int findTouchTarget(float x, float y) {
        float handle = HANDLE_DP * mDensity;
        float[] cornersX = {mFrame.left, mFrame.right, mFrame.right, mFrame.left};
        float[] cornersY = {mFrame.top, mFrame.top, mFrame.bottom, mFrame.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - cornersX[i]) <= handle && Math.abs(y - cornersY[i]) <= handle) {
                return i;
            }
        }
        return mFrame.contains(x, y) ? 4 : -1;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(mImageRect.left - mFrame.left, Math.min(mImageRect.right - mFrame.right, dx));
        dy = Math.max(mImageRect.top - mFrame.top, Math.min(mImageRect.bottom - mFrame.bottom, dy));
        mFrame.offset(dx, dy);
    }

    /** Drags the touched corner to (x, y); the opposite corner stays where it is. */
    private void resizeFrame(float x, float y) {
        boolean leftSide = mTouchCorner == 0 || mTouchCorner == 3;
        boolean topSide = mTouchCorner == 0 || mTouchCorner == 1;
        float anchorX = leftSide ? mFrame.right : mFrame.left;
        float anchorY = topSide ? mFrame.bottom : mFrame.top;
        float maxW = leftSide ? anchorX - mImageRect.left : mImageRect.right - anchorX;
        float maxH = topSide ? anchorY - mImageRect.top : mImageRect.bottom - anchorY;
        float min = MIN_FRAME_DP * mDensity;
        float w = Math.max(min, Math.min(maxW, Math.abs(x - anchorX)));
        float h = Math.max(min, Math.min(maxH, Math.abs(y - anchorY)));
        float ratio = ratio();
        if (ratio > 0) {
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            if (w > maxW || h > maxH) {
                return;
            }
        }
        mFrame.set(leftSide ? anchorX - w : anchorX, topSide ? anchorY - h : anchorY,
                leftSide ? anchorX : anchorX + w, topSide ? anchorY : anchorY + h);
    }
}
