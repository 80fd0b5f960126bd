package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that pages like a ViewPager: a fling or drag moves at most one item and the list
 * settles with an item centred. Listeners hear the page change once the list comes to rest, and
 * right away after scrollToPosition.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private List<OnPageChangedListener> mOnPageChangedListeners;
    private int mCurrentPosition = 0;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSnapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        if (mOnPageChangedListeners == null) {
            mOnPageChangedListeners = new ArrayList<>();
        }
        mOnPageChangedListeners.add(listener);
    }

    /**
     * Maps an adapter position to the index of its data item: the same index while it lies
     * within the adapter, -1 otherwise.
     */
    public int getActualPosition(int position) {
        Adapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return -1;
        }
        return position;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        dispatchPageChanged(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View snapView = mSnapHelper.findSnapView(getLayoutManager());
            if (snapView != null) {
                int position = getChildAdapterPosition(snapView);
                if (position != NO_POSITION) {
                    dispatchPageChanged(position);
                }
            }
        }
    }

    private void dispatchPageChanged(int newPosition) {
        if (newPosition == mCurrentPosition) {
            return;
        }
        int oldPosition = mCurrentPosition;
        mCurrentPosition = newPosition;
        if (mOnPageChangedListeners != null) {
            for (OnPageChangedListener listener : mOnPageChangedListeners) {
                listener.onPageChanged(oldPosition, newPosition);
            }
        }
    }
}
