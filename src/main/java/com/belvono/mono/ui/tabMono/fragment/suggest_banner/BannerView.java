/*
 * Wraps an AutoScrollViewPager, sized to the banner dimension, and feeds it through one reused
 * BannerPagerAdapter. configureBannerList sets the entities, the pager settings and the starting
 * page, and sets canScroll from the entity count. Attach and detach then use canScroll to decide
 * whether to start or stop auto-scrolling. Each attach also reports the exposure URL of every
 * listed entity, and update logs an exposure event named after the visible feed fragment.
 */
package com.belvono.mono.ui.tabMono.fragment.suggest_banner;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;
import com.belvono.mono.ui.tabMono.fragment.feed.RecommendFeedFragment;
import com.belvono.mono.ui.tabMono.fragment.feed.TeaFeedFragment;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView {

    private Context mContext;
    private AutoScrollViewPager mViewPager;
    private BannerPagerAdapter mBannerAdapter;
    private List<Entity> mEntities;

    /**
     * True only when the last configured list had two or more entities; it starts true so the
     * first configure with zero or one entity still stops scrolling.
     */
    private boolean canScroll = true;

    public BannerView(Context context) {
        super(context);
        mContext = context;
        mViewPager = new AutoScrollViewPager(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.banner_size)
        );
        mViewPager.setLayoutParams(params);
        addView(mViewPager);
    }

    @Override
    public void configureBannerList(List<Entity> entities) {
        mEntities = entities;
        if (mBannerAdapter == null) {
            // The adapter is created once with an empty list and reused; later calls only swap its
            // data.
            mBannerAdapter = new BannerPagerAdapter(mContext, new ArrayList<Entity>());
        }
        if (entities != null) {
            // Scrolling is stopped only when it was allowed before and the new list no longer
            // supports looping.
            if (canScroll && entities.size() <= 1) {
                mViewPager.stopAutoScroll();
            }
            canScroll = entities.size() > 1;
            // The adapter is attached before setData, so its notifyDataSetChanged reaches this
            // pager.
            mViewPager.setAdapter(mBannerAdapter);
            mBannerAdapter.setData(entities);
            // Five seconds, in milliseconds, between automatic page turns.
            mViewPager.setInterval(5000);
            mViewPager.setScrollDurationFactor(1.5);
            mViewPager.setSlideBorderMode(1);
            mViewPager.setBorderAnimation(true);
            mViewPager.setStopScrollWhenTouch(true);
            if (entities.size() > 0) {
                // Start in the middle, aligned to the first entity, so the user can page both ways
                int position = Integer.MAX_VALUE / 2;
                int index = position % entities.size();
                position = position - index;
                mViewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Does nothing unless configureBannerList last saw two or more entities.
        startAutoScroll();
        super.onAttachedToWindow();
        // Exposure is reported again on every attach, once for each entity with a non-empty
        // exposure URL.
        if (mEntities != null) {
            for (Entity entity: mEntities) {
                if (entity != null && !TextUtils.isEmpty(entity.exposure_url)) {
                    PackageReadProgress.reportBannerAdData(getContext(), entity.exposure_url, false);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseAutoScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Has no effect while canScroll is false; stopping in that case is handled in
     * configureBannerList.
     */
    public void pauseAutoScroll() {
        if (canScroll) {
            mViewPager.stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        if (canScroll) {
            mViewPager.startAutoScroll();
        }
    }

    @Override
    public void update() {
        MONOApplication application = MONOApplication.getInstance();
        if (application != null) {
            Fragment bottomFragment = application.getCurrentFragment();
            if (bottomFragment != null && bottomFragment.getUserVisibleHint()) {
                if (bottomFragment instanceof FeedTabFragment) {
                    FragmentManager fragmentManager = bottomFragment.getChildFragmentManager();
                    if (fragmentManager != null) {
                        List<Fragment> fragmentList = fragmentManager.getFragments();
                        if (fragmentList != null && fragmentList.size() > 0) {
                            for (Fragment fragment: fragmentList) {
                                if (fragment.getUserVisibleHint()) {
                                    reportAdData(fragment);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    reportAdData(bottomFragment);
                }
            }
        }
    }

    /**
     * Only the two feed fragment types log an exposure; others log nothing.
     */
    private void reportAdData(Fragment fragment) {
        if (fragment instanceof TeaFeedFragment) {
            EventLogging.onEvent(getContext(),
                    "tea_banner_exposure", "");
        } else if (fragment instanceof RecommendFeedFragment) {
            EventLogging.onEvent(getContext(),
                    "timeline_banner_exposure", "");
        }
    }
}
