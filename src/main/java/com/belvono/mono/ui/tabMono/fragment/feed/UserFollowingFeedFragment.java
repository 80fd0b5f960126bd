/*
 * Shows the following feed as a list that is first filled from the last cached server response and
 * then refreshed from the server. Refreshes come from becoming visible, pull-to-refresh, the
 * reload button, a tap on the tab while at the top, and bus events. Every refresh goes through
 * fetchFeedListData, which saves the response to the cache, keeps the paging cursor and filters
 * entries. Both refresh and load-more end in onReceiveFeedResponse, which either replaces the list
 * or appends to it. A GoToFollowingEvent stores a pushed entry that the next refresh either
 * scrolls to or fetches and inserts on its own.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.FeedResponse;
import com.belvono.mono.model.event.GoToFollowingEvent;
import com.belvono.mono.model.event.UpdateAdVideoEvent;
import com.belvono.mono.model.event.UpdateFollowingFeedEvent;
import com.belvono.mono.model.request.GroupPushAction;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.manager.ContentRefreshManager;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.spalsh.AdvertisementManager;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.FeedListAdapter;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;
import com.belvono.mono.ui.tabMono.view.SpecialStatusView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserFollowingFeedFragment extends BaseFragment implements
        FadeTabMonoActivity.OnFragmentListViewScrollListener {
    /**
     * Key under which ContentRefreshManager both checks and records refresh times for this list.
     */
    private static String FRAGMENT_TYPE = "following";
    ScrollToGoneListView mUserFeedListView;
    PullToRefreshView mPullToRefreshView;
    FrameLayout mBlankLayout;
    public View mRootView;
    private SpecialStatusView mSpecialStatusView;
    /**
     * Paging cursor taken from the last response's start field; loadMore sends it to get the next
     * page.
     */
    private String mStart;
    private FeedListAdapter mMeowListAdapter;
    private EndlessScrollListener mScrollListener;
    /**
     * Blocks overlapping refreshes in fetchFeedListData; cleared in both its success and error
     * callbacks.
     */
    private boolean isLoading;
    /**
     * Blocks overlapping loadMore calls; cleared in both of loadMore's callbacks.
     */
    private boolean isLoadingMore;
    private int mTopicGroupNum;
    /**
     * True from initView until the first successful fetch; while true, becoming visible always
     * fetches instead of checking refreshDataIfNeed.
     */
    private boolean mIsInit;

    /**
     * Pending pushed entry; set by GoToFollowingEvent and consumed by the next refresh in
     * onReceiveFeedResponse.
     */
    private boolean hasPushMeow;
    private String pushMeowType;
    private int pushMeowId;
    /**
     * Index of the pushed entry in the refreshed list, or -1 when it is not on that page.
     */
    private int pushMeowPosition = -1;
    /**
     * Only ever updated with |=, so once a ready ad video has been kept it stays true for this
     * instance.
     */
    private boolean mHasAdVideoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so events arrive even while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the kept root means inflation, binding and initView run once per fragment
        // instance.
        if (mRootView != null){
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_user_following_feed_layout, null);
        ButterKnife.bind(this, mRootView);
        initView();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mIsInit = true;
        mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.root_view);
        mMeowListAdapter = new FeedListAdapter();
        mUserFeedListView.setAdapter(mMeowListAdapter);
        initScrollListener();

        // The reload button swaps itself for the loading view and refetches with the loading
        // overlay.
        setMONOReloadingListener(mRootFrameLayout, view -> {
            showMONOReloadingView(mRootFrameLayout);
            fetchFeedListData(true);
        });

        // Pull-to-refresh already shows its own spinner, so the overlay is skipped.
        mPullToRefreshView.setOnRefreshListener(() -> {
            mPullToRefreshView.setRefreshing(true);
            fetchFeedListData(false);
        });

        mUserFeedListView.setOnItemClickListener((parent, view, position, id) -> {
            if (view instanceof BaseMeowView){
                ((BaseMeowView) view).onItemViewClick();
            }
        });

        // The cached page shows right away; the network fetch waits until the fragment becomes
        // visible.
        loadDataFromCache();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tells any ad video whether it is now visible before deciding whether to reload.
        setUserVisibleHintWithParent(isVisibleToUser);
        // On the first visible call after initView the list is always fetched; after that only
        // refreshDataIfNeed decides.
        if (isVisibleToUser){
            if (mIsInit){
                fetchFeedListData(true);
            }else {
                refreshDataIfNeed();
            }
        }
    }

    private void refreshDataIfNeed() {
        // Only reloads while the list is at its top, so a user who has scrolled down keeps their
        // place.
        if (mUserFeedListView != null
                && mUserFeedListView.getFirstVisiblePosition() == 0){
            // refresh immediately when need to refresh
            if (ContentRefreshManager.instance().isNeedRefresh(FRAGMENT_TYPE)){
                fetchFeedListData(true);
                return;
            }

            // refresh when the parent tab reports new following feed
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof FeedTabFragment){
                boolean hasNewFollowingFeed = ((FeedTabFragment)parentFragment).hasNewFollowingFeed();
                if (hasNewFollowingFeed){
                    fetchFeedListData(true);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent event) {
        // Events with no user are ignored; otherwise the list reloads without the loading overlay.
        if (event.getUser() != null) {
            if (mMeowListAdapter == null) {
                initView();
            }
            fetchFeedListData(false);
        }
    }

    @Subscribe
    public void onEvent(GoToFollowingEvent event) {
        // Example: pushValue "g/42" gives params {"g","42"}, so pushMeowType is "g", pushMeowId is
        // 42 and hasPushMeow is true; no match gives empty strings, id 0 and no push.
        if (event != null && !TextUtils.isEmpty(event.pushValue)) {
            String[] params = getPushValueParams(event.pushValue);
            pushMeowType = params[0];
            pushMeowId = TextUtils.isEmpty(params[1]) ? 0 : Integer.parseInt(params[1]);

            hasPushMeow = !TextUtils.isEmpty(pushMeowType) && pushMeowId != 0;

            // The fetch runs even without a valid push, and the refresh it triggers is what
            // consumes hasPushMeow.
            fetchFeedListData(true);
            if (hasPushMeow) {
                reportGroupPushToServer(pushMeowId, pushMeowType);
            }
        }
    }

    /**
     * receive event to fetch following feed data from server
     */
    @Subscribe
    public void onEvent(UpdateFollowingFeedEvent event) {
        // A hidden fragment ignores the event and reloads later through setUserVisibleHint.
        if (getUserVisibleHint()) {
            fetchFeedListData(true);
        }
    }

    /**
     * find() matches anywhere in the string, so "x/c/7/y" gives {"c","7"}; the result always has
     * two elements.
     */
    public static String[] getPushValueParams(String pushValue) {
        Pattern pushValuePattern = Pattern.compile("([gc])/(\\d+)");
        // extracts the meow type ("g" or "c") and the meow id; both empty when not found
        String pushMeowType = "";
        String pushMeowId = "";
        Matcher matcher = pushValuePattern.matcher(pushValue);
        if (matcher.find()) {
            pushMeowType = matcher.group(1);
            pushMeowId = matcher.group(2);
        }
        return new String[]{pushMeowType, pushMeowId};
    }

    private void reportGroupPushToServer(int pushMeowId, String pushMeowType) {
        // Type "g" is sent as "g/meow" with the id passed separately; the result is ignored and
        // errors are only logged.
        String pushValue = pushMeowType + "/meow";
        ApiClient.init().reportGroupPushToServer(new GroupPushAction(pushMeowId, pushValue))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, new ErrorHandlerProxy((Throwable e) -> {
                    LogUtil.e("ReportGroupPush", "error");
                }));
    }

    private void initScrollListener() {
        // Each call installs a fresh listener, replacing the old one and whatever paging state it
        // held.
        mScrollListener = getScrollListener();
        // Scrolling with this listener reports entries as read.
        mScrollListener.setIfNeedReportRead(true);
        mUserFeedListView.setOnScrollListener(mScrollListener);
    }

    private void loadDataFromCache() {
        // Holds the last response saved by fetchFeedListData, or null before any fetch has
        // succeeded.
        FeedResponse cache = AppPageCachePreference.sharedContext().getFollowingCache();
        if (cache != null) {
            // Unlike a network fetch, the cached entries skip the distinct and ad-video filters
            // and are shown as a full refresh.
            Observable.just(cache)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .flatMap(feedResponse -> {
                        mTopicGroupNum = feedResponse.topic_group_num;
                        return Observable.from(feedResponse.data);
                    })
                    .toList()
                    .subscribe(result -> {
                        onReceiveFeedResponse(result, true);
                    }, e -> {
                        String errorMsg = e != null ? e.toString() : "";
                        EventLogging.reportError(getContext(), "load following cache error" + errorMsg);
                    });
        }
    }

    /**
     * @param showMONOReloading if true then show the loading view
     */
    private void fetchFeedListData(boolean showMONOReloading) {
        // Refresh requests that arrive while one is in flight are dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // The root frame is null before initView, in which case no loading or reload views are
        // touched.
        if (mRootFrameLayout != null) {
            ViewUtil.hideMONOReloadingButton(mRootFrameLayout);
            if (showMONOReloading) {
                showMONOLoadingView(mRootFrameLayout,
                        getResources().getColor(R.color.loading_color_gray));
            }
        }

        // A null start asks for the first page.
        ApiClient.init().userFollowingFeed(null)
                .subscribeOn(Schedulers.io())
                .flatMap(feedResponse -> {

                    // Save data into local cache
                    AppPageCachePreference.sharedContext().saveFollowingCache(feedResponse);

                    // Updated only here and in loadMore, so a refresh restarts paging from the new
                    // first page.
                    mStart = feedResponse.start;
                    mTopicGroupNum = feedResponse.topic_group_num;

                    // An empty first page turns off load-more on the current scroll listener.
                    if (feedResponse.data.isEmpty()) {
                        mScrollListener.canLoadMore = false;
                    }

                    // Entities are then de-duplicated by entityId, keeping the first of each.
                    return Observable.from(feedResponse.data);
                })
                .distinct(Entity::entityId)
                .filter(entity -> {
                    // Ad video entries are kept only when their resources are ready. The flag
                    // turns on once one is kept and also gates UpdateAdVideoEvent.
                    if (entity.isRecAdVideo()) {
                        boolean ready = AdvertisementManager.get()
                                .checkIfAdvertisementVideoResourceReady(entity.rec_feed_video_ad);
                        mHasAdVideoView |= ready;
                        return ready;
                    }
                    return true;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<Entity> entities) -> {
                    // Cleared before the delayed display, so a new refresh can start during the
                    // 500 ms wait.
                    isLoading = false;
                    mIsInit = false;

                    clearTopNoticeNumber();
                    stopMONOLoading();

                    // Show the result after a 500ms delay
                    Handler handler = new Handler();
                    // The Handler is created inside a main-thread callback, so the list is updated
                    // on the main thread.
                    handler.postDelayed(() -> onReceiveFeedResponse(entities, true), 500);
                }, new ErrorHandlerProxy((Throwable e) -> {
                    isLoading = false;

                    stopMONOLoading();
                    // Show the reload button only when nothing is displayed
                    if (mMeowListAdapter == null || !mMeowListAdapter.isEmpty() || getActivity()==null)
                        return;
                    // Children in the blank layout mean the empty-state view is already showing,
                    // and it takes priority over the reload button.
                    if (mBlankLayout == null || mBlankLayout.getChildCount() > 0)
                        return;
                    ViewUtil.showMONOReloadingButton(getActivity());
                }));
    }

    private void stopMONOLoading() {
        // Any failure while stopping the loading views is printed and swallowed so the calling
        // callback can finish.
        try {
            if (mRootFrameLayout != null) {
                ViewUtil.stopMONOLoadingView(mRootFrameLayout);
            }
            if (mPullToRefreshView != null) {
                mPullToRefreshView.setRefreshing(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void clearTopNoticeNumber() {
        // Reset Notice Number
        Fragment parentFragment = getParentFragment();
        // Clears the parent tab's new-following badge after each successful refresh.
        if (parentFragment != null && parentFragment instanceof FeedTabFragment) {
            ((FeedTabFragment) parentFragment).clearFollowingNotice();
        }
    }

    /**
     * isRefresh true replaces the list contents; false appends through setUniqueData.
     */
    private void onReceiveFeedResponse(List<Entity> entities, boolean isRefresh) {
        try {
            ViewUtil.hideMONOReloadingButton(mRootFrameLayout);

            if (isRefresh) {
                if (hasPushMeow) {
                    pushMeowPosition = -1;
                    // Finds the first meow entity whose id matches; for example, id 42 at index 3
                    // gives pushMeowPosition 3, which is later passed to setSelection.
                    for (int i = 0; i < entities.size(); i++) {
                        Entity entity = entities.get(i);
                        if (entity.isMeow() && entity.meow.id == pushMeowId) {
                            pushMeowPosition = i;
                            break;
                        }
                    }
                }

                // An empty refresh hides the list and shows a SpecialStatusView in the blank
                // layout, created once and then reused.
                if (entities.size() <= 0) {
                    // show blank layout
                    mPullToRefreshView.setVisibility(View.GONE);
                    if (mSpecialStatusView == null) {
                        mSpecialStatusView = new SpecialStatusView(getContext(), 0);
                    }
                    if (mBlankLayout != null) {
                        mBlankLayout.removeAllViews();
                        mBlankLayout.addView(mSpecialStatusView);
                    }
                } else {
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    if (mBlankLayout != null) {
                        mBlankLayout.removeAllViews();
                    }
                }
                // The adapter is cleared before the new page is set, so a refresh never mixes with
                // older pages.
                mMeowListAdapter.clear();
                mMeowListAdapter.setData(entities);

                // Recording the time here resets the check made in refreshDataIfNeed.
                ContentRefreshManager.instance().setRefreshTime(FRAGMENT_TYPE);

                if (hasPushMeow) {
                    if (pushMeowPosition < 0) {
                        // the pushMeow is not in the first page
                        addPushMeowToList();
                    } else {
                        // the pushMeow is already in the first page of the entities
                        mUserFeedListView.setSelection(pushMeowPosition);
                    }
                    // The push is handled once, so later refreshes do not jump to or insert it
                    // again.
                    hasPushMeow = false;
                }

            } else {
                // append to old data
                mMeowListAdapter.setUniqueData(entities);
            }
        } catch (Exception e) {
            // Errors while updating the list are printed and not rethrown, so callers still clear
            // their loading flags.
            e.printStackTrace();
        }
    }

    private void addPushMeowToList() {
        // Type "g" and id 42 build "g/meow/42/"; a null result is ignored.
        String pushGroupUrl = pushMeowType + "/meow/" + pushMeowId + "/";
        ApiClient.init().meowInfoByUrl(pushGroupUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(meow -> {
                    if (meow != null) {
                        LogUtil.e("user", "addPushMeowToList: " + meow.id);
                        Entity entity = new Entity();
                        entity.meow = meow;
                        mMeowListAdapter.addPushMeow(entity);
                    }
                }, new ErrorHandlerProxy((Throwable e) -> {
                    LogUtil.e("GetPushMeowInfo", "error");
                }));
    }

    private EndlessScrollListener getScrollListener() {
        // The banner hook does nothing here; only onLoadMore acts.
        return new EndlessScrollListener() {
            @Override
            public void onScrollAffectBanner(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Load-more is skipped while a page is in flight or after an empty page has turned
                // canLoadMore off.
                if (!isLoadingMore) {
                    if (canLoadMore) {
                        loadMore();
                    }
                }
            }
        };
    }

    private void loadMore() {
        // Set before the request so scroll callbacks that follow do not start a second page.
        isLoadingMore = true;
        // Unlike a refresh, this page is neither cached nor filtered for ad videos.
        ApiClient.init().userFollowingFeed(mStart)
                .subscribeOn(Schedulers.io())
                .flatMap(feedResponse -> {
                    mStart = feedResponse.start;
                    mTopicGroupNum = feedResponse.topic_group_num;

                    if (feedResponse.data.isEmpty()) {
                        mScrollListener.canLoadMore = false;
                    }

                    return Observable.from(feedResponse.data);
                })
                .distinct(Entity::entityId)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<Entity> entities) -> {
                    // Appended through setUniqueData instead of replacing the list.
                    onReceiveFeedResponse(entities, false);
                    isLoadingMore = false;
                }, new ErrorHandlerProxy((Throwable e) -> {
                    LogUtil.e("fetchHomeFeedData", "failed");

                    isLoadingMore = false;
                }));
    }

    @Override
    public void scrollToTop() {
        if (mUserFeedListView != null && mUserFeedListView.getCount() > 0) {
            // When scrolled down, a tap only scrolls back up and reinstalls the scroll listener
            // after 200 ms.
            if (mUserFeedListView.getFirstVisiblePosition() > 0) {
                smoothScrollToPositionFromTop(mUserFeedListView,0);
                new Handler().postDelayed(() -> initScrollListener(), 200);
            }else {
                // Already at the top, the tap acts like pull-to-refresh unless a refresh is
                // running.
                mUserFeedListView.smoothScrollToPosition(0);
                if (!isLoading){
                    mPullToRefreshView.setRefreshing(true);
                    fetchFeedListData(false);
                }
            }
        }
    }

    public void setUserVisibleHintWithParent(boolean isVisibleToUser) {
        // Posts nothing until a ready ad video has been kept in this list.
        if (mHasAdVideoView) {
            EventBus.getDefault().post(new UpdateAdVideoEvent(isVisibleToUser));
        }
    }
}
