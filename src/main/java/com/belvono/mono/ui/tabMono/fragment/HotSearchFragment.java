/*
 * Shows a paged list of hot discussion groups or campaigns, picked by the "type" argument, with
 * pull-to-refresh, endless scrolling and a reload view on failure. initView wires the listeners
 * and starts the first fetch. fetchHotData requests a page on an IO thread, converts it with
 * refactorGroupCampaignResponse, and hands the rows to the adapter on the main thread. A first
 * load, refresh or reload raises a generation counter under mPagingLock, and responses from
 * requests that have been superseded are dropped. Load-more requests reuse the current generation,
 * and mStart and mIsLastPage carry the paging position from one call to the next.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.HotGroupCampaignResponse;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.tabMono.adapter.HotGroupCampaignListAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.CheckGroupJoinUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HotSearchFragment extends BaseFragment implements PullToRefreshView.OnRefreshListener {

    /**
     * Values expected in the "type" argument; any other value leaves the list empty because
     * refactorGroupCampaignResponse then returns null.
     */
    public static final String TYPE_DISCUSS_GROUP = "discuss_group";
    public static final String TYPE_CAMPAIGN = "campaign";

    ListView mHotSearchListView;

    PullToRefreshView mPullToRefresh;

    FrameLayout mLoadingFrameLayout;

    private View mRootView;

    private HotGroupCampaignListAdapter mHotGroupCampaignListAdapter;

    private String mType;
    /**
     * Paging position copied from the last accepted response and sent back on load-more requests.
     */
    private int mStart;
    /**
     * Set from the last accepted response; once true, endless scrolling stops asking for pages.
     */
    private boolean mIsLastPage;
    private final Object mPagingLock = new Object();
    /**
     * Counts fresh loads; a response is used only if this still equals the value captured when its
     * request started.
     */
    private int mRequestGeneration;

    /**
     * Stores the type under the "type" key that onCreate reads back.
     */
    public static HotSearchFragment newInstance(String type){
        HotSearchFragment fragment = new HotSearchFragment();
        Bundle args = new Bundle();
        args.putString("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            mType = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view when the fragment's view is recreated, so binding and initView
        // run only once and the list contents survive.
        if (mRootView != null){
            return  mRootView;
        }
        mRootView = inflater.inflate(R.layout.hot_search_layout, null);
        ButterKnife.bind(this, mRootView);
        initView();

        return mRootView;
    }


    private void initView(){
        // Only the campaign type puts the adapter in topic-trend mode.
        boolean isTopicTrendAdapter = TYPE_CAMPAIGN.equals(mType) ? true: false;
        mHotGroupCampaignListAdapter = new HotGroupCampaignListAdapter(isTopicTrendAdapter);
        mHotSearchListView.setAdapter(mHotGroupCampaignListAdapter);
        mHotSearchListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (mIsLastPage) {
                    return;
                }
                fetchHotData(true);
            }

        });

        mPullToRefresh.setOnRefreshListener(this);

        // 重新加载视图
        setMONOReloadingListener(mLoadingFrameLayout,view ->{
            hideMONOReloadingView(mLoadingFrameLayout);
            showMONOLoadingView(mLoadingFrameLayout,getResources().getColor(R.color.loading_color_gray));
            fetchHotData(false);
        });

        // This runs on the main thread and results are delivered there too, so the loading view
        // below is shown before any result can arrive.
        fetchHotData(false);
        showMONOLoadingView(mLoadingFrameLayout,getResources().getColor(R.color.loading_color_gray));
    }


    private void fetchHotData(boolean isLoading) {
        final int generation;
        // Example: a refresh while a load-more from generation 2 is pending raises the counter to
        // 3, so the load-more response fails both checks below and is discarded.
        synchronized (mPagingLock) {
            if (!isLoading) {
                mRequestGeneration++;
            }
            generation = mRequestGeneration;
        }
        // First pages pass a null start; load-more passes mStart from the previous response.
        ApiClient.init().hotGroupOrCampaigns(mType,isLoading ? mStart : null)
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    // Converting only current responses keeps a stale one from overwriting mStart
                    // and mIsLastPage.
                    synchronized (mPagingLock) {
                        return generation == mRequestGeneration
                                ? refactorGroupCampaignResponse(response, isLoading) : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(hotData -> {
                    // Checked again on the main thread because a refresh may start between
                    // conversion and delivery.
                    synchronized (mPagingLock) {
                        return generation == mRequestGeneration;
                    }
                })
                .subscribe(hotData -> {
                    // For groups the spinner stops only once the join check below has called back.
                    if (!TYPE_DISCUSS_GROUP.equals(mType)) {
                        stopLoading();
                    }
                    // Covers an unknown type or a page with no items; the adapter keeps the rows
                    // it already had.
                    if (hotData == null || hotData.size() <= 0){
                        stopLoading();
                        return;
                    }
                    if (TYPE_DISCUSS_GROUP.equals(mType)) {
                        // A fresh load replaces the list, while load-more appends to it.
                        if (!isLoading) {
                            mHotGroupCampaignListAdapter.clear();
                        }
                        // Join status is resolved before the rows reach the adapter, so the
                        // spinner stops inside the callback.
                        CheckGroupJoinUtil.checkJoinWithGroup(hotData, joinGroups -> {
                            stopLoading();
                            mHotGroupCampaignListAdapter.setGroupData(joinGroups);
                        });
                    } else if ("campaign".equals(mType)) {
                        if (!isLoading) {
                            mHotGroupCampaignListAdapter.clear();
                        }
                        mHotGroupCampaignListAdapter.setCampaignData(hotData);
                    }
                },new ErrorHandlerProxy(throwable -> {
                    // Hides the list and shows the reload view; the listener set in initView
                    // retries from there.
                    mPullToRefresh.setRefreshing(false);
                    mPullToRefresh.setVisibility(View.GONE);
                    stopMONOLoadingView(mLoadingFrameLayout);
                    showMONOReloadingView(mLoadingFrameLayout);
                }));
    }

    private void stopLoading(){
        mPullToRefresh.setRefreshing(false);
        mPullToRefresh.setVisibility(View.VISIBLE);
        stopMONOLoadingView(mLoadingFrameLayout);
        hideMONOReloadingView(mLoadingFrameLayout);
    }

    /**
     * Flattens one response into adapter rows: today's items, then the rest, each block preceded
     * on a fresh load by a title row with id -1. Load-more pages get no title rows, so sections
     * are not repeated. Example: a first page with 2 today groups and 3 groups gives 7 rows, and a
     * later page with 3 groups gives 3. Runs on the IO thread while mPagingLock is held.
     */
    private List refactorGroupCampaignResponse(HotGroupCampaignResponse response,boolean isLoading){
        mStart = response.start;
        mIsLastPage = response.is_last_page;
        if (TYPE_DISCUSS_GROUP.equals(mType)){
            List<Group> hotData = new ArrayList<>();
            List<Group> todayGroups = response.today_discuss_groups;
            if (todayGroups != null && todayGroups.size() > 0){
                if (!isLoading){
                    Group todayTitle = new Group();
                    todayTitle.id = -1;
                    todayTitle.name = "今日推荐";
                    hotData.add(todayTitle);
                }
                hotData.addAll(todayGroups);
            }
            List<Group> groups = response.groups;
            if (groups != null && groups.size() > 0){
                if (!isLoading){
                    Group allGroupTitle = new Group();
                    allGroupTitle.id = -1;
                    allGroupTitle.name = "全部小组";
                    hotData.add(allGroupTitle);
                }
                hotData.addAll(groups);
            }
            return hotData;
        } else if (TYPE_CAMPAIGN.equals(mType)){
            List<Campaign> hotData = new ArrayList<>();
            List<Campaign> todayCampaigns = response.today_campaigns;
            if (todayCampaigns != null && todayCampaigns.size() > 0){
                if(!isLoading){
                    Campaign todayTitle = new Campaign();
                    todayTitle.id = -1;
                    todayTitle.title = "今日推荐";
                    hotData.add(todayTitle);
                }
                hotData.addAll(todayCampaigns);
            }
            List<Campaign> campaigns = response.campaigns;
            if (campaigns != null && campaigns.size() > 0){
                if (!isLoading){
                    Campaign allTitle = new Campaign();
                    allTitle.id = -1;
                    allTitle.title = "全部活动";
                    hotData.add(allTitle);
                }
                hotData.addAll(campaigns);
            }

            return hotData;
        }
        // Other types yield null, which the subscriber treats like an empty page.
        return null;
    }

    @Override
    public void onRefresh() {
        fetchHotData(false);
    }
}
