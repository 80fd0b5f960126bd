/*
 * Shows a vertical list of tea entries loaded through the shared TeaFeedManager, either from cache
 * or from the network, with a loading view shown while a load is pending. A response arrives
 * through the TeaResponseListener callbacks and is kept in a field; it goes into the adapter only
 * when a TeaSetResponseEvent comes in over EventBus. While the list scrolls, a header shows the
 * date, weekday and read progress of the first visible entry, saves progress to
 * PackageReadProgress, and tells the parent whether to collapse its toolbar. On resume, meow
 * entries from the last fetch date are swapped for a fresh copy of that day's teas, unless a load
 * or refresh happened within the last 15 minutes.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.model.event.CurrentTeaEndEvent;
import com.belvono.mono.model.event.GoToFollowingEvent;
import com.belvono.mono.model.event.RecommendTipEvent;
import com.belvono.mono.model.event.TeaAnimationEndEvent;
import com.belvono.mono.model.event.TeaReloadingEvent;
import com.belvono.mono.model.event.TeaSetResponseEvent;
import com.belvono.mono.model.event.UpdateAdVideoEvent;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.common.view.CircleProgressBar;
import com.belvono.mono.ui.dailyhistory.NewDailyHistoryActivity;
import com.belvono.mono.ui.manager.TeaFeedManager;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.TeaFeedAdapter;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;
import com.belvono.mono.ui.tabMono.fragment.event.OnScrollDownEvent;
import com.belvono.mono.ui.tabMono.view.TeaLoadingView;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;
import com.belvono.mono.ui.tabMono.view.ViewType;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TeaFeedFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener, TeaFeedManager.TeaResponseListener {

    @BindView(R.id.tea_list)
	VideoScrollRecyclerView mTeaListView;
    @BindView(R.id.fragment_frame)
	FrameLayout mRootFrameLayout;
    @BindView(R.id.tea_header)
	RelativeLayout mTeaHeader;
    @BindView(R.id.mono_tea_type_icon)
	ImageView mTeaTypeIcon;
    @BindView(R.id.mono_tea_date)
	TextView mTeaDate;
    @BindView(R.id.mono_tea_week)
	TextView mTeaWeek;
    @BindView(R.id.mono_tea_progress_bar)
	CircleProgressBar mTeaProgressBar;
    @BindView(R.id.tea_type_text)
	TextView mTeaTypeText;
    @BindView(R.id.tea_loading_view)
	TeaLoadingView mTeaLoadingView;
    @BindView(R.id.btn_daily_history)
	RelativeLayout mBtnDailyHistory;
    @BindView(R.id.icon_daily_history)
	ImageView mIconDailyHistory;

    private TeaFeedAdapter mTeaAdapter;
    /**
     * Holds the latest response between getTeaResponseSuccess and the TeaSetResponseEvent that
     * hands it to the adapter.
     */
    private List<Entity> mTeaResponseList;
    private TeaFeedManager mTeaFeedManager;
    private LinearLayoutManager mLayoutManager;
    private View mRootView;
    /**
     * True when the pending response came from the cache; decides whether applying it starts a
     * meow refresh or only stamps mLastUpdateTeaTime.
     */
    private boolean isCache;
    /**
     * Set when a response arrives and cleared once it is applied or the smoke has been restarted,
     * so a TeaAnimationEndEvent restarts the smoke at most once per response.
     */
    private boolean isRequestFinish;
    /**
     * Copied from the manager on each successful response; only when true does a visibility change
     * post an UpdateAdVideoEvent.
     */
    private boolean mHasAdVideoView;
    /**
     * Stops the first onResume from refreshing meow content, because initView has just loaded the
     * feed.
     */
    private boolean mIsNewOpen = true;

    /**
     * Milliseconds of the last network load or successful refresh; it starts at 0, so the first
     * refresh passes the 15-minute check.
     */
    private long mLastUpdateTeaTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers stay active
        // for the fragment's whole life, even while its view is not shown.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first inflated root is reused, so binding and initView run once per fragment
        // instance, and the list, adapter and header keep their state when the view is recreated.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = View.inflate(getContext(), R.layout.fragment_tea_layout, null);
        ButterKnife.bind(this, mRootView);
        initView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a new package is available, each resume starts a network load; initView skips
        // loading in that case, so this branch performs the first load.
        if (PackageReadProgress.sharedInstance().isNewPackageAvailable()) {
            fetchTeaData();
        } else {
            // 更新最近一次拉取日期的 meow 内容
            if (!mIsNewOpen) {
                updateNewTeaInfo();
            }
            // Cleared in this branch only, so every later resume without a new package tries the
            // meow refresh.
            mIsNewOpen = false;
        }
        // Banner exposures are counted again each time the screen resumes with the activity on its
        // first tab.
        if (getContext() != null
                && getContext() instanceof FadeTabMonoActivity
                && ((FadeTabMonoActivity) getContext()).getCurrentTabPosition() == 0) {
            reportRecommendBannerAd();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        // The manager is a shared instance; making this fragment its listener routes every
        // response and load-more callback here.
        mTeaFeedManager = TeaFeedManager.instance();
        mTeaFeedManager.setResponseListener(this);
        mTeaAdapter = new TeaFeedAdapter(getContext());
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mTeaListView.setLayoutManager(mLayoutManager);
        mTeaListView.setAdapter(mTeaAdapter);
        // Only item views that are BaseView get a 20dp bottom gap; other rows get no offset.
        mTeaListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (view instanceof BaseView) {
                    outRect.bottom = ViewUtil.dpToPx(20);
                }
            }
        });
        mTeaListView.addOnScrollListener(getScrollListener());
        // Without a new package, cached data is preferred and the network is used only when no
        // cache exists; with a new package, onResume does the load.
        if (!PackageReadProgress.sharedInstance().isNewPackageAvailable()) {
            if (PackageReadProgress.sharedInstance().hasTeaCache()) {
                fetchTeaCache();
            } else {
                fetchTeaData();
            }
        }
        // When the activity was opened from a push carrying a "group_push" value, the click is
        // logged and a GoToFollowingEvent with that value is posted on the bus.
        if (getActivity() != null
                && getActivity().getIntent() != null) {
            String LAUNCH_KEY = getActivity().getIntent().getStringExtra("group_push");
            if (!TextUtils.isEmpty(LAUNCH_KEY)) {
                GoToFollowingEvent event = new GoToFollowingEvent();
                event.setPushValue(LAUNCH_KEY);
                EventLogging.onEvent(getActivity(), "push_msg_click", "app_off");
                EventBus.getDefault().post(event);
            }
        }
        mBtnDailyHistory.setOnClickListener(view -> NewDailyHistoryActivity.launchNewDailyHistoryActivity(getContext()));
    }

    private RecyclerEndlessScrollListener getScrollListener() {
        RecyclerEndlessScrollListener scrollListener = new RecyclerEndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // getItemCount is the adapter's total item count, so this check only means the
                // list is not empty.
                int visibleItemCount = mLayoutManager.getItemCount();
                updateTeaHeader(firstVisibleItem);
                if (visibleItemCount > 0) {
                    Fragment fragment = getParentFragment();
                    if (fragment != null
                            && fragment instanceof FeedTabFragment
                            && ((FeedTabFragment) fragment).getCurrentTabPosition() == 0) {
                        // The toolbar collapses once the first visible position passes 3: position
                        // 4 gives true, 3 gives false. The event is posted on every scroll
                        // callback while the parent is on tab 0.
                        final boolean needCollapseToolbar = firstVisibleItem > 3;
                        EventBus.getDefault().post(new OnScrollDownEvent(needCollapseToolbar));
                    }
                }
            }
        };
        scrollListener.setIfNeedReportRead(true);
        return scrollListener;
    }

    public void scrollToTeaTop() {
        if (mTeaListView != null) {
            // Within the first 20 positions the list scrolls smoothly; farther down it jumps. An
            // empty list reports -1, which also takes the smooth branch.
            if (mLayoutManager != null
                    && mLayoutManager.findFirstVisibleItemPosition() < 20) {
                mTeaListView.smoothScrollToPosition(0);
            } else {
                mTeaListView.scrollToPosition(0);
            }
        }
    }

    @Subscribe
    public void onEvent(Integer position) {
        // Any Integer posted on the bus reaches this handler; only 0 triggers a banner report.
        if (position == 0) {
            reportRecommendBannerAd();
        }
    }

    /**
     * 打开频道或者从其他后台切换回App后，需要重新统计 大banner 的曝光
     */
    public void reportRecommendBannerAd() {
        // Reports only when the parent is on position 0, the list shows its first row, and that
        // row is a large-banner Entity. Each sub-entity with a non-empty exposure_url is reported
        // once per call.
        if (getParentFragment() != null
                && getParentFragment() instanceof FeedTabFragment
                && ((FeedTabFragment) getParentFragment()).mCurrentPosition == 0) {
            if (mTeaAdapter != null
                    && mTeaAdapter.getItemCount() > 0) {
                Object item = mTeaAdapter.getItem(0);
                if (mTeaListView != null
                        && mLayoutManager.findFirstVisibleItemPosition() == 0
                        && item != null
                        && item instanceof Entity) {
                    Entity recommendMeow = ((Entity) item);
                    if (!recommendMeow.isLargeBanner()) {
                        return;
                    }
                    for (Entity bannerEntity: recommendMeow.mod.entity_list) {
                        if (bannerEntity == null
                                || TextUtils.isEmpty(bannerEntity.exposure_url)) {
                            continue;
                        }
                        PackageReadProgress.reportBannerAdData(getContext(), bannerEntity.exposure_url, false);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEvent(GoToFollowingEvent event) {
        // Removes the entity carried by the event from the adapter; events without one, including
        // the push event posted in initView, change nothing.
        if (event != null
                && event.glanceEntity != null
                && mTeaAdapter != null) {
            mTeaAdapter.removeData(event.glanceEntity);
        }
    }

    @Subscribe
    public void onEvent(RecommendTipEvent event) {
        if (event == null
                || event.mTipEntity == null) {
            return;
        }
        // Removes the tip entity from the list; events without one are ignored.
        mTeaAdapter.removeData(event.mTipEntity);
    }

    private void updateTeaHeader(int firstItemVisible) {
        // A negative value such as -1 (no visible item) leaves the header as it is.
        if (firstItemVisible < 0) {
            return;
        }
        if (mTeaAdapter.getItemCount() > firstItemVisible) {
            if (mTeaAdapter.getItem(firstItemVisible) == null) {
                return;
            }
            // Null items and the refresh row also leave the header unchanged.
            if (mTeaAdapter.getItemViewType(firstItemVisible) == ViewType.REFRESH_VIEW) {
                return;
            }
            Object item = mTeaAdapter.getItem(firstItemVisible);
            // Non-entity rows hide the header and clear the date text, so the next entity passes
            // the date check below and rewrites the weekday.
            if (!(item instanceof Entity)){
                if (mTeaHeader.getVisibility() == View.VISIBLE) {
                    mTeaDate.setText("");
                    mTeaHeader.setVisibility(View.GONE);
                }
                return;
            }
            Entity entity = (Entity) item;
            if (entity.teaInfo != null) {
                int readPosition = PackageReadProgress.sharedInstance().getReadPosition(entity.teaInfo.id);
                int totalCount = entity.teaInfo.count;
                // A read position of -1, or one equal to the tea's count (for example 10 of 10),
                // leaves the header untouched.
                if (readPosition == -1
                        || readPosition == totalCount) {
                    return;
                }
                // For the pinned item the header appears only after that child's top has moved
                // more than 80dp above the list; until then it stays hidden.
                if (entity.local_is_top) {
                    // 置顶 item 上移超过 80dp 后才显示 tea Header
                    if (mTeaListView.getChildAt(firstItemVisible) == null) {
                        // do nothing
                    } else if (mTeaListView.getChildAt(firstItemVisible).getTop() < -(ViewUtil.dpToPx(80))) {
                        if (mTeaHeader.getVisibility() == View.GONE) {
                            mTeaHeader.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mTeaHeader.setVisibility(View.GONE);
                    }
                } else {
                    if (mTeaHeader.getVisibility() == View.GONE) {
                        mTeaHeader.setVisibility(View.VISIBLE);
                    }
                }
                // The "finished" label stays hidden unless this entry is the tea's last one.
                mTeaTypeText.setVisibility(View.GONE);
                // A release date in yyyy-MM-dd form is shown as yyyy.MM.dd.
                String date = entity.teaInfo.release_date.replace("-", ".");
                if (entity.teaInfo.isMorningTea()){
                    mTeaTypeIcon.setImageResource(R.drawable.icon_morning_tea_small);
                    mTeaTypeText.setText("早茶已阅读完");
                }else{
                    mTeaTypeIcon.setImageResource(R.drawable.icon_afternoon_tea_small);
                    mTeaTypeText.setText("下午茶已阅读完");
                }
                mTeaProgressBar.setMaxProgress(totalCount);
                mTeaProgressBar.setProgress(readPosition);
                // Progress only moves forward. With count 8 and a stored position of 3, an entry
                // at position 5 shows 5 and saves 5. An entry at position 8 also shows the
                // finished label, marks the tea read, and slides the header out after 1000 ms.
                if (entity.teaInfo.position > readPosition) {
                    mTeaProgressBar.setProgress(entity.teaInfo.position);
                    if (entity.teaInfo.position == totalCount) {
                        mTeaTypeText.setVisibility(View.VISIBLE);
                        PackageReadProgress.sharedInstance().markCurrentTeaRead(true);
                         // The delayed hide runs even if the context is gone by then; only the
                         // slide animation needs the context.
                         new Handler().postDelayed(() -> {
                             if (getContext() != null) {
                                 Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_out_top);
                                 mTeaHeader.startAnimation(animation);
                             }
                             mTeaHeader.setVisibility(View.GONE);
                         }, 1000);
                    }
                    PackageReadProgress.sharedInstance().setReadPosition(entity.teaInfo.id, entity.teaInfo.release_date, entity.teaInfo.kind, entity.teaInfo.position);
                }
                // The weekday is recomputed only when the date changes, so scrolling within one
                // tea skips the parsing.
                if (date.equals(mTeaDate.getText().toString())) {
                    return;
                }
                try {
                    String[] datePartList = entity.teaInfo.release_date.split("-");
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    // Month is reduced by one because Calendar months count from zero; the time of
                    // day stays the current one, which is enough to find the weekday.
                    calendar.set(Integer.parseInt(datePartList[0]), Integer.parseInt(datePartList[1]) - 1, Integer.parseInt(datePartList[2]));
                    long mLong = calendar.getTimeInMillis();
                    String week = DateUtil.getWeek(mLong);
                    mTeaWeek.setText(week);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // A non-numeric date part clears the weekday, but the date text is still set.
                    mTeaWeek.setText("");
                }
                mTeaDate.setText(date);
            } else {
                // Entities without teaInfo hide the header and clear the date, as non-entity rows
                // do.
                if (mTeaHeader.getVisibility() == View.VISIBLE) {
                    mTeaDate.setText("");
                    mTeaHeader.setVisibility(View.GONE);
                }
            }
        }
    }

    private void fetchTeaData() {
        showTeaLoadingView();
        isCache = false;
        // The read flag is reset before a fresh network load; fetchTeaCache keeps it, so the end
        // event below can fire for cached data.
        PackageReadProgress.sharedInstance().markCurrentTeaRead(false);
        // The result comes back through getTeaResponseSuccess or getTeaResponseFailure.
        mTeaFeedManager.getTeaResponse();
    }

    private void fetchTeaCache() {
        showTeaLoadingView();
        isCache = true;
        mTeaFeedManager.getTeaCache();
        if (PackageReadProgress.sharedInstance().hasReadCurrentTea()) {
            // Posted right after the cache request, when the current tea was already finished.
            EventBus.getDefault().post(new CurrentTeaEndEvent());
        }
    }

    @Subscribe
    public void onEvent(TeaAnimationEndEvent event) {
        // Starts the smoke once per finished request. The flag is set in getTeaResponseSuccess and
        // cleared once the response is set.
        if (isRequestFinish) {
            mTeaLoadingView.startSmoke();
            isRequestFinish = false;
        }
    }

    @Subscribe
    public void onEvent(TeaReloadingEvent event) {
        // A reload request always goes to the network and never to the cache.
        fetchTeaData();
    }

    private void showTeaLoadingView() {
        mTeaLoadingView.setVisibility(View.VISIBLE);
        // The view becomes visible and starts animating; it reacts to errors through loadingError
        // and to responses through startSmoke.
        mTeaLoadingView.startAnimation();
    }

    private void errorTeaLoadingView() {
        mTeaLoadingView.loadingError();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes from the framework and from a parent fragment both end up in
        // setUserVisibleHintWithParent.
        setUserVisibleHintWithParent(isVisibleToUser);
    }

    public void setUserVisibleHintWithParent(boolean isVisibleToUser) {
        if (mHasAdVideoView) {
            EventBus.getDefault().post(new UpdateAdVideoEvent(isVisibleToUser));
        }
    }

    public int getListFirstVisiblePosition() {
        // Returns 0 when the view is not bound, and can return -1 when the list is empty.
        return mTeaListView != null ? mLayoutManager.findFirstVisibleItemPosition() : 0;
    }

    @Override
    public void scrollToTop() {
        if (mTeaListView != null) {
            // Nothing happens when the list is already at its top or empty. From 20 rows down it
            // jumps; closer in, it scrolls smoothly.
            if (mLayoutManager != null
                    && mLayoutManager.findFirstVisibleItemPosition() > 0) {
                if (mLayoutManager.findFirstVisibleItemPosition() >= 20) {
                    mTeaListView.scrollToPosition(0);
                } else {
                    mTeaListView.smoothScrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void getTeaResponseSuccess(List<Entity> data) {
        this.mHasAdVideoView = mTeaFeedManager.mHasVideoView;
        this.mTeaResponseList = data;
        isRequestFinish = true;
        mTeaLoadingView.startSmoke();
    }

    @Subscribe
    public void onEvent(TeaSetResponseEvent event) {
        // Clearing isRequestFinish here stops a later animation-end event from restarting the
        // smoke for a response already applied.
        isRequestFinish = false;
        mTeaAdapter.clear();
        mTeaAdapter.setData(mTeaResponseList);
        // Restores the scroll position kept by the manager after the list is replaced.
        mTeaListView.scrollToPosition(mTeaFeedManager.mScrollPosition);
        if (isCache) {
            // Cached data may be stale, so it goes through the 15-minute-gated meow refresh;
            // network data stamps the time, which delays the next refresh by 15 minutes.
            updateNewTeaInfo();
        } else {
            mLastUpdateTeaTime = System.currentTimeMillis();
        }
    }

    @Override
    public void getTeaResponseFailure() {
        errorTeaLoadingView();
    }

    @Override
    public void getMoreSuccess(List<Entity> data) {
        mTeaAdapter.getItemCount();
        mTeaAdapter.setData(data);
        if (mTeaListView != null) {
            // Posted so that it runs after layout. It scrolls by the list height minus 52dp: a
            // 1000px list at density 3 scrolls by 1000 - 156 = 844px.
            mTeaListView.post(() -> mTeaListView.smoothScrollBy(0, mTeaListView.getMeasuredHeight() - ViewUtil.dpToPx(52)));
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.icon_daily_history_circle);
        animation.setInterpolator(new LinearInterpolator());
        // The daily-history icon spins once per load-more, using a linear interpolator for a
        // constant rate.
        mIconDailyHistory.startAnimation(animation);
    }

    @Override
    public void getMoreFailure() {
        showTips("加载内容失败");
    }

    public void updateNewTeaInfo() {
        long currentTime = System.currentTimeMillis();
        // 900000 ms is 15 minutes. For example, a network load 10 minutes ago skips the refresh.
        if ((currentTime - mLastUpdateTeaTime) < 900000L) {
            return;
        }
        if (mTeaListView.getAdapter() == null) {
            return;
        }
        if (mTeaAdapter == null) {
            return;
        }
        // The copy is what the stream maps over; the original list reference goes to
        // setNewUpdateData together with the mapped result.
        List list = mTeaAdapter.getData();
        List<Object> newTeaEntities = new ArrayList<>();
        if (list != null) {
            newTeaEntities.addAll(list);
        }
        if (newTeaEntities.size() <= 0) {
            // empty list, do nothing
            return;
        }
        Date lastUpdateDate = PackageReadProgress.sharedInstance().getLastFetchDate();
        if (lastUpdateDate == null) {
            return;
        }
        // Formatted the same way as teaInfo.release_date, so the two strings can be compared
        // directly below.
        String lastFetchDate = new SimpleDateFormat("yyyy-MM-dd").format(lastUpdateDate);
        if (TextUtils.isEmpty(lastFetchDate)) {
            return;
        }
        // 用最近一次拉取日期的完整早茶、下午茶替换列表中的 meow 内容
        ApiClient.getMagazineService()
                .dayFullTea(lastFetchDate)
                .subscribeOn(Schedulers.io())
                .flatMap(teaFullResponse -> {
                    // Morning entities come before afternoon ones; a missing tea or an empty list
                    // adds nothing, and the later filter keeps only non-null meow entries.
                    List<Entity> mixList = new ArrayList<>();
                    TeaItem morningTeaItem = teaFullResponse.morning_tea;
                    if (morningTeaItem != null) {
                        List<Entity> morningEntityList = morningTeaItem.entity_list;
                        if (morningEntityList != null && morningEntityList.size() > 0) {
                            mixList.addAll(morningEntityList);
                        }
                    }
                    TeaItem afternoonTeaItem = teaFullResponse.afternoon_tea;
                    if (afternoonTeaItem != null) {
                        List<Entity> afternoonEntityList = afternoonTeaItem.entity_list;
                        if (afternoonEntityList != null && afternoonEntityList.size() > 0) {
                            mixList.addAll(afternoonEntityList);
                        }
                    }
                    return Observable.from(mixList);
                })
                .filter(meowItem -> meowItem != null && meowItem.isMeow())
                .toList()
                .observeOn(Schedulers.computation())
                .flatMap(newTeaMeowEntities -> Observable.from(newTeaEntities)
                        .map(item -> {
                            // Each old item is mapped in order, so the list keeps its length and
                            // order, and only matched meow entries change.
                            if (item == null
                                    || !(item instanceof Entity)) {
                                return item;
                            }
                            Entity oldItem = (Entity) item;
                            if (!oldItem.isMeow()) {
                                return item;
                            }
                            // A meow entry whose teaInfo is null or from the fetch date may be
                            // replaced; those from other dates are kept.
                            if (oldItem.teaInfo != null
                                    && !lastFetchDate.equals(oldItem.teaInfo.release_date)) {
                                // 只更新最近一次拉取日期的内容
                                return item;
                            }
                            for (Entity newItem: newTeaMeowEntities) {
                                if (newItem == null
                                        || !newItem.isMeow()) {
                                    continue;
                                }
                                // The first new meow with the same meow.id replaces the old entry
                                // and takes over its teaInfo, pinned flag and end flag, so the
                                // header and progress logic still work on it.
                                if (newItem.meow.id == oldItem.meow.id) {
                                    newItem.teaInfo = oldItem.teaInfo;
                                    newItem.local_is_top = oldItem.local_is_top;
                                    newItem.local_is_end = oldItem.local_is_end;
                                    return newItem;
                                }
                            }
                            // An entry with no match in the fresh data is kept as it was.
                            return item;
                        }))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(itemsWithNewInfo -> {
                    // The time is stamped only on success; errors are dropped silently, so the
                    // next resume tries again.
                    mLastUpdateTeaTime = currentTime;
                    mTeaAdapter.setNewUpdateData(list, itemsWithNewInfo);
                }, e -> {});
    }
}
