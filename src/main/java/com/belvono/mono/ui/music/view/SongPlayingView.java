/*
 * Draws three vertical bars that rise and fall as a playing marker, driven by one endlessly
 * repeating animator. While the animator runs, each redraw requests the next one, so frames loop
 * through onDraw rather than through an update listener. The first draw starts the animation,
 * becoming visible restarts it, and hiding cancels it. Detaching drops the animator, so the next
 * start builds a new one.
 */
package com.belvono.mono.ui.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belvono.mono.util.ViewUtil;

public class SongPlayingView extends View {

    private boolean init = false;
    private float width = 0;
    private float height = 0;

    private ValueAnimator valueAnimator;
    private Paint paint;

    /**
     * Phase offsets added to the animated value: entry 0 drives the middle bar, entry 1 the right
     * bar and entry 2 the left bar.
     */
    private float[] initLine = new float[]{0.6f, 0.3f, 0.0f, 0.3f};

    public SongPlayingView(Context context) {
        this(context, null);
    }

    public SongPlayingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongPlayingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(ViewUtil.dpToPx(3));
        paint.setColor(Color.parseColor("#e516A5AF"));
    }

    public void initLine(float[] initLine) {
        // Arrays shorter than 3 are ignored and the current offsets stay.
        if (initLine.length >= 3) {
            this.initLine = initLine;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The size is read only at the first draw, so later size changes do not move or stretch
        // the bars.
        if (!init) {
            width = getWidth();
            height = getHeight();
            init = true;
            start();
        }

        if (valueAnimator == null) {
            return;
        }

        float currentValue = (float) valueAnimator.getAnimatedValue();

        // The wave value sets each bar's top as a share of the height, and every bar runs down to
        // the bottom: 0 draws a full-height bar, 1 draws nothing.
        canvas.drawLine(width / 6, triangleWave(initLine[2] + currentValue) * height, width / 6, height, paint);
        canvas.drawLine(width / 2, triangleWave(initLine[0] + currentValue) * height, width / 2, height, paint);
        canvas.drawLine(width / 6 * 5, triangleWave(currentValue + initLine[1]) * height, width / 6 * 5, height, paint);
        if (valueAnimator.isRunning()) {
            invalidate();
        }
    }

    /**
     * Folds an input in [-1, 2] into [0, 1]: -0.2 gives 0.2, -1 gives 1, 0.5 stays 0.5 and 1.4
     * gives 0.6; the default offsets keep inputs within [-1, 1.6].
     */
    private float triangleWave(float value) {
        if (value <= 0 && value > -1) {
            value = Math.abs(value);
        }

        if (value <= -1) {
            value += 2;
        }
        if (value > 1) {
            value = -value + 2;
        }
        return value;
    }

    /**
     * The first call builds and starts the animator; later calls restart it from the beginning.
     */
    public void start() {
        if (valueAnimator == null) {
            valueAnimator = getValueAnimator();
        } else {
            valueAnimator.start();
        }
        invalidate();
    }

    public void stop() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    /**
     * Runs linearly from -1 to 1 every 1.5 s and repeats without end.
     */
    private ValueAnimator getValueAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(-1, 1);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        return animator;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
        valueAnimator = null;
    }
}
