/*
 * Shows the home feed in a pull-to-refresh list and fades, hides or darkens a top header bar as
 * the user drags, swipes and scrolls. A plain request to "/home_feed/" fills the list on creation,
 * on reload taps and on pull-to-refresh, while the scroll listener's load-more callback pages on
 * with the saved start cursor. Both paths pass through onReceiveFeedResponse, which drops meows
 * that also appear as single meows and, when paging, entities the adapter already holds. Header
 * state is shared between the touch listener, the swipe handlers and the scroll callback through
 * mIsScrollTop and ifNeedBackground.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.FeedResponse;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.dailyhistory.DailyHistoryActivity;
import com.belvono.mono.ui.meow.SimpleMeowView;
import com.belvono.mono.ui.music.LrcActivity;
import com.belvono.mono.ui.search.SearchActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.FeedListAdapter;
import com.belvono.mono.ui.tabMono.fragment.suggest_banner.BannerView;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.MonoTeaCoverView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedFragment extends BaseFragment implements View.OnClickListener,
        FadeTabMonoActivity.OnFragmentListViewScrollListener {

    @BindView(R.id.feed_list) ListView mFeedListView;
    @BindView(R.id.fragment_frame) FrameLayout mRootFrameLayout;
    @BindView(R.id.swipe_container) PullToRefreshView mPullToRefreshView;
    @BindView(R.id.btn_search) ImageView mSearchButton;
    @BindView(R.id.btn_tea_history) ImageView mTeaHistoryButton;
    @BindView(R.id.head_root_view) RelativeLayout mHeadRootView;
    @BindView(R.id.head_black_background) ImageView mHeadBlackBackground;
    @BindView(R.id.head_text) TextView mHeadText;
    @BindView(R.id.btn_player) ImageView mBtnPlayer;
    @BindView(R.id.mask_view)
    View mMaskView;

    @BindView(R.id.feed_tips)
    ViewStub mFeedFirstTips;
    /**
     * Guards the ViewStub, which can be inflated once, so the feed tips are built at most one time
     * per view.
     */
    private boolean mIsInflated;


    private FeedListAdapter mListAdapter;
    private EndlessScrollListener mScrollListener;

    /**
     * Paging cursor from the last parsed response; loadMore sends it as the "start" parameter.
     */
    private String mStart;
    /**
     * Set while a load-more request is in flight so the scroll listener does not start a second
     * one.
     */
    private boolean isLoading;
    /**
     * Records whether the header currently shows its 0.8 black backing, so the fade near the list
     * top can clear it.
     */
    private boolean ifNeedBackground;
    /**
     * True after the latest swipe moved the finger up, false after a downward swipe; decides
     * whether the scroll callback hides the header or darkens it.
     */
    private boolean mIsScrollTop;
    private boolean mIsFirstFeedTips;

    private MONOApplication mMyApp;

    public FeedFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters come from the container the
        // fragment system attaches it to.
        View rootView = View.inflate(getActivity(), R.layout.fragment_feed_layout, null);
        ButterKnife.bind(this, rootView);

        mMyApp = (MONOApplication) getActivity().getApplicationContext();

        initView();
        return rootView;
    }

    private void initView() {

        mIsInflated = false;

        // Read once per view creation; each successful response then checks it and shows the tips
        // if it is set.
        mIsFirstFeedTips = AppMiscPreference.sharedContext().isFirstShowMonoTips("feed_tips");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Header height is 45dp plus the status bar height, with the status bar part added
            // only on KitKat and later.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45) + getStatusBarHeight());
            mHeadRootView.setLayoutParams(params);
        }

        mBtnPlayer.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mTeaHistoryButton.setOnClickListener(this);

        mListAdapter = new FeedListAdapter();
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Replacing the scroll listener before fetching lets paging start again from the
                // first page after a refresh, even if the old listener had cleared canLoadMore.
                mPullToRefreshView.setRefreshing(true);
                initScrollListener();
                fetchFeedListData();
            }
        });

        mPullToRefreshView.setOnRefreshViewDraged(new PullToRefreshView.OnRefreshViewDrag() {
            @Override
            public void onDrag(float ratio) {
                // Pulling past the refresh threshold hides the header fully; below 0.6 it fades at
                // twice the drag rate, e.g. ratio 0.25 gives alpha 0.5. Ratios from 0.6 to 1.0
                // leave the alpha as last set.
                if (ratio > 1.0f) {
                    mHeadRootView.setAlpha(0.0f);
                } else if (ratio > 0.0f && ratio < 0.6f) {
                    mHeadRootView.setAlpha(1.0f - 2.0f * ratio);
                }
            }

            @Override
            public void onDragFinished() {
                mHeadRootView.setAlpha(1.0f);
            }
        });

        setMONOReloadingListener(mRootFrameLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchFeedListData();
            }
        });

        initScrollListener();

        fetchFeedListData();

        mFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row type handles its own click, so new row views must be added here to
                // react to taps.
                if (view instanceof SimpleMeowView) {
                    ((SimpleMeowView) view).onItemViewClick();
                } else if (view instanceof MonoTeaCoverView){
                    ((MonoTeaCoverView) view).onItemViewClick();
                } else if (view instanceof BannerView) {
                    ((BannerView) view).onItemViewClick();
                }
            }
        });
    }

    private void showFirstFeedTips() {
        if (!mIsInflated) {
            mIsInflated = true;
            // The close button stores the shown flag so the tips stay hidden on later creations,
            // and hides the inflated view now.
            final View feedTipsView = mFeedFirstTips.inflate();

            if (feedTipsView != null) {
                ImageView tipsCloseButton = (ImageView)feedTipsView.findViewById(R.id.tips_close);
                tipsCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppMiscPreference.sharedContext().updateFirstShowFeedTips("feed_tips");
                        feedTipsView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player button appears and animates only while the application's music service exists
        // and is playing; otherwise its animation is cleared and it is removed from layout.
        if (mMyApp.mMusicService != null &&
                mMyApp.mMusicService.isPlaying()) {
            mBtnPlayer.setVisibility(View.VISIBLE);
            MONOAnimationUtil.playMusicPlayerButtonAnimation(getActivity(), mBtnPlayer);
        } else {
            mBtnPlayer.setAnimation(null);
            mBtnPlayer.setVisibility(View.GONE);
        }
    }

    private void initScrollListener() {
        // Stored in a field because onReceiveFeedResponse sets canLoadMore on this same instance.
        mScrollListener = getScrollListener();
        mFeedListView.setOnScrollListener(mScrollListener);

        mFeedListView.setOnTouchListener(
                new View.OnTouchListener() {
                    // Reset on every move, so diffY is the distance since the previous move event,
                    // not since the finger went down.
                    float downY = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float moveY = event.getY();
                                float diffY = moveY - downY;
                                downY = moveY;

                                // Moves of 20 pixels or less are ignored as jitter; a positive
                                // diff means the finger moved down the screen.
                                if (Math.abs(diffY) > 20) {
                                    if (diffY > 0) { //swipe bottom
                                        onSwipeBottom();
                                    } else { //swipe top
                                        onSwipeTop();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves the event to the ListView, so scrolling and item
                        // clicks still work.
                        return false;
                    }
                }
        );

    }

    public void onSwipeTop() {
        mIsScrollTop = true;
        int firstVisibleItem = mFeedListView.getFirstVisiblePosition();
        // Hides the header on an upward swipe only once the first row has scrolled off, keeping it
        // visible at the very top of the list.
        if (firstVisibleItem > 0 && mHeadRootView.getVisibility() == View.VISIBLE) {
            mHeadRootView.setVisibility(View.GONE);
            ifNeedBackground = false;
        }
    }

    public void onSwipeBottom() {
        mIsScrollTop = false;
        // A downward swipe restores the header at full opacity, and adds the 0.8 black backing
        // only when the list is past its first row.
        mHeadRootView.setAlpha(1.0f);
        if (mHeadRootView.getVisibility() == View.GONE) {
            mHeadRootView.setVisibility(View.VISIBLE);
        }

        int firstVisibleItem = mFeedListView.getFirstVisiblePosition();
        if (firstVisibleItem > 0) {
            mHeadBlackBackground.setAlpha(0.8f);
            ifNeedBackground = true;
        }
    }

    private void fetchFeedListData() {
        // Clears any earlier reload prompt before showing the loading indicator, so the two are
        // not shown together.
        hideMONOReloadingView(mRootFrameLayout);
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));
        getClient().get("/home_feed/", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                stopMONOLoadingView(mRootFrameLayout);
                mPullToRefreshView.setRefreshing(false);
                // The reload prompt is shown only when there is nothing to display; otherwise the
                // existing items stay and only a tip appears.
                if (mListAdapter.isEmpty()) {
                    showMONOReloadingView(mRootFrameLayout);
                }

                // Skipped when the fragment is no longer attached to an activity.
                if (getActivity() != null) showTips("加载失败，请检查网络是否正常");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                onReceiveFeedResponse(s, true);
                mPullToRefreshView.setRefreshing(false);
                stopMONOLoadingView(mRootFrameLayout);
            }
        });

        // Attaches the adapter straight away, before the asynchronous response arrives; the
        // response later fills the same adapter.
        mFeedListView.setAdapter(mListAdapter);
    }

    private void onReceiveFeedResponse(String response, boolean isRefresh) {
        if (mIsFirstFeedTips) {
            showFirstFeedTips();
        }

        try {
            Gson gson = new Gson();
            FeedResponse feedResponse = gson.fromJson(response, FeedResponse.class);
            if (feedResponse != null) {
                // A missing or empty page stops further load-more calls until a refresh installs a
                // new scroll listener.
                if (feedResponse.data == null ||
                        feedResponse.data.isEmpty()) {
                    mScrollListener.canLoadMore =  false;
                }

                mStart = feedResponse.start;
                hideMONOReloadingView(mRootFrameLayout);
                if (isRefresh) {
                    // Clearing first on refresh means the duplicate check below finds no ids, so
                    // the whole filtered page is passed to the adapter.
                    mListAdapter.clear();
                }

                // filter out alone meows
                Map<Integer, Boolean> singleMeowIdMaps = new HashMap<Integer, Boolean>();

                // Two passes: first collect ids of entities shown as single meows, then drop plain
                // meow entities with those ids. For data [single meow 7, meow 7, meow 9] the
                // result keeps the single meow 7 and meow 9.
                ArrayList<Entity> userSubscribedAndSingleMeows = new ArrayList<Entity>(); // root entities
                if (feedResponse.data != null) {
                    for (Entity entity: feedResponse.data) {
                        if (entity.isSingleMeow()) { // find shown-alone meows
                            singleMeowIdMaps.put(entity.single_meow.id, true);
                        }
                    }
                    for (Entity entity: feedResponse.data) {
                        if (entity.isMeow()) { // check if the meow is shown-alone
                            if (!singleMeowIdMaps.containsKey(entity.meow.id)) {
                                userSubscribedAndSingleMeows.add(entity);
                            }
                        } else {
                            userSubscribedAndSingleMeows.add(entity);
                        }
                    }
                }

                // filter out already displayed entities, to avoid duplicate adding
                Map<String, Boolean> idMap = new HashMap<String, Boolean>();
                // Collects ids of every entity already in the adapter, keyed by entityId, for the
                // load-more duplicate check.
                for (int i = 0; i < mListAdapter.getCount(); ++i) {
                    Entity entity = mListAdapter.getItem(i);
                    idMap.put(entity.entityId(), true);
                }

                if (isRefresh) {

                    mListAdapter.setData(userSubscribedAndSingleMeows);
                } else {
                    // Keeps only entities whose ids are not already listed, so a page that
                    // overlaps the previous one adds no repeated rows.
                    ArrayList<Entity> distinctFeedData = new ArrayList<Entity>(userSubscribedAndSingleMeows.size());
                    for (Entity entity: userSubscribedAndSingleMeows) {
                        if (!idMap.containsKey(entity.entityId())) {
                            distinctFeedData.add(entity);
                        }
                    }

                    mListAdapter.setData(distinctFeedData);
                }
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is reported and the reload prompt is shown.
            EventLogging.reportJsonFailed(getActivity());
            showMONOReloadingView(mRootFrameLayout);
        }
    }

    private EndlessScrollListener getScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                // Loads more only when no request is pending and the last page was not empty.
                if (!FeedFragment.this.isLoading) {
                    if (canLoadMore) {
                        FeedFragment.this.loadMore();
                    }
                }
            }

            @Override
            public void onScrollAffectBanner(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                // Near the list top the header fades with the first row's offset over a 100dp
                // range. With 100dp as 300 pixels and the row top at -150, alphaRatio is 0.5 and
                // the header alpha is 0.5.
                if (view.getChildCount() > 0) {
                    if (firstVisibleItem == 0) {
                        View firstItem = view.getChildAt(0);
                        int topOffset = firstItem.getTop();
                        int totalTopOffset = ViewUtil.dpToPx(100);

                        if (topOffset < 0 && topOffset > -totalTopOffset) {
                            float alphaRatio = -topOffset * 1.0f / totalTopOffset;

                            if (ifNeedBackground) {
                                mHeadBlackBackground.setAlpha(0.0f);
                            }

                            mHeadRootView.setAlpha(1.0f - alphaRatio);
                        }

                        // Within 20 pixels of the top the header snaps back to fully opaque with
                        // no backing, covering small offsets that the fade above would leave
                        // slightly transparent.
                        if (topOffset > -20) {
                            mHeadBlackBackground.setAlpha(0.0f);
                            mHeadRootView.setAlpha(1.0f);
                        }

                    } else if (firstVisibleItem <= visibleItemCount && firstVisibleItem > 0) {
                        if (mIsScrollTop) {
                            mHeadRootView.setAlpha(0.0f);
                            mHeadBlackBackground.setAlpha(0.0f);
                            ifNeedBackground = false;
                        } else {
                            mHeadBlackBackground.setAlpha(0.8f);
                            ifNeedBackground = true;
                        }
                    }
                }
            }
        };
    }

    private void updateHeaderDate(int firstVisibleItem) {
        if (mListAdapter.getCount() > firstVisibleItem) {
            Entity entity = mListAdapter.getItem(firstVisibleItem);
            // created_at holds seconds and is turned into milliseconds for the date formatter; a
            // zero or negative value shows a fixed label instead of a date.
            if (entity.created_at > 0) {
                long timestamp = entity.created_at * 1000L;
                mHeadText.setText(Html.fromHtml("<big><strong>" + DateUtil.getFormatDate(timestamp) + "</strong>&nbsp;&nbsp;</big>"));
            } else {
                mHeadText.setText("我的订阅");
            }
        }
    }

    private void loadMore() {

        // Cleared in both response callbacks, so a failed page can be retried by scrolling again.
        isLoading = true;
        getClient().get("/home_feed/", new RequestParams("start", mStart), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("fetchHomeFeedData", "failed");
                isLoading = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                onReceiveFeedResponse(s, false);
                isLoading = false;
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Acts only when the list is past its first row; it resets the header to its top-of-list
        // look and reinstalls the feed's own scroll and touch listeners, which the scroll helper
        // replaces.
        if (mFeedListView != null && mFeedListView.getFirstVisiblePosition() > 0) {
            smoothScrollToPositionFromTop(mFeedListView, 0);
            mHeadBlackBackground.setAlpha(0.0f);
            mHeadRootView.setAlpha(1.0f);
            initScrollListener();
        }
    }

    public static View getChildAtPosition(final AdapterView view, final int position) {
        // Converts an adapter position to a child index: with first visible position 5, position 7
        // maps to child 2. Positions off screen give null.
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    public static void smoothScrollToPositionFromTop(final AbsListView view, final int position) {
        View child = getChildAtPosition(view, position);
        // Scrolls unless the target row is already on screen and either sits exactly at the top or
        // lies below the top while the list cannot scroll further down.
        if ((child == null) || (child.getTop() != 0 && (child.getTop() <= 0 || view.canScrollVertically(1)))) {
            // Temporary listener that, once scrolling goes idle, removes itself and snaps to the
            // exact position with setSelection.
            view.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        view.setOnScrollListener(null);
                        // Posted to the current thread's looper so the selection runs after the
                        // scroll state callback has returned.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setSelection(position);
                            }
                        });
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // Perform scrolling to position
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.smoothScrollToPositionFromTop(position, 0);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                SearchActivity.launchSearchActivity(getContext());
                break;
            case R.id.btn_tea_history:
                DailyHistoryActivity.launchDailyHistoryActivity(getContext());
                break;
            case R.id.btn_player:
                LrcActivity.launch(getContext(), mBtnPlayer, mMaskView);
                // Replaces the default activity transition with a fade-in.
                getActivity().overridePendingTransition(R.anim.abc_fade_in, 0);
                break;
            default:
                break;
        }
    }

    private void reportListViewVisibleItems() {
        int firstPos = mFeedListView.getFirstVisiblePosition();

        // skip the header
        firstPos = Math.max(1, firstPos);

        int lastPos = mFeedListView.getLastVisiblePosition();

        for (int i=firstPos; i<=lastPos; ++i) {
            Entity entity = mListAdapter.getItem(i-1);
            if (entity != null && entity.meow != null) {
                // Only entities that carry a meow are marked as read, keyed by the meow id as a
                // string.
                PackageReadProgress.addItemAsRead(String.valueOf(entity.meow.id));
            }
        }
    }
}
