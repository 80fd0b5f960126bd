package com.belvono.mono.ui.tabMono.refresh_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container. When its content is scrolled to the top, pulling down moves the
 * content down at half the finger speed and reveals a spinner above it. Released past the
 * refresh distance (64dp), the content settles at that distance and OnRefreshListener.onRefresh
 * runs; released earlier, it springs back. setRefreshing(false) hides the spinner again.
 */
public class PullToRefreshView extends FrameLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int REFRESH_DISTANCE_DP = 64;
    private static final int INDICATOR_SIZE_DP = 30;
    private static final long ANIMATE_DURATION = 250;
    private static final int INVALID_POINTER = -1;

    private final int mTouchSlop;
    private final int mRefreshDistance;
    private final int mIndicatorSize;
    private final ProgressBar mIndicatorView;

    private OnRefreshListener mListener;
    private OnRefreshViewDrag mDragListener;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private int mActivePointerId = INVALID_POINTER;
    private float mInitialDownY;
    private float mInitialMotionY;
    private float mCurrentOffset;
    private int mInitTopOffset;
    private ValueAnimator mOffsetAnimator;

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Drag progress while the user pulls. The ratio is the pulled distance over the refresh
     * distance, so values above 1 mean a release starts a refresh.
     */
    public interface OnRefreshViewDrag {
        void onDrag(float ratio);

        void onDragFinished();
    }

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = dpToPx(REFRESH_DISTANCE_DP);
        mIndicatorSize = dpToPx(INDICATOR_SIZE_DP);

        mIndicatorView = new ProgressBar(context);
        mIndicatorView.setIndeterminate(true);
        mIndicatorView.setVisibility(INVISIBLE);
        addView(mIndicatorView, new LayoutParams(mIndicatorSize, mIndicatorSize,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spinner is drawn above the inflated content.
        bringChildToFront(mIndicatorView);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setOnRefreshViewDraged(OnRefreshViewDrag listener) {
        mDragListener = listener;
    }

    /**
     * Moves the spinner down by this many pixels, for screens where a bar covers the top of the
     * content.
     */
    public void setInitTopOffset(int offset) {
        mInitTopOffset = offset;
        applyOffset(mCurrentOffset);
    }

    /**
     * true shows the spinner with the content held at the refresh distance; false lets the
     * content slide back and hides the spinner. Neither calls the OnRefreshListener.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        animateOffsetTo(refreshing ? mRefreshDistance : 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                startDragIfNeeded(ev.getY(index));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged && !canStartDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch, for example an empty list.
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                float y = ev.getY(index);
                startDragIfNeeded(y);
                if (mIsBeingDragged) {
                    float offset = (y - mInitialMotionY) * DRAG_RATE;
                    offset = Math.max(0, Math.min(offset, mRefreshDistance * 2));
                    applyOffset(offset);
                    if (mDragListener != null) {
                        mDragListener.onDrag(offset / mRefreshDistance);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The new finger takes over from the pulled position.
                int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                mInitialMotionY = ev.getY(index) - mCurrentOffset / DRAG_RATE;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER;
                if (mIsBeingDragged) {
                    finishDrag();
                }
                return false;
        }
        return true;
    }

    private boolean canStartDrag() {
        return isEnabled() && !mRefreshing && (mOffsetAnimator == null || !mOffsetAnimator.isRunning())
                && !canChildScrollUp(this);
    }

    private void startDragIfNeeded(float y) {
        if (!mIsBeingDragged && y - mInitialDownY > mTouchSlop) {
            mInitialMotionY = mInitialDownY + mTouchSlop;
            mIsBeingDragged = true;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            mInitialMotionY = ev.getY(newPointerIndex) - mCurrentOffset / DRAG_RATE;
            mInitialDownY = mInitialMotionY - mTouchSlop;
        }
    }

    private void finishDrag() {
        mIsBeingDragged = false;
        if (mDragListener != null) {
            mDragListener.onDragFinished();
        }
        if (mCurrentOffset > mRefreshDistance) {
            mRefreshing = true;
            animateOffsetTo(mRefreshDistance, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mRefreshing && mListener != null) {
                        mListener.onRefresh();
                    }
                }
            });
        } else {
            animateOffsetTo(0, null);
        }
    }

    /**
     * True when the content, or any visible view inside it, can still scroll up. Then the
     * gesture belongs to the content and no pull starts.
     */
    private boolean canChildScrollUp(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child == mIndicatorView || child.getVisibility() != VISIBLE) {
                continue;
            }
            if (child.canScrollVertically(-1)) {
                return true;
            }
            if (child instanceof ViewGroup && canChildScrollUp((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    private void animateOffsetTo(float target, Animator.AnimatorListener listener) {
        if (mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
        }
        mOffsetAnimator = ValueAnimator.ofFloat(mCurrentOffset, target);
        mOffsetAnimator.setDuration(ANIMATE_DURATION);
        mOffsetAnimator.setInterpolator(new DecelerateInterpolator());
        mOffsetAnimator.addUpdateListener(animation -> applyOffset((float) animation.getAnimatedValue()));
        if (listener != null) {
            mOffsetAnimator.addListener(listener);
        }
        mOffsetAnimator.start();
    }

    /**
     * Moves every content child down by offset and centres the spinner in the uncovered band,
     * shifted by the init top offset. The spinner shows while the offset is above 0 or a refresh
     * runs, and fades in over the pull.
     */
    private void applyOffset(float offset) {
        mCurrentOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mIndicatorView) {
                child.setTranslationY(offset);
            }
        }
        mIndicatorView.setTranslationY(mInitTopOffset + (offset - mIndicatorSize) / 2f);
        mIndicatorView.setAlpha(mRefreshing ? 1f : Math.min(1f, offset / mRefreshDistance));
        mIndicatorView.setVisibility(offset > 0 || mRefreshing ? VISIBLE : INVISIBLE);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
