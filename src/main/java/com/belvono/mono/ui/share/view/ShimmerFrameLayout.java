package com.belvono.mono.ui.share.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * FrameLayout that, while its shimmer animation runs, shows its children dimmed with a bright
 * band sweeping across them from left to right, over and over; one sweep takes the duration (1000
 * ms unless set). Stopped, the children are drawn as usual.
 */
public class ShimmerFrameLayout extends FrameLayout {

    // Alpha of the children outside the band.
    private static final int BASE_ALPHA = 0x4D;
    // Width of the band as a share of the view width.
    private static final float BAND_WIDTH_RATIO = 0.5f;

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private int mDuration = 1000;
    private float mProgress;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Length of one sweep in milliseconds; takes effect from the next start.
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void startShimmerAnimation() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopShimmerAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mAnimator == null || width == 0 || height == 0) {
            super.dispatchDraw(canvas);
            return;
        }

        // Dimmed children everywhere.
        int saveCount = canvas.saveLayerAlpha(0, 0, width, height, BASE_ALPHA);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);

        // Full children, kept only where the band is. The band, fading out to both sides, moves
        // from just left of the view to just right of it.
        float bandWidth = width * BAND_WIDTH_RATIO;
        float bandLeft = -2 * bandWidth + (width + 2 * bandWidth) * mProgress;
        mMaskPaint.setShader(new LinearGradient(bandLeft, 0, bandLeft + 2 * bandWidth, 0,
                new int[]{0x00FFFFFF, 0xFFFFFFFF, 0x00FFFFFF}, new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP));
        saveCount = canvas.saveLayer(0, 0, width, height, null);
        super.dispatchDraw(canvas);
        canvas.drawRect(0, 0, width, height, mMaskPaint);
        canvas.restoreToCount(saveCount);
    }
}
