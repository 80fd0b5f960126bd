package com.belvono.mono.ui.mod.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager whose pages wrap around: after the last page comes the first again, and before the
 * first the last. With boundary looping on, the adapter is wrapped so the pager holds a copy of
 * the last page before the first one and a copy of the first page after the last one; when
 * scrolling settles on such a copy the pager jumps, without animation, to the real page.
 * <p>
 * Outside code only ever sees real positions: getAdapter returns the adapter that was set,
 * getCurrentItem and setCurrentItem use its positions, and page change listeners are told real
 * positions, each page selection once.
 * <p>
 * With boundary caching on, pages at the two ends that the pager wants to destroy are kept and
 * handed back when their position comes back, so the jump between a copy and its real page does
 * not rebuild it.
 */
public class LoopViewPager extends ViewPager {

    private LoopPagerAdapterWrapper mAdapter;
    private boolean mBoundaryCaching;
    private boolean mBoundaryLooping = true;
    private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();
    private int mPreviousPosition = -1;

    private final OnPageChangeListener mLoopListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mAdapter == null) {
                return;
            }
            int realPosition = mAdapter.toRealPosition(position);
            for (int i = 0; i < mOnPageChangeListeners.size(); i++) {
                mOnPageChangeListeners.get(i).onPageScrolled(realPosition, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mAdapter == null) {
                return;
            }
            int realPosition = mAdapter.toRealPosition(position);
            // Moving between a copy and its real page keeps the real position, which was already
            // reported.
            if (realPosition == mPreviousPosition) {
                return;
            }
            mPreviousPosition = realPosition;
            for (int i = 0; i < mOnPageChangeListeners.size(); i++) {
                mOnPageChangeListeners.get(i).onPageSelected(realPosition);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mAdapter != null && state == SCROLL_STATE_IDLE) {
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = mAdapter.toRealPosition(position);
                if (position != mAdapter.toInnerPosition(realPosition)) {
                    LoopViewPager.super.setCurrentItem(mAdapter.toInnerPosition(realPosition), false);
                }
            }
            for (int i = 0; i < mOnPageChangeListeners.size(); i++) {
                mOnPageChangeListeners.get(i).onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        super.addOnPageChangeListener(mLoopListener);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(mLoopListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter == null ? null : new LoopPagerAdapterWrapper(adapter);
        if (mAdapter != null) {
            mAdapter.setBoundaryCaching(mBoundaryCaching);
            mAdapter.setBoundaryLooping(mBoundaryLooping);
        }
        mPreviousPosition = -1;
        super.setAdapter(mAdapter);
        setCurrentItem(0, false);
    }

    /**
     * The adapter that was set, not the wrapper the pager pages through.
     */
    @Override
    public PagerAdapter getAdapter() {
        return mAdapter != null ? mAdapter.getRealAdapter() : null;
    }

    @Override
    public int getCurrentItem() {
        return mAdapter != null ? mAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mAdapter != null ? mAdapter.toInnerPosition(item) : item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mAdapter != null ? mAdapter.toInnerPosition(item) : item);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.clear();
        if (listener != null) {
            mOnPageChangeListeners.add(listener);
        }
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        mOnPageChangeListeners.clear();
    }

    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
        if (mAdapter != null) {
            mAdapter.setBoundaryCaching(flag);
        }
    }

    /**
     * Turns wrapping around at the two ends on or off; the current page stays.
     */
    public void setBoundaryLooping(boolean flag) {
        if (mBoundaryLooping == flag) {
            return;
        }
        mBoundaryLooping = flag;
        if (mAdapter != null) {
            int realPosition = getCurrentItem();
            // Pages are destroyed while inner positions still have their old meaning.
            super.setAdapter(null);
            mAdapter.setBoundaryLooping(flag);
            super.setAdapter(mAdapter);
            super.setCurrentItem(mAdapter.toInnerPosition(realPosition), false);
        }
    }

    /**
     * Moves one page on, with animation. At the last page it goes on to the first: through the
     * copy when looping, or straight back otherwise.
     */
    public void scrollOnce() {
        if (mAdapter == null || mAdapter.getRealCount() <= 1) {
            return;
        }
        int nextItem = super.getCurrentItem() + 1;
        if (nextItem >= mAdapter.getCount()) {
            super.setCurrentItem(mAdapter.toInnerPosition(0), true);
        } else {
            super.setCurrentItem(nextItem, true);
        }
    }

    /**
     * Positions the pager uses (inner) against those of the real adapter (real). With looping and
     * n real pages, inner 0 is a copy of real n - 1, inner 1..n are real 0..n - 1 and inner n + 1
     * is a copy of real 0.
     */
    private static class LoopPagerAdapterWrapper extends PagerAdapter {

        private final PagerAdapter mAdapter;
        private boolean mBoundaryCaching;
        private boolean mBoundaryLooping = true;
        private final SparseArray<Object> mCachedItems = new SparseArray<>();
        private ViewGroup mCacheContainer;

        LoopPagerAdapterWrapper(PagerAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        PagerAdapter getRealAdapter() {
            return mAdapter;
        }

        void setBoundaryCaching(boolean flag) {
            mBoundaryCaching = flag;
            if (!flag) {
                destroyCachedItems();
            }
        }

        void setBoundaryLooping(boolean flag) {
            // Inner positions change meaning, so cached pages no longer fit.
            destroyCachedItems();
            mBoundaryLooping = flag;
        }

        int getRealCount() {
            return mAdapter.getCount();
        }

        int toRealPosition(int position) {
            int realCount = getRealCount();
            if (!mBoundaryLooping || realCount == 0) {
                return position;
            }
            int realPosition = (position - 1) % realCount;
            if (realPosition < 0) {
                realPosition += realCount;
            }
            return realPosition;
        }

        int toInnerPosition(int realPosition) {
            return mBoundaryLooping ? realPosition + 1 : realPosition;
        }

        private boolean isBoundaryPosition(int position) {
            int realPosition = toRealPosition(position);
            return realPosition == 0 || realPosition == getRealCount() - 1;
        }

        @Override
        public int getCount() {
            int realCount = getRealCount();
            return mBoundaryLooping && realCount > 0 ? realCount + 2 : realCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mBoundaryCaching) {
                Object cached = mCachedItems.get(position);
                if (cached != null) {
                    mCachedItems.remove(position);
                    return cached;
                }
            }
            return mAdapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mBoundaryCaching && isBoundaryPosition(position)) {
                mCacheContainer = container;
                mCachedItems.put(position, object);
            } else {
                mAdapter.destroyItem(container, toRealPosition(position), object);
            }
        }

        private void destroyCachedItems() {
            for (int i = 0; i < mCachedItems.size(); i++) {
                mAdapter.destroyItem(mCacheContainer, toRealPosition(mCachedItems.keyAt(i)),
                        mCachedItems.valueAt(i));
            }
            mCachedItems.clear();
        }

        /**
         * Every page is rebuilt on a data change, because inner positions may have moved.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The pager destroys and rebuilds its pages from inside this call; none of them is cached,
         * as the positions they were cached under may now stand for other pages.
         */
        @Override
        public void notifyDataSetChanged() {
            destroyCachedItems();
            boolean boundaryCaching = mBoundaryCaching;
            mBoundaryCaching = false;
            super.notifyDataSetChanged();
            mBoundaryCaching = boundaryCaching;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mAdapter.setPrimaryItem(container, toRealPosition(position), object);
        }
    }
}
