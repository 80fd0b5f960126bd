/*
 * Setters only store a value and invalidate, and onDraw works out the ring from the current size
 * and padding on every pass, reusing one paint and one oval. So a resize or a new padding needs no
 * extra call. Each pass draws the track first and then the progress arc over it with the same
 * paint, changing only its colour.
 */
package com.belvono.mono.ui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring-shaped progress bar. A faint full ring is the track, and an arc from the top, clockwise,
 * shows progress over max: with max 10 and progress 3 the arc spans 108 degrees.
 */
public class CircleProgressBar extends View {

    /**
     * The track is the progress white at low alpha, so it shows as a faint ring over whatever lies
     * behind.
     */
    private static final int TRACK_COLOR = 0x33ffffff;
    private static final int PROGRESS_COLOR = 0xffffffff;

    private int mMaxProgress = 100;
    private int mProgress = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mStrokeWidth;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2dp in pixels. onDraw subtracts it from the diameter so the stroke stays
        // inside the padding.
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    /**
     * Values outside 0..max are drawn as 0 or as a full ring.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A stroke is centred on the oval's edge, so taking one full stroke width off leaves half
        // a stroke on each side. A 100 px square with a 4 px stroke gets a 96 px oval inset 2 px.
        float diameter = Math.min(width, height) - mStrokeWidth;
        // A view too small for the stroke draws nothing, not even the track.
        if (diameter <= 0) {
            return;
        }
        // The circle is centred along the longer side. A 200 by 100 px content area puts the oval
        // 50 px in from the left.
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        mOval.set(left, top, left + diameter, top + diameter);

        mPaint.setColor(TRACK_COLOR);
        canvas.drawArc(mOval, 0, 360, false, mPaint);

        // The max check keeps the division off zero.
        if (mMaxProgress > 0 && mProgress > 0) {
            float sweep = 360f * Math.min(mProgress, mMaxProgress) / mMaxProgress;
            mPaint.setColor(PROGRESS_COLOR);
            // Canvas angles start at three o'clock, so -90 starts the arc at the top.
            canvas.drawArc(mOval, -90, sweep, false, mPaint);
        }
    }
}
