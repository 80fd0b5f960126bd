/*
 * Shows a paged feed of recommended media items in a vertical list with pull-to-refresh, for one
 * tab chosen by mTabID and mTabType. Every load goes through fetchRecommendData, which posts the
 * tab ids and the paging cursor mStart, then hands the response to onReceiveRecommendResponse to
 * either replace the adapter's data (refresh) or append to it (next page). Loads are started by
 * the first view creation, pull-to-refresh, the reload listener, onResume, scrollToTop,
 * refreshRecommendEvent and the end-of-list scroll listener. isLoading and the listener's
 * canLoadMore flag keep a next-page request from starting while any load runs or after the last
 * page. Subclasses set the tab fields in onCreate, which runs before the first fetch.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.RecommendResponse;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.manager.ContentRefreshManager;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.RecommendListAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * base facade for media feed, such as gallery, music, video
 */

public class BaseMediaFeedFragment extends BaseFragment
        implements FadeTabMonoActivity.OnFragmentListViewScrollListener {
    @BindView(R.id.media_list_view)
    VideoScrollRecyclerView mMediaList;
    @BindView(R.id.pull_to_refresh)
    PullToRefreshView mPullToRefreshView;
    @BindView(R.id.tip_text)
    TextView mTip;

    private View mRootView;
    private RecommendListAdapter mRecommendListAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerEndlessScrollListener mScrollListener;

    /**
     * True from the start of any request until its success or error callback runs; the scroll
     * listener and scrollToTop read it before starting another load.
     */
    private boolean isLoading = false;
    /**
     * Paging cursor taken from the last non-empty response and sent as "start" on later requests;
     * empty until the first such response arrives.
     */
    private String mStart;
    /**
     * These defaults describe the video tab; subclasses overwrite all three in onCreate.
     */
    protected int mTabType = BASE_MEDIA_TYPE;
    protected int mTabID = TAB_ID_VIDEO;
    protected String mLoggingEvent = "rec_video_channel";

    /**
     * Sent as tab_type; the TAB_ID values below are sent as tab_id and mapped to refresh keys in
     * getFragmentType.
     */
    public static final int BASE_MEDIA_TYPE = 3;
    public static final int TAB_ID_VIDEO = 7;
    public static final int TAB_ID_MUSIC = 8;
    public static final int TAB_ID_GALLERY = 9;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached, so a recreated view reuses it and initView, with its first
        // fetch, runs once per fragment instance.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_media, null);
        ButterKnife.bind(this, mRootView);

        initView();
        return mRootView;
    }

    private void initView() {
        // Pull-to-refresh starts a refresh load, whose result replaces the list instead of being
        // appended.
        mPullToRefreshView.setOnRefreshListener(() -> {
            mPullToRefreshView.setRefreshing(true);
            fetchRecommendData(true);
        });

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecommendListAdapter = new RecommendListAdapter(getContext());

        mMediaList.setLayoutManager(mLayoutManager);
        mMediaList.setAdapter(mRecommendListAdapter);
        // The guard keeps a single scroll listener attached to the list.
        if (mScrollListener == null) {
            mScrollListener = getListScrollListener();
            mMediaList.addOnScrollListener(mScrollListener);
        }
        mMediaList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets a 20 dp gap below it.
                outRect.bottom = ViewUtil.dpToPx(20);
            }
        });

        // mRootFrameLayout is the container handed to the MONO loading and reloading helpers used
        // here and in fetchRecommendData.
        mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.root_view);
        setMONOReloadingListener(mRootFrameLayout, view -> {
            fetchRecommendData(true);
        });

        // The first load is a refresh, so its result fills the adapter through setNewData.
        fetchRecommendData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume only a list showing its first item is reloaded, and only when
        // ContentRefreshManager reports the key from getFragmentType as due; a list scrolled
        // further down is left as it is.
        if (mLayoutManager != null && mLayoutManager.findFirstVisibleItemPosition() == 0) {
            String sign = getFragmentType();
            if (ContentRefreshManager.instance().isNeedRefresh(sign)) {
                fetchRecommendData(true);
            }
        }
    }

    /**
     * Jumps to the top and reloads; unlike scrollToTop it does not check isLoading first.
     */
    public void refreshRecommendEvent() {
        mMediaList.scrollToPosition(0);
        mPullToRefreshView.setRefreshing(true);
        fetchRecommendData(true);
    }

    private void fetchRecommendData(boolean refresh) {
        // Set before the request so onLoadMore ignores end-of-list scrolls until this load
        // finishes.
        isLoading = true;
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
        Map<String, Object> body = new HashMap<>();
        // The cursor is sent only once a non-empty response has set it.
        if (!TextUtils.isEmpty(mStart)) {
            body.put("start", mStart);
        }
        body.put("tab_id", mTabID);
        body.put("tab_type", mTabType);
        // The network call runs on the io scheduler and both callbacks on the main thread, since
        // they touch views.
        ApiClient.init().recommendTabData(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Recording the refresh time under the same key that onResume checks lets it
                    // tell whether a reload is due.
                    ContentRefreshManager.instance().setRefreshTime(getFragmentType());
                    EventLogging.onEvent(getContext(), mLoggingEvent, "");
                    onReceiveRecommendResponse(response, refresh);
                    mPullToRefreshView.setRefreshing(false);
                    isLoading = false;
                    stopMONOLoadingView(mRootFrameLayout);
                }, new ErrorHandlerProxy(throwable -> {
                    isLoading = false;
                    mPullToRefreshView.setRefreshing(false);
                    stopMONOLoadingView(mRootFrameLayout);
                }));
    }

    /**
     * A null response changes nothing. An empty list only stops further paging; the adapter keeps
     * its items and mStart is left as it was. A last page is shown and then stops further paging.
     */
    private void onReceiveRecommendResponse(RecommendResponse response, boolean refresh) {
        if (response == null) {
            return;
        }

        if (response.entity_list == null || response.entity_list.isEmpty()) {
            mScrollListener.canLoadMore = false;
        } else {
            mStart = response.start;
            if (refresh) {
                // A refresh resets the scroll listener and replaces the adapter's data; a next
                // page is appended instead.
                mScrollListener.resetOnRefresh();
                mRecommendListAdapter.setNewData(response.entity_list);
                showRecommendTip(response.entity_list);
            } else {
                mRecommendListAdapter.setMoreData(response.entity_list);
            }
            mScrollListener.canLoadMore = !response.is_last_page;
        }
    }

    /**
     * The tip gives the item count, e.g. a refresh returning 12 items formats 12 into the message.
     */
    private void showRecommendTip(List<Entity> list) {
        if (list == null || list.size() == 0) {
            mTip.setText("暂时没有推荐内容了");
        } else {
            mTip.setText(String.format(Locale.CHINA, "为你推荐了%d条新内容", list.size()));
        }

        // The fade-in runs only when the tip is hidden, so a tip already on screen just gets its
        // new text.
        if (mTip.getVisibility() == View.GONE) {
            try {
                if (getActivity() != null) {
                    mTip.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTip.setVisibility(View.VISIBLE);
        }
        // Each call schedules its own hide 2000 ms later; the fade-out plays only while an
        // activity is attached, but the tip is set to GONE either way.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            try {
                if (getActivity() != null) {
                    mTip.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            mTip.setVisibility(View.GONE);
        }, 2000);
    }

    /**
     * onLoadMore starts a next-page load only when no load is running and the last response
     * neither marked the last page nor came back empty.
     */
    private RecyclerEndlessScrollListener getListScrollListener() {
        RecyclerEndlessScrollListener scrollListener = new RecyclerEndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int count) {
                if (isLoading || !canLoadMore) {
                    return;
                }
                fetchRecommendData(false);
            }
        };
        scrollListener.setIfNeedReportRead(true);
        return scrollListener;
    }

    /**
     * A list scrolled away from the top is brought back: from position 20 or more it jumps, e.g.
     * position 35, and from 1 to 19 it scrolls smoothly, e.g. position 5. A list at its first
     * item, or with no visible item (position -1), is set to the top and refreshed unless a load
     * is running.
     */
    @Override
    public void scrollToTop() {
        if (mMediaList != null && mLayoutManager != null){
            int position = mLayoutManager.findFirstVisibleItemPosition();
            if (position > 0 ){
                if (position >= 20){
                    mMediaList.scrollToPosition(0);
                } else {
                    mMediaList.smoothScrollToPosition(0);
                }
            } else {
                mMediaList.scrollToPosition(0);
                if (!isLoading){
                    mPullToRefreshView.setRefreshing(true);
                    fetchRecommendData(true);
                }
            }
        }
    }

    /**
     * Maps mTabID to the ContentRefreshManager key used in onResume and after each successful
     * load; an unknown id gives an empty string.
     */
    private String getFragmentType(){
        switch(mTabID){
            case TAB_ID_VIDEO:
                return "video";
            case TAB_ID_MUSIC:
                return "music";
            case TAB_ID_GALLERY:
                return "gallery";
            default:
                return "";
        }
    }
}
