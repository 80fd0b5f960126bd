/*
 * The logical state in mToggleOn changes at once, while mFraction trails it through an animator
 * and is all onDraw reads. Every state change goes through animateTo, which cancels any running
 * slide before starting the next. A click calls toggle, so taps reach the listener. The listener
 * is told after the state is set, while the knob may still be sliding.
 */
package com.belvono.mono.ui.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Switch drawn as a rounded track with a round knob. A tap flips it, unless it was made
 * unclickable. toggle, toggleOn and toggleOff report the new state to the OnToggleChanged
 * listener; setToggleOn and setToggleOff only change what is shown.
 */
public class ToggleButton extends View {

    private static final int ON_COLOR = 0xff4ebb7f;
    private static final int OFF_BORDER_COLOR = 0xffdadbda;
    private static final int OFF_COLOR = 0xffffffff;
    private static final int SPOT_COLOR = 0xffffffff;
    /**
     * Slide length in milliseconds.
     */
    private static final long ANIMATE_DURATION = 200;

    private boolean mToggleOn = false;
    private OnToggleChanged mListener;
    // 0 draws the off position and 1 the on position; values between are the slide.
    private float mFraction = 0f;
    /**
     * At most one slide runs at a time. Each call to animateTo cancels the previous one.
     */
    private ValueAnimator mAnimator;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mBorderWidth;

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        setOnClickListener(v -> toggle());
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    public boolean getToggleState() {
        return mToggleOn;
    }

    public void toggle() {
        if (mToggleOn) {
            toggleOff();
        } else {
            toggleOn();
        }
    }

    public void toggleOn() {
        setToggleOn();
        if (mListener != null) {
            // mToggleOn is already true here, so the listener sees the new state.
            mListener.onToggle(mToggleOn);
        }
    }

    public void toggleOff() {
        setToggleOff();
        if (mListener != null) {
            mListener.onToggle(mToggleOn);
        }
    }

    public void setToggleOn() {
        mToggleOn = true;
        animateTo(1f);
    }

    public void setToggleOff() {
        mToggleOn = false;
        animateTo(0f);
    }

    /**
     * Before the view is attached the knob jumps to the end position; afterwards it slides.
     */
    private void animateTo(float target) {
        // Cancelling leaves mFraction where the knob stopped, and the new slide starts from there.
        // Turning off at 0.4 slides 0.4 to 0 over the full 200 ms.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!ViewCompat.isAttachedToWindow(this)) {
            mFraction = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mFraction, target);
        mAnimator.setDuration(ANIMATE_DURATION);
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // A slide cut short by detaching would leave the knob midway. Snapping to the state
            // makes a reattached view draw the end position.
            mFraction = mToggleOn ? 1f : 0f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // A radius of half the height makes both ends of the track semicircles.
        float radius = height / 2f;

        // Track: the border colour blends from grey to the on colour, and the inner off-colour
        // area shrinks away as the switch turns on.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(blendColor(OFF_BORDER_COLOR, ON_COLOR, mFraction));
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // Shrinks linearly from radius minus border at off to zero at on. With a height of 40 and
        // a border of 4 it is 16 at 0 and 8 at 0.5.
        float inner = (1f - mFraction) * (radius - mBorderWidth);
        if (inner > 0) {
            float cx = left + width / 2f;
            float cy = top + height / 2f;
            // Scales the half-width by the same proportion, so the inner area keeps its shape as
            // it shrinks. With a width of 80, the half-width is 18 at 0.5.
            float halfWidth = inner * (width / 2f - mBorderWidth) / (radius - mBorderWidth);
            mPaint.setColor(OFF_COLOR);
            mRect.set(cx - halfWidth, cy - inner, cx + halfWidth, cy + inner);
            canvas.drawRoundRect(mRect, inner, inner, mPaint);
        }

        // Knob
        float spotRadius = radius - mBorderWidth;
        // The knob centre moves from left + radius to left + width - radius. With a width of 80
        // and a radius of 20 that is 20 to 60, and 40 at 0.5.
        float spotX = left + radius + mFraction * (width - 2 * radius);
        mPaint.setColor(SPOT_COLOR);
        canvas.drawCircle(spotX, top + radius, spotRadius, mPaint);
        // A thin grey outline keeps the white knob visible on the white off track.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(OFF_BORDER_COLOR);
        canvas.drawCircle(spotX, top + radius, spotRadius, mPaint);
    }

    private static int blendColor(int from, int to, float fraction) {
        // Each channel is interpolated linearly and truncated by the int cast, so at 0.5 every
        // channel sits halfway, rounded down.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
