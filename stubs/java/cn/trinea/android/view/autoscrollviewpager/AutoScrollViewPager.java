/*
 * Stand-in for the android-auto-scroll-view-pager library's AutoScrollViewPager, which no registry
 * serves. A ViewPager that moves to the next page by itself every interval (a Handler posts each
 * step), wraps from the last page to the first, stretches its page animation by a factor, and
 * can pause while the user touches it. Border mode 1 turns a swipe past the first or last page
 * into a jump to the other end; mode 2 hands such a swipe to the parent.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

    private static final int SLIDE_BORDER_MODE_CYCLE = 1;
    private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            mHandler.postDelayed(this, mInterval);
        }
    };

    private long mInterval = 1500;
    private int mSlideBorderMode;
    private boolean mBorderAnimation = true;
    private boolean mStopScrollWhenTouch = true;
    private boolean mAutoScroll;
    private boolean mStoppedByTouch;
    private float mDownX;
    private DurationScroller mScroller;

    /**
     * Only the one-argument constructor exists in this stub, while the library also has one taking
     * an AttributeSet, so inflating this view from layout XML fails here.
     */
    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        mHandler.removeCallbacks(mScrollStep);
        mHandler.postDelayed(mScrollStep, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollStep);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    /** Page animations take factor times as long as the ViewPager's own. */
    public void setScrollDurationFactor(double factor) {
        if (mScroller == null) {
            mScroller = new DurationScroller(getContext());
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(this, mScroller);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                mScroller = null;
                return;
            }
        }
        mScroller.mFactor = factor;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        mSlideBorderMode = slideBorderMode;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        mBorderAnimation = borderAnimation;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            setCurrentItem(0, mBorderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mStopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
                mStoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && mStoppedByTouch) {
                mStoppedByTouch = false;
                startAutoScroll();
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        }
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int current = getCurrentItem();
        boolean pastFirst = current == 0 && ev.getX() > mDownX;
        boolean pastLast = current == count - 1 && ev.getX() < mDownX;
        boolean atBorder = count > 1 && (pastFirst || pastLast);
        if (atBorder && mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (atBorder && mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE && action == MotionEvent.ACTION_UP) {
            setCurrentItem(pastFirst ? count - 1 : 0, mBorderAnimation);
        }
        return handled;
    }

    /** A Scroller whose animations last mFactor times the requested duration. */
    private static class DurationScroller extends Scroller {

        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        double mFactor = 1.0;

        DurationScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
