/*
 * Shows the list of followed topic groups, with favourited groups on top and a search header that
 * opens a local search over the same groups. On start it shows any cached list at once and
 * refreshes it in the background; with no cache it fetches behind a full loading overlay. Each
 * successful fetch is cached and handed to the adapter. Every list given to the adapter is also
 * turned into index-sorted campaign entries off the main thread, and the header becomes clickable
 * only once that sorted list exists. Favourite changes made elsewhere arrive over the default
 * EventBus while the activity lives.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupCampaign;
import com.belvono.mono.model.event.UpdateUserFavoriteEvent;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.search.LocalSearchActivity;
import com.belvono.mono.ui.tabMono.adapter.UserFollowingListAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicFeedActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.feed_list)
    ListView mFeedListView;
    @BindView(R.id.fragment_frame)
    FrameLayout mRootFrameLayout;
    @BindView(R.id.swipe_container)
    PullToRefreshView mPullToRefreshView;
    @BindView(R.id.back_button)
    ImageView mBackButton;

    private UserFollowingListAdapter mUserFollowingListAdapter;
    /**
     * Guards fetchFeedListData so that a pull-to-refresh during a running request is ignored; it
     * is reset in both the success and the error callbacks.
     */
    private boolean isLoading = false;
    /**
     * Sorted search entries built by refactorListForSearch; null until the first sort finishes.
     */
    private List<GroupCampaign> mGroupCampaignList;
    private View mHeadView;
    private View mSearchLayout;

    /**
     * Origin tag from the launch intent's "source" extra, passed on to the adapter; may be null.
     */
    private String mSource;

    public static void launchTopicFeedActivity(Context context, String source) {
        Intent intent = new Intent(context, TopicFeedActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
        // The push transition can only be applied when the caller is an Activity.
        if (context instanceof Activity) {
            pushInActivity((Activity)context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views and adapter exist, so onFavUpdate checks the adapter for
        // null.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_feed_layout);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches the activity while it is
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {

        if (getIntent() != null) {
            mSource = getIntent().getStringExtra("source");
        }

        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        mBackButton.setOnClickListener(this);

        mUserFollowingListAdapter = new UserFollowingListAdapter(mSource);

        mHeadView = View.inflate(this, R.layout.view_topic_feed_search_header, null);
        mSearchLayout = mHeadView.findViewById(R.id.search_layout);
        mHeadView.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so clicking is turned off again until the
        // search data is ready.
        mHeadView.setClickable(false);
        mFeedListView.addHeaderView(mHeadView);
        mFeedListView.setAdapter(mUserFollowingListAdapter);

        mPullToRefreshView.setOnRefreshListener(() -> fetchFeedListData(true));

        ViewUtil.setMONOReloadingListener(TopicFeedActivity.this,
                (v) -> fetchFeedListData(false));

        // With a cached list, the cache is shown first and the fetch runs as a refresh, so no
        // loading overlay covers the cached rows.
        List<Group> cache = AppPageCachePreference.sharedContext().getTopicFeedCache();
        if (cache != null && cache.size() > 0) {
            onResponseSuccess(cache);
            fetchFeedListData(true);
        } else {
            fetchFeedListData(false);
        }
    }

    private void fetchFeedListData(boolean isRefresh) {
        if (isLoading) {
            return;
        }

        isLoading = true;
        ViewUtil.hideMONOReloadingButton(this);

        // Only a first load shows the overlay; refreshes rely on the pull-to-refresh spinner.
        if (!isRefresh) {
            ViewUtil.showMONOLoadingView(TopicFeedActivity.this,
                    mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));
        }

        ApiClient.init().topicFollowFeed(1)
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    // Favourite groups come first and are flagged as faved. For example, fav [A]
                    // and groups [B, C] yield [A, B, C], with no deduplication between the two
                    // lists.
                    List<Group> data = new ArrayList<>();
                    // 收藏置顶
                    List<Group> favGroupList = response.fav_group_list;
                    if (favGroupList != null && favGroupList.size() > 0) {
                        for (Group group : favGroupList) {
                            group.isFaved = true;
                        }
                        data.addAll(favGroupList);
                    }
                    List<Group> groupList = response.group_list;
                    if (groupList != null && groupList.size() > 0) {
                        data.addAll(groupList);
                    }
                    return data;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    isLoading = false;
                    // The cache is overwritten with the combined list, even when that list is
                    // empty.
                    AppPageCachePreference.sharedContext().saveTopicFeedCache(data);
                    onResponseSuccess(data);
                    mPullToRefreshView.setRefreshing(false);
                    ViewUtil.stopMONOLoadingView(mRootFrameLayout);
                },
                new ErrorHandlerProxy(throwable -> {
                    isLoading = false;
                    ViewUtil.stopMONOLoadingView(mRootFrameLayout);
                    mPullToRefreshView.setRefreshing(false);
                    // The reload button appears only when nothing, not even cached rows, is on
                    // screen.
                    if (mUserFollowingListAdapter.isEmpty()) {
                        ViewUtil.showMONOReloadingButton(TopicFeedActivity.this);
                    }
                }));
    }

    private void onResponseSuccess(List<Group> data) {
        // The search list is rebuilt from every data set that is shown, whether cached or fresh.
        refactorListForSearch(data);
        if (data != null && data.size() > 0) {
            mUserFollowingListAdapter.setData(data);
        } else {
            mUserFollowingListAdapter.setData(null);
        }
    }

    private void refactorListForSearch(List<Group> data) {
        Observable.from(data)
                .subscribeOn(Schedulers.computation())
                .map(group -> {
                    GroupCampaign campaign = new GroupCampaign();
                    campaign.group = group;
                    campaign.setIndex();
                    return campaign;
                })
                .toSortedList((campaign, campaign2) -> {
                    if (campaign.index.equals(campaign2.index)) {
                        return 0;
                    } else if (campaign.index.equals("#")) {
                        return 1;
                    } else if (campaign2.index.equals("#")) {
                        return -1;
                    }
                    return campaign.index.compareTo(campaign2.index);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupCampaignList -> {
                    // The header becomes clickable only now, so a tap cannot open search before
                    // entries exist.
                    mHeadView.setClickable(true);
                    mGroupCampaignList = groupCampaignList;
                }, throwable -> {
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.head_root_view:
                if (mGroupCampaignList != null) {
                    LocalSearchActivity.launchLocalSearchActivity(this, mSearchLayout, mGroupCampaignList, 0);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onFavUpdate(UpdateUserFavoriteEvent event) {
        Group group = event.group;
        // Events without a group, or for a group whose isMonoDiscussGroup is true, are ignored.
        if (group != null && !group.isMonoDiscussGroup()) {
            if (mUserFollowingListAdapter != null) {
                mUserFollowingListAdapter.updateFavGroup(group.isFaved, group);
            }
        }
    }
}
