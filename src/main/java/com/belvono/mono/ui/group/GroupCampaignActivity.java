/*
 * Shows a paged list of a group's campaigns, or the current user's own posts in that group when
 * launched with the my_meow extra. onCreate reads the Group from the intent, builds the list in
 * initUI, picks the request path and loads the first page. Scrolling near the end calls loadMore,
 * which asks for the next page using the mStart cursor saved from the last response. isLoading,
 * isLoadMoreError and the scroll listener's canLoadMore decide together whether paging runs, and
 * one reused footer item shows the loading, error or end-of-list state. EventBus events drive
 * retries, deletions and a full reload when the user changes.
 */
package com.belvono.mono.ui.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupContent;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.DeleteMeowEvent;
import com.belvono.mono.model.event.ReloadMeowDataEvent;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.group.adapter.GroupCampaignAdapter;
import com.belvono.mono.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener so the back button can use the activity itself as its listener.
 */
public class GroupCampaignActivity extends BaseActivity implements View.OnClickListener {

    ImageView mBackButton;
    TextView mTitle;
    RecyclerView mRecyclerView;
    TextView mMeowEmpty;

    /**
     * True while a first-page or next-page request is running; it blocks scroll-triggered loads
     * and ReloadMeowDataEvent retries until a callback clears it.
     */
    private boolean isLoading;
    /**
     * Whether the current user is an admin of mGroup; with a discussion group, this decides
     * whether the campaign status header is added.
     */
    private boolean isMaster;

    private GroupCampaignAdapter mAdapter;
    private AppUserContext appUserContext;
    private RecyclerEndlessScrollListener mScrollListener;

    /**
     * Used in the request path and to match DeleteMeowEvent; keeps its default 0 when no group
     * extra was passed.
     */
    private int mGroupId;
    private Group mGroup;
    /**
     * One placeholder item reused as the list footer for the loading, error and end-of-list
     * states, and matched by id against ReloadMeowDataEvent; created on the first loadMore.
     */
    private Meow mFooterMeow;
    /**
     * Chosen once in onCreate; the first page and all later pages use the same path.
     */
    private String mRequestUrl;
    /**
     * Paging cursor from the latest response, sent with the next loadMore; the first-page request
     * sends null instead.
     */
    private String mStart;
    /**
     * Set when a next-page request fails so that scrolling does not repeat it; cleared by a
     * successful page or by a user change.
     */
    private boolean isLoadMoreError;

    /**
     * pushInActivity runs only when the caller is an Activity; any other context only starts the
     * screen.
     */
    public static void launchGroupCampaignActivity(Context context, Group group) {
        Intent intent = new Intent(context, GroupCampaignActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }

    /**
     * Adds my_meow on top of the plain launch; onCreate checks only that the extra is present, not
     * its value.
     */
    public static void launchMyMeowActivity(Context context, Group group) {
        Intent intent = new Intent(context, GroupCampaignActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("my_meow", true);
        context.startActivity(intent);
        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it, the three @Subscribe methods below
        // never receive events.
        EventBus.getDefault().register(this);
        appUserContext = AppUserContext.sharedContext();

        // With no group extra, mGroup stays null and mGroupId and isMaster keep their defaults of
        // 0 and false.
        Group extraGroup = (Group) getIntent().getSerializableExtra("group");
        mGroup = extraGroup;
        if (mGroup != null) {
            mGroupId = mGroup.id;
            isMaster = mGroup.isGroupAdmin(appUserContext.user());
        }
        boolean isMyMeow = getIntent().hasExtra("my_meow"); // 是否是看我的猫贴

        setContentView(R.layout.activity_group_campaign);
        // Runs after setContentView so the layout exists, and before initUI, which uses
        // mBackButton, mTitle, mRecyclerView and mMeowEmpty.
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        initUI(isMyMeow);
        // For a group with id 12, this gives group/12/my_content/kind/2/ in my_meow mode and
        // group/12/campaigns/ otherwise.
        if (isMyMeow) {
            mRequestUrl = "group/" + mGroupId + "/my_content/kind/2/";
        } else {
            mRequestUrl = "group/" + mGroupId + "/campaigns/";
        }
        // Must follow initUI, because the response handler uses mAdapter and mScrollListener.
        fetchGroupCampaignData();

    }

    @SuppressLint("SetTextI18n")
    private void initUI(boolean isMyMeow) {
        mBackButton.setOnClickListener(this);

        mTitle.setText(isMyMeow ? "我的猫贴" : "所有活动");

        mAdapter = new GroupCampaignAdapter(this);
        // Setup layout manager for items
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The three checks prevent overlapping requests, stop after the last page, and stop
        // automatic retries after a failed page; only a ReloadMeowDataEvent retries in that state.
        mScrollListener = new RecyclerEndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount) {
                if (!isLoading && canLoadMore && !isLoadMoreError) {
                    loadMore();
                }
            }
        };

        // The empty-state icon and text differ between the two modes.
        int iconId = isMyMeow ? R.drawable.icon_my_meow_empty : R.drawable.icon_campaign_empty;
        mMeowEmpty.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        mMeowEmpty.setText(isMyMeow ? "资深的老潜水员啊！*-&" : "期待远方的活动@~@");

        // Add item decoration
        final int dividerHeight = ViewUtil.dpToPx(15);
        // Every item, the last one included, gets 15dp of space below it.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = dividerHeight;  // item padding bottom for divider
            }
        });
        mRecyclerView.addOnScrollListener(mScrollListener);

        // Attach the layout manager to the recycler view
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Added before any data arrives, so the header sits above the first page; in my_meow mode
        // the first test short-circuits and mGroup is not read.
        if (!isMyMeow && mGroup.isMonoDiscussGroup() && isMaster) {
            mAdapter.addCampaignStatusHeader(mGroup);
        }
    }

    private void fetchGroupCampaignData() {
        // isLoading is cleared in both callbacks, so a failed first page does not leave paging
        // blocked by this flag.
        isLoading = true;
        ViewUtil.showMONOLoadingViewStyle2(this);

        // A null start cursor requests the first page; results are handled on the main thread
        // because they change views.
        ApiClient.init()
                .groupCampaignData(mRequestUrl, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupContent -> {
                    ViewUtil.stopMONOLoadingView(this);
                    onReceiveMeowResponse(groupContent);
                    isLoading = false;
                }, new ErrorHandlerProxy(throwable -> {
                    ViewUtil.stopMONOLoadingView(this);
                    isLoading = false;
                }));
    }

    /**
     * Appends a page, stores its cursor, switches between the list and the empty view, and turns
     * paging off when no more pages are expected.
     */
    private void onReceiveMeowResponse(GroupContent meowResponse) {
        if (meowResponse != null) {
            // The cursor is stored even when the page has no items, but paging is then turned off
            // below anyway.
            mStart = meowResponse.start;
            if (meowResponse.meow_list != null && meowResponse.meow_list.size() > 0) {
                mAdapter.addGroupMeowList(meowResponse.meow_list);
            }
            // Visibility depends on the whole adapter, not on this page, so an empty later page
            // leaves earlier items shown.
            if (mAdapter.getItemCount() == 0) {
                mMeowEmpty.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mMeowEmpty.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        // Only a user change sets canLoadMore back to true, so until then a stopped paging stays
        // stopped.
        if (meowResponse == null || meowResponse.meow_list == null
                || meowResponse.meow_list.isEmpty()
                || meowResponse.isLastPage()) {
            // For example, a page with 10 items and isLastPage false leaves canLoadMore unchanged,
            // while a null response, a null or empty list, or a last page turns it off.
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * Shows the footer in its loading state, then requests the page that follows mStart.
     */
    private void loadMore() {
        isLoading = true;
        // add load view
        if (mFooterMeow == null) {
            mFooterMeow = new Meow("fake_footer", "拼命加载中...");
        } else {
            mFooterMeow.text = "拼命加载中...";
        }
        if (mAdapter != null) {
            mAdapter.addFooter(mFooterMeow);
        }

        // On success the footer is removed before the page is appended, so new items do not end up
        // below it.
        ApiClient.init()
                .groupCampaignData(mRequestUrl, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupContent -> {
                    isLoadMoreError = false;
                    if (mAdapter != null) {
                        mAdapter.removeFooter(mFooterMeow);
                    }
                    onReceiveMeowResponse(groupContent);
                    // If onReceiveMeowResponse turned paging off, the footer goes back at the end
                    // with the end-of-list text and stays there.
                    if (mAdapter != null && (mScrollListener != null && !mScrollListener.canLoadMore)) {
                        mFooterMeow.text = "已显示全部内容";
                        mAdapter.addFooter(mFooterMeow);
                    }
                    isLoading = false;

                }, new ErrorHandlerProxy(throwable -> {
                    // The footer stays in the list in its error state; scroll-triggered loads stay
                    // blocked until a retry through onReLoadMore succeeds or the user changes.
                    isLoadMoreError = true;
                    if (mAdapter != null) {
                        mAdapter.errorFooter(mFooterMeow);
                    }
                    isLoading = false;

                }));
    }

    /**
     * Retries only when the event's id matches this screen's footer and no request is running; the
     * footer is removed first because loadMore adds it again.
     */
    @Subscribe
    public void onReLoadMore(ReloadMeowDataEvent event) {
        if (!isLoading && mFooterMeow != null && mFooterMeow.id == event.id) {
            if (mAdapter != null) {
                mAdapter.removeFooter(mFooterMeow);
            }
            loadMore();
        }
    }

    @Subscribe
    public void onEvent(DeleteMeowEvent event) {
        // Deletes the post only when the event names a group with this screen's id; events for
        // other groups are ignored.
        if (event.event_key.equals("group") && event.event_id == mGroupId) {
            mAdapter.deleteMeow(event.meow);
        }
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent event) {
        // The first page is listed in a fresh adapter, under the status header if one is shown,
        // and paging starts over, as in GroupCpActivity.
        boolean hasStatusHeader = mAdapter.getItemCount() > 0 && mAdapter.getItem(0).isFakeHeader();
        mAdapter = new GroupCampaignAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        if (hasStatusHeader) {
            mAdapter.addCampaignStatusHeader(mGroup);
        }
        // Without this reset, scroll-triggered loads would stay blocked after a page that had
        // failed before the user changed.
        isLoadMoreError = false;
        mScrollListener.resetOnRefresh();
        fetchGroupCampaignData();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks on other views do nothing.
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
        }

    }
}
