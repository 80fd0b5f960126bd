/*
 * Shows a paged recommendation feed in a pull-to-refresh list. On first view it fills the adapter
 * from the saved recommendation cache, or shows a loading view and asks the server for a page.
 * Each request in fetchRecommendData runs on an IO thread and drops ad-video entries whose
 * resources are not ready. The rest reach onReceiveRecommendResponse on the main thread, which
 * replaces or appends adapter data, shows a top tip, caches refreshed pages and stops paging after
 * an empty page. mStart carries the server cursor between requests, and isLoading blocks
 * overlapping loads from scrolling and scrollToTop.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.Foreground;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.RecommendCache;
import com.belvono.mono.model.RecommendCacheItem;
import com.belvono.mono.model.event.UpdateAdVideoEvent;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.spalsh.AdvertisementManager;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.RecommendListAdapter;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendFeedFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener {
    /**
     * Key that makes showTopTip use the compact count layout; any other message is shown in the
     * taller layout with the icon.
     */
    private static final String NEW_MEOWS_RECOMMENDED = "new_meows_recommended";

    /**
     * Set by RecommendFeedFragment_ViewBinding after inflation; these view fields are
     * package-private so the binder can assign them, and they are null again after unbind.
     */
    VideoScrollRecyclerView mFeedListView;

    PullToRefreshView mPullToRefreshView;
    FrameLayout mRootFrameLayout;

    LinearLayout mTopTip;
    TextView mTipText;
    ImageView mTipIcon;

    ImageView mRefreshTips;

    private AlphaAnimation mRefreshAlphaAnimation;

    private AppContentPreference appContentPreference;

    private RecommendListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private RecyclerEndlessScrollListener mScrollListener;

    private MONOApplication mMyApp;

    /**
     * Server cursor from the last successful response, sent with every later request, refreshes
     * included.
     */
    private String mStart;

    private View mRootView;

    private AdvertisementManager mAdvertisementManager;

    /**
     * Written from the IO thread in the filter step and read in setUserVisibleHintWithParent; once
     * true it is never cleared.
     */
    private boolean mHasAdVideoView;

    /** Added once in initView and removed in onDestroy, so the app keeps no dead fragment. */
    private Foreground.Listener mForegroundListener;

    /**
     * True from the start of a fetch until success or error; onLoadMore and scrollToTop check it,
     * while pull-to-refresh and refreshRecommendEvent do not.
     */
    private boolean isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onEvent receives posted Integer events while
        // registered.
        EventBus.getDefault().register(this);

        ACache.get(this.getContext(), "");
        mMyApp = MONOApplication.getInstance();
        mAdvertisementManager = AdvertisementManager.get();
        appContentPreference = AppContentPreference.sharedContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view destruction, so a second call returns it as is and
        // initView, the listeners and the item decoration are added only once per fragment.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = View.inflate(getContext(), R.layout.fragment_recommend_layout, null);
        ButterKnife.bind(this, mRootView);

        initView();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null) {
            return;
        }
        // Reports only when the hosting activity is on its first tab; reportRecommendBannerAd
        // applies further checks of its own.
        if (getContext() instanceof FadeTabMonoActivity &&
                ((FadeTabMonoActivity) getContext()).getCurrentTabPosition() == 0) {
            reportRecommendBannerAd();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Foreground.get().removeListener(mForegroundListener);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Integer index) {
        // An index of 0 gives the same banner report as onResume.
        if (index == 0) {
            reportRecommendBannerAd();
        }
    }

    /**
     * Jumps to the top, shows the spinner and requests a refresh page without checking isLoading.
     */
    public void refreshRecommendEvent() {
        mFeedListView.scrollToPosition(0);
        mPullToRefreshView.setRefreshing(true);
        fetchRecommendData(true);
    }


    private void initView() {
        // Fades the refresh tip image from opaque to transparent over 2 s; the end listener hides
        // it and clears the animation.
        mRefreshAlphaAnimation = new AlphaAnimation(1.0F, 0F);
        mRefreshAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        mRefreshAlphaAnimation.setDuration(2000L);
        mRefreshAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRefreshTips.setVisibility(View.GONE);
                mRefreshTips.clearAnimation();
            }
        });

        // Runs once when the view is built, then again each time the app returns to the foreground
        // through the listener below.
        showRefreshTips();

        mForegroundListener = new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                showRefreshTips();
            }

            @Override
            public void onBecameBackground() {
            }
        };
        Foreground.get().addListener(mForegroundListener);

        mAdapter = new RecommendListAdapter(getContext());
        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        mPullToRefreshView.setOnRefreshListener(() -> {
            mPullToRefreshView.setRefreshing(true);
            fetchRecommendData(true);
        });

        if (mScrollListener == null) {
            mScrollListener = getScrollListener();
            mFeedListView.addOnScrollListener(mScrollListener);
        }

        mFeedListView.setLayoutManager(mLayoutManager);
        mFeedListView.setAdapter(mAdapter);

        // Every item, the last one included, gets a 20 dp gap below it.
        final int dividerHeight = ViewUtil.dpToPx(20);
        mFeedListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerview, RecyclerView.State state) {
                rect.bottom = dividerHeight;
            }
        });

        fetchRecommendCacheData();
    }

    private void showRefreshTips() {
        // Shows the tip at most once every two hours (7,200,000 ms). With a saved time of t, a
        // call at t+1 h returns, while a call at t+3 h saves the new time and shows it. A saved
        // time of 0 always shows.
        long oldTime = appContentPreference.getRefreshTime();
        long newTime = System.currentTimeMillis();
        if (oldTime != 0 && newTime - oldTime <= 7200000L) {
            return;
        }

        appContentPreference.saveRefreshTime(newTime);
        // The image appears after 800 ms; the inner runnable hides it 2000 ms later, matching the
        // end of the 2 s fade.
        new Handler().postDelayed(() -> {
            mRefreshTips.setVisibility(View.VISIBLE);
            mRefreshTips.startAnimation(mRefreshAlphaAnimation);
            new Handler().postDelayed(() -> {
                mRefreshTips.setVisibility(View.GONE);
                mRefreshTips.clearAnimation();
            }, 2000L);
        }, 800L);
    }

    private void showTopTip(String msg, int num) {
        if (mTopTip == null) {
            return;
        }

        // msg must be non-null because equals is called on it.
        if (msg.equals(NEW_MEOWS_RECOMMENDED)) {
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mTopTip.setLayoutParams(lParams);
            mTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            if (num == 0) {
                mTipText.setText("暂时没有新内容= =");
            } else {
                mTipText.setText(String.format(Locale.CHINA, "MONO为你推荐了%d条新内容", num));
            }
            mTipIcon.setVisibility(View.GONE);
        } else {
            // The delivery message uses an 80 dp bar with 15 sp text and shows the icon.
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(80));
            mTopTip.setLayoutParams(lParams);
            mTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mTipText.setText(String.format(Locale.CHINA, "%s已送到", msg));
            mTipIcon.setVisibility(View.VISIBLE);
        }


        // Fades in only when hidden; each call still queues its own hide, so a second tip within 2
        // s can be hidden early by the first one's runnable.
        if (mTopTip.getVisibility() == View.GONE) {
            if (getContext() != null) {
                mTopTip.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in));
            }
            mTopTip.setVisibility(View.VISIBLE);
        }
        // After 2 s it fades out when a context exists, but the view is hidden either way.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                if (getContext() != null) {
                    mTopTip.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_out));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mTopTip.setVisibility(View.GONE);
        }, 2000L);
    }


    private RecyclerEndlessScrollListener getScrollListener() {
        RecyclerEndlessScrollListener scrollListener = new RecyclerEndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // canLoadMore belongs to the listener; onReceiveRecommendResponse clears it after
                // an empty page.
                if (!isLoading && canLoadMore) {
                    fetchRecommendData(false);
                }
            }
        };

        scrollListener.setIfNeedReportRead(true);

        return scrollListener;
    }

    /**
     * show cached recommend data, or fetch from server when there is none
     */
    private void fetchRecommendCacheData() {
        // Appends the entities of each non-empty cached item in stored order. Null or empty items
        // are skipped, so a cache whose items are all empty shows nothing and triggers no fetch.
        RecommendCache cacheObject = appContentPreference.getRecommendCache();
        if (cacheObject != null && cacheObject.cacheItems.size() > 0) {
            for (int i = 0; i < cacheObject.cacheItems.size(); i++) {
                RecommendCacheItem item = cacheObject.cacheItems.get(i);
                if (item != null && item.entities.size() > 0) {
                    mAdapter.setMoreData(item.entities);
                }
            }
        } else {
            // The loading view appears only on the network path and is stopped on both success and
            // error.
            showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));
            fetchRecommendData(true);
        }
    }

    public void reportRecommendBannerAd() {
        // Reports only when the parent is a FeedTabFragment at position 2, the list is at its top
        // and the first item is a large-banner Entity.
        if (getParentFragment() == null || !(getParentFragment() instanceof FeedTabFragment) ||
                ((FeedTabFragment) getParentFragment()).mCurrentPosition != 2) {
            return;
        }

        if (mAdapter == null || mAdapter.getItemCount() <= 0) {
            return;
        }
        Object firstItem = mAdapter.getItem(0);
        if (mFeedListView == null || mLayoutManager.findFirstVisibleItemPosition() != 0 ||
                firstItem == null || !(firstItem instanceof Entity)) {
            return;
        }

        Entity entity = (Entity) firstItem;
        if (!entity.isLargeBanner()) {
            return;
        }

        for (Entity subEntity : entity.mod.entity_list) {
            if (subEntity != null && !TextUtils.isEmpty(subEntity.exposure_url)) {
                // Exposure reports from here pass false; the refresh path in
                // onReceiveRecommendResponse passes true.
                PackageReadProgress.reportBannerAdData(getContext(), subEntity.exposure_url, false);
            }
        }
    }

    /**
     * fetch recommend data from server
     */
    private void fetchRecommendData(boolean isRefresh) {
        isLoading = true;

        // mc is sent as 1 only while the app flag is set; the first successful response clears it.
        final Integer mc = mMyApp.isNewMonoOpen ? Integer.valueOf(1) : null;
        // An empty cursor is sent as null.
        final String start = !TextUtils.isEmpty(mStart) ? mStart : null;
        ApiClient.init().recommendDate(mc, start)
                .subscribeOn(Schedulers.io())
                .flatMap(recommendResponse -> {
                    // Runs on the IO thread, so mStart is updated off the main thread before the
                    // list is delivered.
                    mStart = recommendResponse.start;
                    return Observable.from(recommendResponse.entity_list);
                })
                .filter(entity -> {
                    // Ad-video entities are kept only if their resource is ready. mHasAdVideoView
                    // turns on once one is kept, and stays on for the pages that follow.
                    if (entity.isRecAdVideo()) {
                        boolean ready = mAdvertisementManager.checkIfAdvertisementVideoResourceReady(entity.rec_feed_video_ad);
                        mHasAdVideoView |= ready;
                        return ready;
                    }
                    return true;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (mMyApp.isNewMonoOpen) {
                        mMyApp.isNewMonoOpen = false;
                    }

                    EventLogging.onEvent(getContext(), "rec_main_channel", "");

                    // The spinner and loading view stop only after the adapter has been updated.
                    onReceiveRecommendResponse(list, isRefresh);

                    mPullToRefreshView.setRefreshing(false);
                    isLoading = false;
                    stopMONOLoadingView(mRootFrameLayout);
                }, new ErrorHandlerProxy(error -> {
                        // On failure only the loading state and indicators are reset; adapter data
                        // is left as it was.
                        isLoading = false;
                        mPullToRefreshView.setRefreshing(false);
                        stopMONOLoadingView(mRootFrameLayout);
        }));
    }

    private void onReceiveRecommendResponse(List<Entity> list, boolean isRefresh) {
        // A refresh replaces adapter data, while a load-more page is appended and not cached.
        if (isRefresh) {
            mAdapter.setNewData(list);

            if (list.size() > 0) {
                // New items mean the cursor has more, so paging starts again after an empty page.
                mScrollListener.resetOnRefresh();
                showTopTip(NEW_MEOWS_RECOMMENDED, list.size());
            } else {
                showTopTip(NEW_MEOWS_RECOMMENDED, 0);
            }

            // Right after a refresh, the exposure URLs of a large-banner first item are reported
            // with true.
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                Object firstItem = mAdapter.getItem(0);
                if (firstItem != null && firstItem instanceof Entity) {
                    Entity entity = (Entity) firstItem;
                    if (entity.isLargeBanner()) {
                        for (Entity subEntity : entity.mod.entity_list) {
                            if (subEntity != null && !TextUtils.isEmpty(subEntity.exposure_url)) {
                                PackageReadProgress.reportBannerAdData(getContext(), subEntity.exposure_url, true);
                            }
                        }
                    }
                }
            }

            // Only non-empty refresh pages reach the cache, so an empty refresh keeps the earlier
            // cached page.
            if (list.size() > 0) {
                RecommendCacheItem cacheItem = getRecommendCacheItem(list);
                appContentPreference.saveRecommendCacheItem(cacheItem);
            }
        } else {
            mAdapter.setMoreData(list);
        }

        // An empty page from either path stops further paging, until a refresh brings items, and
        // adds the footer.
        if (list == null || list.isEmpty()) {
            mScrollListener.canLoadMore = false;
            mAdapter.addFooterView();
        }
    }

    @Override
    public void scrollToTop() {
        if (mFeedListView == null || mLayoutManager == null) {
            return;
        }

        // From 20 down it jumps, from 1 to 19 it scrolls smoothly, and at 0 or an empty list (-1)
        // it jumps and refreshes unless a load is running. For example, 35 jumps and 5 scrolls
        // smoothly.
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem > 0) {
            if (firstVisibleItem >= 20) {
                mFeedListView.scrollToPosition(0);
            } else {
                mFeedListView.smoothScrollToPosition(0);
            }
        } else {
            mFeedListView.scrollToPosition(0);
            if (!isLoading) {
                mPullToRefreshView.setRefreshing(true);
                fetchRecommendData(true);
            }
        }
    }

    private RecommendCacheItem getRecommendCacheItem(List<Entity> entities) {
        RecommendCacheItem cacheItem = new RecommendCacheItem();
        // Copies the entities into a new list so the cache item does not hold the list handed to
        // the adapter.
        cacheItem.entities = new ArrayList<>();
        cacheItem.entities.addAll(entities);

        return cacheItem;
    }

    public int getListFirstVisiblePosition() {
        // Returns 0 before the list is bound; an empty list gives the layout manager's -1.
        return mFeedListView != null ? mLayoutManager.findFirstVisibleItemPosition() : 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setUserVisibleHintWithParent(isVisibleToUser);
    }

    public void setUserVisibleHintWithParent(boolean isVisibleToUser) {
        // Visibility is forwarded to ad-video views only after at least one ad video has passed
        // the filter.
        if (mHasAdVideoView) {
            EventBus.getDefault().post(new UpdateAdVideoEvent(isVisibleToUser));
        }
    }
}
