/*
 * Shows a horizontally paging banner of explore entities with a dot indicator, an optional divider
 * line and timed auto-scrolling. inflateModView builds the pager, handler and adapter once, and
 * each bindModData call then feeds a mod's entity list into that same adapter. Attaching to the
 * window reports each entity's exposure URL, logs an exposure event, schedules the first scroll
 * and registers for EventBus focus events. Detaching unregisters and cancels scrolling.
 * Auto-scroll keeps at most one SCROLL_WHAT message queued on mHandler, and scrollOnce skips a
 * step when a page was selected less than two seconds earlier.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.event.WindowFocusChangeEvent;
import com.belvono.mono.ui.mod.view.AutoScrollHandler;
import com.belvono.mono.ui.mod.view.LoopViewPager;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.ExploreEntityAdapter;
import com.belvono.mono.ui.tabMono.fragment.suggest_banner.ExploreBannerPagerAdapter;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BannerModView extends SimpleModView {

    /**
     * Created once in inflateModView and reused by every bindModData call, which only replaces its
     * data.
     */
    private ExploreBannerPagerAdapter mBannerPagerAdapter;


    //attr
    View mDividerLine;
    /**
     * Filled by BannerModView_ViewBinding when ButterKnife.bind runs in inflateModView, and set
     * back to null on unbind.
     */
    LoopViewPager mBannerViewPager;
    CircleIndicator mCircleIndicator;


    //state
    private boolean mIsAutoScroll;
    private boolean mIsStopByTouch;
    /**
     * Wall-clock time of the latest page selection, whether by swipe or by auto-scroll; scrollOnce
     * measures its two-second gap from here.
     */
    private long mLastScrollTime;
    /**
     * Delay in milliseconds used by startAutoScroll() when window focus returns.
     */
    public static final int DEFAULT_INTERVAL = 3000;
    private boolean mIsAttachedWindow;
    /**
     * Created first in inflateModView, because startAutoScroll and stopAutoScroll query it without
     * a null check.
     */
    private AutoScrollHandler mHandler;
    /**
     * The only message code queued on mHandler; checking for it and removing it is how scrolling
     * is started, restarted and stopped.
     */
    public static final int SCROLL_WHAT = 0;


    public BannerModView(Context context) {
        super(context);
    }

    public BannerModView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerModView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        mHandler = new AutoScrollHandler(this);


        setContentView(R.layout.view_item_banner);
        ButterKnife.bind(this);

        // Keeps up to ten pages on each side of the current one alive instead of recreating them
        // while paging.
        mBannerViewPager.setOffscreenPageLimit(10);
        mBannerViewPager.setBoundaryCaching(true);

        // Modify banner view height
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.mono_banner_half_height));
        // Height comes from the mono_banner_half_height dimension through ViewUtil, and the width
        // matches the parent.
        mBannerViewPager.setLayoutParams(params);

        mBannerPagerAdapter = new ExploreBannerPagerAdapter(getContext());
    }

    @Override
    public void bindModData(ExploreEntity mod) {
        // The top-banner type hides the divider line; every other mod type shows it.
        if (mod.type == ExploreEntityAdapter.TYPE_TOP_BANNER) {
            setEnableDivider(false);
        } else {
            setEnableDivider(true);
        }

        // A failure here, such as a null entity list, is printed and skips the remaining setup
        // steps of this bind.
        try {
            List<Entity> datas = mod.entities;
            // With one entity or none, the indicator is hidden and the pager does not loop past
            // its ends; two or more entities turn both on.
            boolean showIndicate = datas.size() > 1 ? true : false;
            mCircleIndicator.setVisibility(showIndicate ? View.VISIBLE : View.GONE);

            mBannerViewPager.setBoundaryLooping(showIndicate);
            mBannerPagerAdapter.setData(datas);
            mBannerViewPager.setAdapter(mBannerPagerAdapter);

            // Records when a page becomes selected, so scrollOnce can skip an automatic step right
            // after a swipe.
            mBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    mLastScrollTime = System.currentTimeMillis();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Links the indicator to the pager once its adapter is in place.
            mCircleIndicator.setViewPager(mBannerViewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnableDivider(boolean enable) {
        mDividerLine.setVisibility(enable ? VISIBLE : GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        try {
            // On regaining focus, exposure is reported only while attached and only when the host
            // is a FadeTabMonoActivity on tab position 1; any other host logs nothing here.
            if (mIsAttachedWindow) {
                if (hasWindowFocus) {
                    if (getContext() != null && getContext() instanceof FadeTabMonoActivity) {
                        FadeTabMonoActivity tabMonoActivity = (FadeTabMonoActivity) getContext();

                        if (tabMonoActivity.getCurrentTabPosition() == 1) {
                            EventLogging.onEvent(getContext(), "explore_banner_exposure", "");
                            reportBannerAdData();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachedWindow = true;
        // Every attach reports all exposure URLs and logs one exposure event, whatever the window
        // focus is.
        reportBannerAdData();
        EventLogging.onEvent(getContext(), "explore_banner_exposure", "");
        // The first automatic step is scheduled after 500 ms instead of the default 3000.
        startAutoScroll(500);
        // Registered only once attached, so WindowFocusChangeEvent posts reach this view only
        // between attach and detach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before the rest of the teardown stops any further focus events from
        // reaching this view.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
        mIsAttachedWindow = false;
        try {
            if (mBannerViewPager != null && mBannerPagerAdapter != null) {
                // If the pager rests on the adapter's last position, it goes back to position 0;
                // with a count of 5, item 4 becomes 0.
                if (mBannerViewPager.getCurrentItem() == mBannerPagerAdapter.getCount() - 1) {
                    mBannerViewPager.setCurrentItem(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopAutoScroll();
    }

    private void reportBannerAdData() {
        try {
            // Nothing is reported until bindModData has given the adapter a non-empty list.
            if ((mBannerPagerAdapter != null) &&
                    (mBannerPagerAdapter.getData() != null) &&
                    (mBannerPagerAdapter.getData().size() > 0)) {
                List<Entity> entityList = mBannerPagerAdapter.getData();
                if ((entityList != null) && (entityList.size() >= 0)) {
                    for (Entity entity : entityList) {
                        if (entity != null) {
                            // Null entities and entities with an empty exposure_url are skipped;
                            // each remaining URL is passed on with the flag false.
                            if (!TextUtils.isEmpty(entity.exposure_url)) {
                                PackageReadProgress.reportBannerAdData(getContext(), entity.exposure_url, false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startAutoScroll() {
        startAutoScroll(DEFAULT_INTERVAL);
    }

    private void startAutoScroll(int delay) {
        // 只有一张图片时无须使用轮播器
        if (mBannerPagerAdapter != null && mBannerPagerAdapter.getCount() <= 1) {
            return;
        }

        // A pending message is left alone, so repeated starts from attach and focus events neither
        // stack messages nor push back the next step; a null adapter also reaches this point.
        if (!mHandler.hasMessages(SCROLL_WHAT)) {
            mIsAutoScroll = true;
            sendScrollMessage(delay);
        }
    }

    private void stopAutoScroll() {
        mIsAutoScroll = false;
        // Clears the flag and drops any queued step; when nothing is queued, only the flag
        // changes.
        if (mHandler.hasMessages(SCROLL_WHAT)) {
            mHandler.removeMessages(SCROLL_WHAT);
        }
    }

    public void sendScrollMessage(long delay) {
        // Removing first keeps at most one SCROLL_WHAT message queued, and the delay counts from
        // this call.
        mHandler.removeMessages(SCROLL_WHAT);
        mHandler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
    }

    public void scrollOnce() {
        long now = System.currentTimeMillis();
        long timeSinceLastScroll = now - mLastScrollTime;

        // If the last page selection was 1500 ms ago the step is skipped, while 2500 ms lets the
        // pager advance one page.
        if (timeSinceLastScroll > 2000) {
            mBannerViewPager.scrollOnce();
        }
    }

    /**
     * EventBus overload of onWindowFocusChanged, active while attached: gaining focus schedules
     * the next step after DEFAULT_INTERVAL, and losing focus cancels any queued step.
     */
    @Subscribe
    public void onWindowFocusChanged(WindowFocusChangeEvent windowFocusChangeEvent) {
        if (windowFocusChangeEvent.hasFocus) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }
}
