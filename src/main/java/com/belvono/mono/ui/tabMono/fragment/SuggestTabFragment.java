/*
 * Shows the home recommendation feed: a pull-to-refresh list filled from the "/waterfall/"
 * endpoint, optionally topped by a banner header from "/banner/home_stickie/", with a date header
 * that fades in and changes text as the user scrolls. onCreateView builds and caches the root view
 * once, fires the first waterfall and banner requests together, and wires the scroll, refresh and
 * button handlers. Later pages are requested by the endless scroll listener using the cursor kept
 * in mWaterFall.next. Rows left on screen when scrolling stops, or shortly after data arrives, are
 * recorded as read in PackageReadProgress, and EventBus string events and onResume both re-check
 * whether the tea button frame is visible.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.BannerResponse;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.WaterFallResponse;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.ViewLayoutInfo;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.dailyhistory.DailyHistoryActivity;
import com.belvono.mono.ui.homeline.activity.HomeLineActivity;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.ui.music.LrcActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.NewDailyActivity;
import com.belvono.mono.ui.tabMono.adapater.SuggestListAdapter;
import com.belvono.mono.ui.tabMono.fragment.suggest_banner.BannerView;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ThreadUtils;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementing the activity's scroll interface lets the host activity call scrollToTop on this
 * fragment.
 */
public class SuggestTabFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener{

    /**
     * Any component can post this exact String on the default EventBus to make onEvent re-check
     * the tea button.
     */
    public static final String REFRESH_TEA_BUTTON_FLAG = "if_need_refresh_tea_button";

    private View mRootView;
    private ListView mList;
    private FrameLayout mRootFrameLayout;
    private FrameLayout mDateView;
    private ImageView mBtnMonoTea;
    private FrameLayout mBtnMonoTeaFrame;
    private View mMaskView;
    private ImageView mMusicPlayerBtn;
    private PullToRefreshView mPullToRefreshView;
    private FrameLayout mRefreshStatus;
    private SuggestListAdapter mListAdapter;
    /**
     * Latest successfully parsed waterfall page; its next field supplies the page number and
     * w_datetime cursor for loadMore, so loadMore depends on an earlier parse having set it.
     */
    private WaterFallResponse mWaterFall;
    /**
     * Replaced on every pull-to-refresh; onReceiveWaterFallResponse clears canLoadMore on
     * whichever instance is current.
     */
    private EndlessScrollListener mScrollListener;
    private BannerView mBannerView;
    private MONOApplication mMyApp;

    /**
     * Set when a pull-to-refresh starts and cleared when the first-page request finishes; only
     * then does a success show the refresh status banner.
     */
    private boolean isRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object holds the music service and the first-use flag read throughout
        // this fragment.
        mMyApp = (MONOApplication) getActivity().getApplicationContext();
        // Registered for the fragment's whole lifetime rather than its view's; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers every posted String here; any value other than REFRESH_TEA_BUTTON_FLAG is
     * ignored.
     */
    public void onEvent(String eventFlag) {
        if (TextUtils.equals(eventFlag, REFRESH_TEA_BUTTON_FLAG)) {
            checkIfNeedShowTeaButton();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created before the cached-view early return so the adapter, and the items it holds,
        // persist across view recreation.
        if (mListAdapter == null) {
            mListAdapter = new SuggestListAdapter(getActivity(), new ArrayList<Entity>());
        }

        // Returning the cached root keeps the list, its data and listeners, and skips a second
        // initial fetch when the view is requested again.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.fragment_suggest_layout, container, false);
        mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.fragment_frame);
        mPullToRefreshView = (PullToRefreshView) mRootView.findViewById(R.id.swipe_container);
        mRefreshStatus = (FrameLayout) mRootView.findViewById(R.id.refresh_success);
        mList = (ListView) mRootView.findViewById(R.id.suggest_list);
        mBtnMonoTea = (ImageView) mRootView.findViewById(R.id.btn_mono_tea);
        mBtnMonoTeaFrame = (FrameLayout) mRootView.findViewById(R.id.btn_mono_tea_frame);
        mMaskView = mRootView.findViewById(R.id.mask_view);
        mMusicPlayerBtn = (ImageView) mRootView.findViewById(R.id.btn_player);
        mDateView = (FrameLayout) mRootView.findViewById(R.id.date_view);

        mBtnMonoTea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no new package available and the current one read to the end, the button
                // opens the daily history instead of the tea screen.
                if (!PackageReadProgress.sharedInstance().isNewPackageAvailable()
                        && PackageReadProgress.sharedInstance().isPackageReadToEnd()) {
                    DailyHistoryActivity.launchDailyHistoryActivity(getActivity());
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom_second, 0);
                } else {
                    showMonoTea();
                }
            }
        });

        // Tapping the reload view retries only the waterfall request, not the banner.
        setMONOReloadingListener(mRootFrameLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchWaterFallData();
            }
        });

        // Created only once here; pull-to-refresh swaps in a new one later.
        if (mScrollListener == null) {
            mScrollListener = getScrollListener();
            mList.setOnScrollListener(mScrollListener);
        }

        // Playback state is checked again in onResume, so the button stays in step after returning
        // from other screens.
        if (mMyApp.mMusicService != null && mMyApp.mMusicService.isPlaying()) {
            mMusicPlayerBtn.setVisibility(View.VISIBLE);
            MONOAnimationUtil.playMusicPlayerButtonAnimation(getActivity(),mMusicPlayerBtn);
        } else {
            mMusicPlayerBtn.setVisibility(View.GONE);
        }

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullToRefreshView.setRefreshing(true);

                isRefresh = true;
                // Swapping in a new listener discards the old instance's paging state, including a
                // canLoadMore cleared earlier, so paging starts over with the refreshed data.
                mScrollListener = getScrollListener();
                mList.setOnScrollListener(mScrollListener);
                fetchWaterFallData();
                fetchBannerData();
            }
        });


        // From API 19 (KitKat) up, both overlay views get a 25 dp top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRefreshStatus.setPadding(0, ViewUtil.dpToPx(25), 0, 0);
            mDateView.setPadding(0, ViewUtil.dpToPx(25), 0 , 0);
        }

        mMusicPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LrcActivity.launch(getActivity(), mMusicPlayerBtn, mMaskView);
                getActivity().overridePendingTransition(R.anim.abc_fade_in, 0);
            }
        });

        if (mMyApp.isFirstTimeUseMono) {
            // The tip view is looked up in the activity's layout, not in this fragment's root, and
            // hides itself on tap.
            FrameLayout enjoy = (FrameLayout) getActivity().findViewById(R.id.mono_tip_enjoy);
            enjoy.setVisibility(View.VISIBLE);
            enjoy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enjoy.setVisibility(View.GONE);
                }
            });

        }

        // Both requests run concurrently; the banner callback attaches the adapter and the
        // waterfall callback fills it, in whichever order they complete.
        fetchWaterFallData();
        fetchBannerData();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only SimpleItemView rows react to clicks; other row types are ignored.
                if (view instanceof SimpleItemView) {
                    SimpleItemView itemView = (SimpleItemView)view;
                    itemView.onItemViewClick();
                }
            }
        });

        return mRootView;
    }

    private EndlessScrollListener getScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                // While the top row is visible, the date view fades in as the second child rises:
                // with max 280 dp and its top at 70 dp, alpha is (280 - 70) / 280 = 0.75. A top
                // exactly at max or at or below 0 leaves the view unchanged.
                if (mList.getChildCount() > 0 && mList.getFirstVisiblePosition() == 0) {
                    if (mList.getChildAt(1) != null) {
                        float off = mList.getChildAt(1).getTop();
                        float max = ViewUtil.dpToPx(280);
                        if (off < max && off > 0) {
                            mDateView.setVisibility(View.VISIBLE);
                            float ratio = (max - off) / (max);
                            mDateView.setAlpha(ratio);
                        } else if (off > max) {
                            mDateView.setVisibility(View.GONE);
                        }
                    }
                }
                // Runs on every scroll callback, not only near the top.
                updateFloatHeader(firstVisibleItem);

            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging stops after page 20; clearing canLoadMore keeps the listener from asking
                // again.
                if (page > 20) {
                    canLoadMore = false;
                    return;
                }
                loadMore();
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Read reporting waits for the idle state, so rows only flung past are not marked
                // read.
                if (i == SCROLL_STATE_IDLE) {
                    reportListViewVisibleItems();
                }
            }

        };

    }

    private void updateFloatHeader(int firstVisibleItem) {
        // Converts a list position to an adapter position by subtracting header rows, clamped at
        // 0; with a banner header, list position 3 becomes adapter position 2.
        firstVisibleItem = Math.max(0, firstVisibleItem - mList.getHeaderViewsCount());
        if (mListAdapter.getCount() > firstVisibleItem) {
            // When the top row is a section header, the entity just above it supplies the date; a
            // header at position 0 leaves the text unchanged.
            if (mListAdapter.getItemViewType(firstVisibleItem) == SuggestListAdapter.SUGGEST_TYPE_HEADER) {
                if ((firstVisibleItem - 1) < 0) {
                    return;
                }
                firstVisibleItem = firstVisibleItem - 1;
            }

            // The cast assumes every non-header row in the adapter is an Entity.
            Entity entity = (Entity)mListAdapter.getItem(firstVisibleItem);
            TextView nowDate = (TextView) mRootView.findViewWithTag("now_date");
            // current_date is in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, avoiding int overflow.
            long ts = entity.current_date * 1000L;
            // The relative-time label is matched against a fixed string; a match shows a fixed
            // heading, anything else shows a large bold date followed by the weekday, rendered
            // through Html.fromHtml.
            if (DateUtil.formatTimeDistanceNow(ts).equals("今天")) {
                nowDate.setText("今日推荐");
            } else {
                nowDate.setText(Html.fromHtml("<big><strong>" + DateUtil.getFormatDate(ts)
                        + "</strong>&nbsp;&nbsp;</big> " + DateUtil.getWeek(ts)));
            }
        }
    }

    private void loadMore() {
        RequestParams params = new RequestParams();
        // Sends the cursor from the previous response; the result is appended without clearing,
        // and a failure is only logged.
        params.add("page", String.valueOf(mWaterFall.next.page));
        params.add("w_datetime", mWaterFall.next.w_datetime);

        getClient().get("/waterfall/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("fetchWaterFallData", "failed");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                onReceiveWaterFallResponse(s, false);
            }
        });
    }

    private void checkIfNeedShowTeaButton() {
        if (mBtnMonoTeaFrame != null) {
            // Guarded because EventBus can deliver the flag before onCreateView has found the
            // frame.
            Calendar calendar = Calendar.getInstance();

            // The tea button is only shown after this moment
            calendar.set(2015, 7, 18, 17, 0);
            Date compareDate = calendar.getTime();
            Date nowDate = new Date();
            // Date.compareTo returns 1 only when now is strictly later; equal or earlier leaves
            // the frame INVISIBLE, still taking layout space.
            if (nowDate.compareTo(compareDate) == 1) {
                mBtnMonoTeaFrame.setVisibility(View.VISIBLE);
            } else {
                mBtnMonoTeaFrame.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBannerView != null) {
            // Auto-scroll is resumed here and paused in onPause, so the banner only moves while
            // the fragment is in front.
            mBannerView.startAutoScroll();
        }

        if (mMyApp.mMusicService != null && mMyApp.mMusicService.isPlaying()) {
            mMusicPlayerBtn.setVisibility(View.VISIBLE);
            MONOAnimationUtil.playMusicPlayerButtonAnimation(getActivity(),mMusicPlayerBtn);
        } else {
            // Clears any animation attached to the button before hiding it.
            mMusicPlayerBtn.setAnimation(null);
            mMusicPlayerBtn.setVisibility(View.GONE);
        }

        if (!mMyApp.isFirstTimeUseMono && PackageReadProgress.sharedInstance().isNewPackageAvailable()) {
            // The new daily screen opens only when NetUtil.isNetWorkInvalid returns false, and
            // never on first use.
            if (!NetUtil.isNetWorkInvalid(getActivity())) {
                NewDailyActivity.launchNewDailyActivity(getActivity());
            }
        }

        checkIfNeedShowTeaButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the tea frame to full opacity whenever the fragment is paused.
        mBtnMonoTeaFrame.setAlpha(1.0f);

        if (mMaskView.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding is posted to the main-thread handler so the visibility change runs
                    // after the animation callback has returned.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMaskView.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mMaskView.invalidate();
            mMaskView.startAnimation(animation);
        }

        if (mBannerView != null) {
            mBannerView.pauseAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no EventBus delivery reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void fetchBannerData() {
        RequestParams requestParams = null;
        // First-time users send tutor=1; everyone else sends no parameters.
        if (mMyApp.isFirstTimeUseMono) {
            requestParams = new RequestParams("tutor", 1);
        }
        getClient().get("/banner/home_stickie/", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every outcome of this request, failure, success or bad JSON, calls setAdapter,
                // so the list receives its adapter only once this request completes, after any
                // banner header has been added.
                mList.setAdapter(mListAdapter);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    BannerResponse mBannerResponse = new Gson().fromJson(responseString, BannerResponse.class);
                    if (mBannerResponse != null && mBannerResponse.data != null && !mBannerResponse.data.isEmpty()) {
                        showBannerViewWithBannerResponse(mBannerResponse);
                    }

                    mList.setAdapter(mListAdapter);
                } catch (JsonSyntaxException e) {
                    mList.setAdapter(mListAdapter);
                    EventLogging.reportJsonFailed(getActivity());
                }
            }
        });
    }

    private void showBannerViewWithBannerResponse(BannerResponse mBannerResponse) {
        if (mBannerView != null) {
            // Removing the old banner first keeps repeated refreshes from stacking banner headers.
            mList.removeHeaderView(mBannerView);
        }
        mBannerView = new BannerView(getActivity());
        mBannerView.configureBannerList(mBannerResponse.data);
        mList.addHeaderView(mBannerView);
    }

    private void fetchWaterFallData() {
        String channel = getResources().getString(R.string.app_distribute_channel);
        // Logs a reload event tagged with the distribution channel before each first-page request.
        EventLogging.onEvent(getActivity(), "data_reload_waterfall", channel);

        hideMONOReloadingView(mRootFrameLayout);
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));

        // Requests the first page without a cursor; success replaces the adapter's content.
        getClient().get("/waterfall/", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("fetchWaterFallData", "failed");

                stopMONOLoadingView(mRootFrameLayout);
                mPullToRefreshView.setRefreshing(false);
                isRefresh = false;
                // Existing items stay visible on failure; the reload view appears only when
                // nothing is loaded.
                if (mListAdapter.isEmpty()){
                    showMONOReloadingView(mRootFrameLayout);
                }
                // The response can arrive after the fragment is detached, when getActivity returns
                // null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "加载失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Passing true clears the adapter before adding; this parameter shadows the
                // isRefresh field, which is read separately below.
                onReceiveWaterFallResponse(s, true);

                mPullToRefreshView.setRefreshing(false);
                // The refresh status banner appears only for pull-to-refresh, not for the initial
                // load or a retry.
                if (isRefresh) {
                    resetRefreshStatus();
                }
                isRefresh = false;
                stopMONOLoadingView(mRootFrameLayout);

            }
        });
    }

    private void resetRefreshStatus() {
        // Fades the status banner in, then after 2000 ms fades it out and sets it GONE.
        mRefreshStatus.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in));
        mRefreshStatus.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshStatus.startAnimation(AnimationUtils.loadAnimation(mRefreshStatus.getContext(), R.anim.abc_fade_out));
                mRefreshStatus.setVisibility(View.GONE);
            }
        }, 2000);
    }

    private void onReceiveWaterFallResponse(String s, boolean isRefresh) {
        try {
            // If fromJson throws, mWaterFall keeps its previous value, so the old paging cursor
            // remains in place.
            mWaterFall = new Gson().fromJson(s, WaterFallResponse.class);
            // A null body or missing waterfall list changes nothing, not even the reload view.
            if (mWaterFall != null && mWaterFall.waterfall != null) {
                hideMONOReloadingView(mRootFrameLayout);
                if (isRefresh) {
                    mListAdapter.clear();
                }
                mListAdapter.addAll(mWaterFall.waterfall);
                mListAdapter.notifyDataSetChanged();
                // No next cursor or an empty page means the feed is exhausted, so the listener
                // stops loading more.
                if (mWaterFall.next == null || mWaterFall.waterfall.isEmpty()) {
                    mScrollListener.canLoadMore = false;
                }

                // The 200 ms delay lets the list lay out the new rows before visible positions are
                // read.
                ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportListViewVisibleItems();
                    }
                }, 200);
            }
        } catch (JsonSyntaxException e) {
            EventLogging.reportJsonFailed(getActivity());
            // Malformed JSON is reported and the reload view shown, even when items are already
            // listed.
            showMONOReloadingView(mRootFrameLayout);
        }

    }

    public void showMonoTea() {
        // Records the fetch date before opening the tea screen, which is launched with the
        // button's on-screen layout so it can zoom from there.
        PackageReadProgress.sharedInstance().setLastFetchDate(new Date());
        ViewLayoutInfo destView = ViewLayoutInfo.layoutInfoFromView(mBtnMonoTea);
        HomeLineActivity.launch(getActivity(), destView);
        getActivity().overridePendingTransition(R.anim.zoom_in, 0);
    }

    private void reportListViewVisibleItems() {
        int firstPos = mList.getFirstVisiblePosition();
        // Treats list position 0 as a header and maps list position i to adapter position i - 1;
        // with positions 0 to 4 visible, adapter items 0 to 3 are checked.
        firstPos = Math.max(1, firstPos);
        int lastPos = mList.getLastVisiblePosition();
        for (int i = firstPos; i <= lastPos; i++) {
            // instanceof also rejects null items.
            if (mListAdapter.getItem(i - 1) instanceof Entity) {
                Entity model = (Entity) mListAdapter.getItem(i - 1);
                if (model != null && model.item != null) {
                    // The item id, as a string, is the key marked as read.
                    PackageReadProgress.addItemAsRead(String.valueOf(model.item.id));
                }
            }
        }
    }

    @Override
    public void scrollToTop() {
        if (mList != null) {
            // Guarded because the activity may call this before onCreateView has created the list.
            mList.smoothScrollToPosition(0);
        }
    }
}
