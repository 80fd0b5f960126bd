package com.belvono.mono.ui.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Bottom tab bar bound to a ViewPager: one equal-width tab per page, each showing the page's
 * normal icon with its selected icon stacked on top. While the pager is swiped the two icons of
 * the neighbouring tabs cross-fade with the scroll offset. The pager's adapter must implement
 * FadingTab.
 * <p>
 * Tapping a tab jumps to its page. Every page change is reported to the OnTabSelectListener with
 * the old and new position; tapping the tab that is already current reports the same position
 * twice, which the host uses to scroll that page back to the top.
 */
public class FadeTabIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private OnTabSelectListener mSelectListener;
    private int mCurrentItem;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            int oldItem = mViewPager.getCurrentItem();
            int newItem = tabView.getIndex();
            if (oldItem == newItem) {
                // No page change follows, so the reselect is reported here.
                if (mSelectListener != null) {
                    mSelectListener.onTabSelect(oldItem, newItem);
                }
            } else {
                // onPageSelected reports the change.
                mViewPager.setCurrentItem(newItem, false);
            }
        }
    };

    public FadeTabIndicator(Context context) {
        this(context, null);
    }

    public FadeTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mCurrentItem = view.getCurrentItem();
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Rebuilds one tab per page of the bound pager, with icons from its FadingTab adapter.
     */
    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        FadingTab fadingTab = (FadingTab) adapter;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            TabView tabView = new TabView(getContext(), i,
                    fadingTab.getTabNormalIconResId(i), fadingTab.getTabSelectIconResId(i));
            tabView.setOnClickListener(mTabClickListener);
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs(mCurrentItem, 0f);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item, false);
        updateTabs(mViewPager.getCurrentItem(), 0f);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setSelectListener(OnTabSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateTabs(position, positionOffset);
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int oldItem = mCurrentItem;
        mCurrentItem = position;
        // A jump without scrolling gets no onPageScrolled for the new page, so the tabs are set
        // here as well.
        updateTabs(position, 0f);
        if (mSelectListener != null) {
            mSelectListener.onTabSelect(oldItem, position);
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The tab at position shows its selected icon by 1 - offset and the next tab by offset; all
     * other tabs show their normal icon.
     */
    private void updateTabs(int position, float positionOffset) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            float selectFraction;
            if (i == position) {
                selectFraction = 1f - positionOffset;
            } else if (i == position + 1) {
                selectFraction = positionOffset;
            } else {
                selectFraction = 0f;
            }
            ((TabView) getChildAt(i)).setSelectFraction(selectFraction);
        }
    }

    private static class TabView extends FrameLayout {
        private final int mIndex;
        private final ImageView mNormalIcon;
        private final ImageView mSelectIcon;

        TabView(Context context, int index, int normalIconResId, int selectIconResId) {
            super(context);
            mIndex = index;
            mNormalIcon = createIcon(context, normalIconResId);
            mSelectIcon = createIcon(context, selectIconResId);
            addView(mNormalIcon);
            addView(mSelectIcon);
        }

        private static ImageView createIcon(Context context, int resId) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(resId);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return icon;
        }

        int getIndex() {
            return mIndex;
        }

        void setSelectFraction(float fraction) {
            mSelectIcon.setAlpha(fraction);
            mNormalIcon.setAlpha(1f - fraction);
        }
    }

    /**
     * Implemented by the pager adapter to give each tab its two icons.
     */
    public interface FadingTab {
        int getTabNormalIconResId(int position);

        int getTabSelectIconResId(int position);
    }

    public interface OnTabSelectListener {
        /**
         * Called on every page change, and with oldPosition == newPosition when the current tab
         * is tapped again.
         */
        void onTabSelect(int oldPosition, int newPosition);
    }
}
