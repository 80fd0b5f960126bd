/*
 * Shows the community tab: a list of the user's joined groups and group updates, with a header for
 * hot updates, search and an empty-state tip, and a footer for the banner, the daily and poster
 * group entries and the expand and muted-campaign entries. On creation it draws the cached
 * response first and then requests fresh data. Both paths follow the same order: banner,
 * daily/poster and hot list are filled on the main thread, the joined groups and updates are
 * merged on a computation thread, and the merged list reaches the adapter back on the main thread.
 * EventBus events for login, favourites and update counts change or refresh the list, and
 * scrollToTop either scrolls up or reloads.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Banner;
import com.belvono.mono.model.CommunityResponse;
import com.belvono.mono.model.CommunityUpdate;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupCampaign;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.User;
import com.belvono.mono.model.event.UpdateGroupCampaignNumEvent;
import com.belvono.mono.model.event.UpdateUserFavoriteEvent;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.mod.BannerModView;
import com.belvono.mono.ui.search.LocalSearchActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.GuideDialogFragment;
import com.belvono.mono.ui.tabMono.activity.HotGroupCampaignActivity;
import com.belvono.mono.ui.tabMono.activity.MuteCampaignActivity;
import com.belvono.mono.ui.tabMono.adapter.CommunityAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.HorizontalRecyclerView;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as the host activity's scroll-to-top target and as the pull-to-refresh listener.
 */
public class CommunityTabFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener, PullToRefreshView.OnRefreshListener {

    /**
     * These three views are set by CommunityTabFragment_ViewBinding when onCreateView binds the
     * root view, so they are null before that.
     */
    FrameLayout mLoadingFrameLayout;
    PullToRefreshView mPullToRefreshView;
    ListView mCommunityListView;

    /**
     * Screen width minus 45dp, computed once in onCreate; it sizes the footer buttons and their
     * background images.
     */
    private int mGroupWidth;
    private boolean mHasClosedMutedCampaigns;
    /**
     * True while a network request is running; fetchCommunityData uses it to drop overlapping
     * requests.
     */
    private boolean mIsLoading;
    /**
     * Number of joined groups in the last merged list, written by refactorJoinedGroupCampaign on a
     * computation thread and read in onReceiveResponse on the main thread.
     */
    private int mShouldShowItemCount;

    private View mRootView;

    private CommunityAdapter mCommunityAdapter;

    private AppUserContext mAppUserContext;
    private View mExpandLayout;
    private View mHeaderView;
    private View mBlankGroupCampaignLayout;
    private View mMuteCampaignLayout;
    private HorizontalRecyclerView mHorizontalRecyclerView;
    private ImageView mCreateDailyBackground;
    private TextView mCreateDailyMemberNum;
    private ImageView mCreatePosterBackground;
    private TextView mCreatePosterMemberNum;

    private BannerModView mCommunityBannerView;

    private Subscription mCommunitySubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and unregistered in onDestroy, so events also
        // arrive while the view is off screen.
        EventBus.getDefault().register(this);
        mAppUserContext = AppUserContext.sharedContext();

        // 获取全局显示宽度
        int dw = Resources.getSystem().getDisplayMetrics().widthPixels;
        // 减去 45dp 的边距
        mGroupWidth = dw - ViewUtil.dpToPx(45);
    }

    /**
     * The view is inflated only once; later calls return the same root so the header, footer and
     * adapter are not built twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            // 视图复用
            return  mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_community_tab_layout, null);
        ButterKnife.bind(this, mRootView);
        initView();
        return mRootView;
    }

    private void initView() {
        addHeaderView();
        addFooterView();

        // 列表适配器
        mCommunityAdapter = new CommunityAdapter();
        mCommunityListView.setAdapter(mCommunityAdapter);

        // 默认状态下列表项应该为不可见
        mPullToRefreshView.setVisibility(View.GONE);
        mPullToRefreshView.setOnRefreshListener(this);

        // 添加加载监听事件
        setMONOReloadingListener(mLoadingFrameLayout, view -> requestWithLoading());

        // 首先加载缓存，然后加载线上数据
        loadCommunityCache();
        // Both loads run: the cache gives content at once, and the network result later replaces
        // it and overwrites the cache.
        requestWithLoading();
    }

    /**
     * 加载缓存数据
     */
    private void loadCommunityCache() {
        // When nothing is cached, the list stays hidden until the network request succeeds.
        CommunityResponse cache = AppPageCachePreference.sharedContext().getCommunityCache();
        if(cache != null) {
            Observable.just(cache)
                    // 数据填充 UI 线程
                    .observeOn(AndroidSchedulers.mainThread())
                    // 首先将获取到的部分数据填充到视图中，比如轮播图 & 日常以及海报组
                    .filter(communityUpdate -> {
                        // The filter always passes the response on; it is only a place to run UI
                        // updates on the main thread before the merge step.
                        configBannerView(communityUpdate);
                        configDailyPosterGroup(communityUpdate);
                        // 水平列表加载
                        mHorizontalRecyclerView.bindEntityListData(communityUpdate.hot_dgroup_cam_list);
                        return true;
                    })
                    .observeOn(Schedulers.computation())
                    // 组装圈更数据并进行了相关处理
                    .map(this::refactorJoinedGroupCampaign)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(campaignList -> {
                        configSearchLayout(campaignList);
                        onReceiveResponse(campaignList);
                        mPullToRefreshView.setVisibility(View.VISIBLE);
                    }, throwable -> mPullToRefreshView.setVisibility(View.GONE));
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling the request stops its callbacks from touching views after the fragment is
        // gone.
        if (mCommunitySubscription != null) {
            mCommunitySubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onLoginEvent(AppUserContext.UserEvent event) {
        User user = event.getUser();
        // A missing or anonymous user empties the list, hides the expand and muted entries and
        // shows the empty tip; any other user triggers a fresh fetch.
        if (user == null || user.is_anonymous) {
            // 用户处于非登录状态，需要清除对应的展示结果
            mCommunityAdapter.clear();
            mCommunityAdapter.notifyDataSetChanged();
            mExpandLayout.setVisibility(View.GONE);
            mMuteCampaignLayout.setVisibility(View.GONE);
            mBlankGroupCampaignLayout.setVisibility(View.VISIBLE);
        } else {
            fetchCommunityData();
        }
    }

    @Subscribe
    public void onFavUpdate(UpdateUserFavoriteEvent event) {
        Group group = event.group;
        // 只处理 MONO 讨论组
        if (group != null && group.isMonoDiscussGroup() && mCommunityAdapter != null) {
            mCommunityAdapter.updateFavGroup(group.isFaved, group);
        }
    }

    @Subscribe
    public void onNumUpdate(UpdateGroupCampaignNumEvent event) {
        // 有可能更新了里面的圈更数字，因此需要刷新一波
        if (mCommunityAdapter != null && mCommunityAdapter.getCount() > 0) {
            mCommunityAdapter.notifyDataSetChanged();
        }
    }

    private void requestWithLoading() {
        // The loading view appears even when a request is already running, because
        // fetchCommunityData then returns at once.
        showMONOLoadingView(mLoadingFrameLayout, getResources().getColor(R.color.loading_color_gray));
        hideMONOReloadingView(mLoadingFrameLayout);
        fetchCommunityData();
    }

    /**
     * 添加头部布局
     */
    private void addHeaderView() {
        // The header is added only when the list has none, so repeated calls do not stack headers.
        if (mCommunityListView.getHeaderViewsCount() == 0) {
            mHeaderView = View.inflate(getContext(), R.layout.community_header, null);
            mHorizontalRecyclerView = (HorizontalRecyclerView) mHeaderView.findViewById(R.id.horizontal_recycler_view);
            mBlankGroupCampaignLayout = mHeaderView.findViewById(R.id.head_group_campaign_tips);
            RelativeLayout searchLayout = (RelativeLayout) mHeaderView.findViewById(R.id.search_layout);
            // One listener is shared by the empty tip and the search bar, so both open the hot
            // updates page.
            View.OnClickListener clickListener = (view) -> HotGroupCampaignActivity.launchHotGroupCampaignActivity(getContext());
            // 空白提示与搜索栏都跳转到热门圈更页面
            mBlankGroupCampaignLayout.setOnClickListener(clickListener);
            searchLayout.setOnClickListener(clickListener);
            mCommunityListView.addHeaderView(mHeaderView);
        }
    }

    /**
     * 添加尾部布局
     */
    private void addFooterView() {
        // The same one-time guard as the header applies to the footer.
        if (mCommunityListView.getFooterViewsCount() == 0) {
            View footerView = View.inflate(getContext(), R.layout.community_footer, null);
            // 日常创建按钮
            ViewGroup createDailyButton = (ViewGroup) footerView.findViewById(R.id.btn_create_daily);
            // 海报创建按钮
            ViewGroup createPosterButton = (ViewGroup) footerView.findViewById(R.id.btn_create_poster);
            // Both buttons share these params: width 0 with weight 1 splits the row evenly, and
            // the height is a quarter of mGroupWidth. For example, a 1080px screen where
            // dpToPx(45) gives 135 makes mGroupWidth 945 and the height 236.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, mGroupWidth / 4);
            params.weight = 1;
            createDailyButton.setLayoutParams(params);
            createPosterButton.setLayoutParams(params);

            // 设置监听器
            createDailyButton.setOnClickListener(view -> {
                EventLogging.onEvent(getContext(), "social_daily_click", "");
                GroupDiscussActivity.launchGroupDiscussActivity(getContext(), Group.DAILY_MEOW_GROUP_ID);
            });
            createPosterButton.setOnClickListener(view -> {
                EventLogging.onEvent(getContext(), "social_poem_click", "");
                GroupDiscussActivity.launchGroupDiscussActivity(getContext(), Group.NORMAL_MEOW_GROUP_ID);
            });

            // 设置对应的成员数目，背景图片 UI 回填
            mCreateDailyMemberNum = (TextView) footerView.findViewById(R.id.create_daily_number);
            mCreatePosterMemberNum = (TextView) footerView.findViewById(R.id.create_poster_number);
            mCreatePosterBackground = (ImageView) footerView.findViewById(R.id.create_poster_image);
            mCreateDailyBackground = (ImageView) footerView.findViewById(R.id.create_daily_image);

            // Banner 渲染
            mCommunityBannerView = (BannerModView) footerView.findViewById(R.id.community_banner_view);

            // 圈更展示整体布局
            mExpandLayout = footerView.findViewById(R.id.expand_layout);
            mMuteCampaignLayout = footerView.findViewById(R.id.mute_campaign_layout);
            mMuteCampaignLayout.setOnClickListener((view) -> MuteCampaignActivity.launchMuteCampaignActivity(view.getContext()));
            mCommunityListView.addFooterView(footerView);
        }
    }

    /**
     * 获取线上数据
     */
    private void fetchCommunityData() {
        // A refresh, scrollToTop or login event that arrives during a request is dropped, not
        // queued.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // The subscription is kept so onDestroy can cancel it.
        mCommunitySubscription = ApiClient.init().communityUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 优先填充部分 UI，并保存缓存
                .filter(new Func1<CommunityResponse, Boolean>() {
                    @Override
                    public Boolean call(CommunityResponse communityUpdate) {
                        // 首先保存对应的缓存
                        AppPageCachePreference.sharedContext().saveCommunityCache(communityUpdate);
                        // 首先需要对轮播图的 UI 进行填充
                        configBannerView(communityUpdate);
                        configDailyPosterGroup(communityUpdate);
                        // 水平列表加载
                        if (mHorizontalRecyclerView != null) {
                            mHorizontalRecyclerView.bindEntityListData(communityUpdate.hot_dgroup_cam_list);
                        }
                        return true;
                    }
                })
                .observeOn(Schedulers.computation())
                // 将加入的圈子与圈更合并为一个列表
                .map(CommunityTabFragment.this::refactorJoinedGroupCampaign)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupCampaigns -> {
                    configSearchLayout(groupCampaigns);
                    // 关闭 Loading 列表刷新控件的动画效果
                    mPullToRefreshView.setRefreshing(false);
                    // 设置为可见
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    // 关闭加载布局
                    stopMONOLoadingView(mLoadingFrameLayout);
                    hideMONOReloadingView(mLoadingFrameLayout);
                    // 填充数据
                    onReceiveResponse(groupCampaigns);
                    // The flag is cleared on success and in the error handler below, so a finished
                    // request always allows the next one.
                    mIsLoading = false;
                }, new ErrorHandlerProxy(throwable -> {
                    if (mPullToRefreshView != null) {
                        mPullToRefreshView.setRefreshing(false);
                    }
                    stopMONOLoadingView(mLoadingFrameLayout);
                    // 列表不可见时显示重新加载
                    if (mPullToRefreshView == null || mPullToRefreshView.getVisibility() != View.VISIBLE) {
                        showMONOReloadingView(mLoadingFrameLayout);
                    }
                    mIsLoading = false;
                }));
    }

    private void configDailyPosterGroup(CommunityResponse communityUpdate) {
        // 日常组件图片
        if (mCreateDailyMemberNum != null) {
            Group dailyGroup = communityUpdate.daily_group;
            if (dailyGroup != null) {
                ImageSubject image = dailyGroup.thumb;
                if (image != null && !TextUtils.isEmpty(image.raw)) {
                    // The image is loaded at half by a quarter of mGroupWidth with a corner radius
                    // of 5; a missing or empty URL falls back to the bundled background.
                    ImageLoaderHelper.loadRoundRectangleImage(image.raw, mCreateDailyBackground, mGroupWidth / 2, mGroupWidth / 4,
                            5);
                } else {
                    mCreateDailyBackground.setImageResource(R.drawable.bg_create_daily);
                }
                // 成员人数 UI 填充
                int memberNum = dailyGroup.member_num;
                String memberNumStr = String.valueOf(memberNum);
                // Counts above 10000 are shown in units of ten thousand with one decimal,
                // truncated: 123456 / 1000 is 123 in integer math, and 123 * 1.0 / 10 gives
                // "12.3万". Exactly 10000 stays "10000".
                if (memberNum > 10000) {
                    memberNumStr = memberNum / 1000 * 1.0 / 10 + "万";
                }
                // A group missing from the response hides its count and leaves the last background
                // image in place.
                mCreateDailyMemberNum.setText(String.format(Locale.CHINA, "%s人", memberNumStr));
                mCreateDailyMemberNum.setVisibility(View.VISIBLE);
            } else {
                mCreateDailyMemberNum.setVisibility(View.GONE);
            }
        }

        // 海报组件填充
        if (mCreatePosterMemberNum != null) {
            Group posterGroup = communityUpdate.poster_group;
            if (posterGroup != null) {
                ImageSubject image = posterGroup.thumb;
                if (image != null && !TextUtils.isEmpty(image.raw)) {
                    ImageLoaderHelper.loadRoundRectangleImage(image.raw, mCreatePosterBackground, mGroupWidth / 2, mGroupWidth / 4,
                            5);
                } else {
                    mCreatePosterBackground.setImageResource(R.drawable.bg_create_poster);
                }

                // 成员人数 UI 填充
                int memberNum = posterGroup.member_num;
                String memberNumStr = String.valueOf(memberNum);
                if (memberNum > 10000) {
                    memberNumStr = memberNum / 1000 * 1.0 / 10 + "万";
                }
                mCreatePosterMemberNum.setText(String.format(Locale.CHINA, "%s人", memberNumStr));
                mCreatePosterMemberNum.setVisibility(View.VISIBLE);
            } else {
                mCreatePosterMemberNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 首先填充 Banner 布局
     */
    private void configBannerView(CommunityResponse communityUpdate) {
        // 绑定轮播图数据
        if (mCommunityBannerView != null && communityUpdate != null) {
            Banner communityBanner = communityUpdate.banner;
            // No banner in the response hides the banner view; an earlier banner is not kept.
            if (communityBanner != null) {
                mCommunityBannerView.setVisibility(View.VISIBLE);
                mCommunityBannerView.bindModData(communityBanner.convertToExploreEntity());
            } else {
                mCommunityBannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 为展开布局设置本地搜索入口
     */
    private void configSearchLayout(List<GroupCampaign> campaignList) {
        if (campaignList != null && !campaignList.isEmpty()) {
            // 此时的搜索需要单独进行处理，不能影响到原有数据
            Observable.from(campaignList)
                    .subscribeOn(Schedulers.computation())
                    // 按索引字母排序
                    .toSortedList((groupCampaign, groupCampaign2) -> {
                        // #号始终在字母后面
                        if (groupCampaign.index.equals(groupCampaign2.index)) {
                            return 0;
                        } else if (groupCampaign.index.equals("#")) {
                            return 1;
                        } else if (groupCampaign2.index.equals("#")) {
                            return -1;
                        }
                        return groupCampaign.index.compareTo(groupCampaign2.index);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(campaigns -> mExpandLayout.setOnClickListener(view -> LocalSearchActivity.launchLocalSearchActivity(getContext(), campaigns, 1)),
                            throwable -> {
                            });
        }
    }

    /**
     * 处理响应的数据
     */
    private void onReceiveResponse(List<GroupCampaign> dataList) {
        // The muted-campaign entry follows the flag set during the last merge.
        mMuteCampaignLayout.setVisibility(mHasClosedMutedCampaigns ? View.VISIBLE : View.GONE);
        // 折叠的数量不同，显示模块其实也是不同的
        if (dataList == null || dataList.size() > mShouldShowItemCount + 6) {
            mExpandLayout.setVisibility(View.VISIBLE);
        } else {
            mExpandLayout.setVisibility(View.GONE);
        }

        // The joined-group count is the number of rows shown while the list is collapsed.
        mCommunityAdapter.setDefaultCollapseCount(mShouldShowItemCount);
        mCommunityAdapter.setData(dataList);
        // 处理展开布局与空白提示是否可见
        boolean canExpand = mCommunityAdapter.isNeedExpand();
        boolean isBlankList = mCommunityAdapter.isBlankList();
        mBlankGroupCampaignLayout.setVisibility(isBlankList ? View.VISIBLE : View.GONE);
        int expandVisible = View.VISIBLE;
        expandVisible = canExpand ? expandVisible : View.GONE;
        // Whatever the size check above set, the final visibility of the expand entry follows the
        // adapter's isNeedExpand.
        mExpandLayout.setVisibility(expandVisible);
        // The tag is set only on the first load, to whether the list could not expand at that
        // time; later loads keep it.
        if (mExpandLayout.getTag() == null) {
            mExpandLayout.setTag(!canExpand);
        }
    }

    /**
     * 重新处理加入的圈更
     */
    private List<GroupCampaign> refactorJoinedGroupCampaign(CommunityResponse communityResponse) {
        // Joined groups come first, each wrapped as a campaign and marked as faved, and then the
        // update entries; setIndex is called on every entry so configSearchLayout can sort by it.
        List<GroupCampaign> campaignList = new ArrayList<>();
        List<Group> joinedGroupList = communityResponse.fav_discuss_group_list;
        // 已加入的圈子
        if (joinedGroupList != null && joinedGroupList.size() > 0) {
            // This runs on a computation thread and also sets mShouldShowItemCount and
            // mHasClosedMutedCampaigns, which onReceiveResponse reads next on the main thread.
            mShouldShowItemCount = joinedGroupList.size();
            for (Group group : joinedGroupList) {
                GroupCampaign campaign = new GroupCampaign();
                group.isFaved = true;
                campaign.group = group;
                campaign.setIndex();
                campaignList.add(campaign);
            }
        } else {
            mShouldShowItemCount = 0;
        }

        // 加入圈更数据
        CommunityUpdate campaignUpdate = communityResponse.dgroup_cam_list;
        if (campaignUpdate != null) {
            mHasClosedMutedCampaigns = campaignUpdate.has_closed_muted_campaigns;
            List<GroupCampaign> campaigns = campaignUpdate.dgroup_cam_updates;
            if (campaigns != null && campaigns.size() > 0) {
                for (GroupCampaign campaign : campaigns) {
                    campaign.setIndex();
                    campaignList.add(campaign);
                }
            }
        } else {
            // With no update block, the muted-campaign entry is hidden on the next display.
            mHasClosedMutedCampaigns = false;
        }

        return campaignList;
    }

    /**
     * Bound to the create_new_group view by CommunityTabFragment_ViewBinding, not by an annotation
     * here.
     */
    public void onClick(View view) {
        // 匿名用户需先登录
        if (view.getId() == R.id.create_new_group) {
            // The guide dialog shows whenever the context or user context is missing or the user
            // is not anonymous; only an anonymous user with both present is sent to login.
            if (getContext() == null || mAppUserContext == null || !mAppUserContext.isAnonymityUser()) {
                GuideDialogFragment.newInstance(getChildFragmentManager(), 1, null);
            } else {
                LoginActivity.launchLoginActivity(getContext());
            }
        }
    }

    @Override
    public void onRefresh() {
        fetchCommunityData();
    }

    /**
     * Set during a smooth scroll and cleared 200 ms later, so repeated taps do not start a second
     * scroll.
     */
    private boolean isScrolling;

    @Override
    public void scrollToTop() {
        if (isScrolling) {
            return;
        }

        if (mCommunityListView != null) {
            boolean needScroll;
            // With a header, a negative top means the list is scrolled away from the top; without
            // one, the first visible position decides.
            if (mHeaderView != null) {
                needScroll = mHeaderView.getTop() < 0;
            } else {
                needScroll = mCommunityListView.getFirstVisiblePosition() > 0;
            }

            if (needScroll) {
                isScrolling = true;
                smoothScrollToPositionFromTop(mCommunityListView, 0);
                mCommunityListView.postDelayed(() -> isScrolling = false, 200);
            } else {
                // When the list is already at the top, a tap turns into a refresh: the spinner
                // starts now and the fetch follows 200 ms later.
                mPullToRefreshView.setRefreshing(true);
                new Handler().postDelayed(this::fetchCommunityData, 200);
            }
        }
    }
}
