/*
 * Shows one group's discussion posts as a paged list, with a header holding the member count and
 * recent avatars, and a bottom bar to join the group or publish. onCreate sets up the list, its
 * spacing and its endless-scroll listener, then fetchGroupMeowData loads the first page. loadMore
 * fetches later pages from the cursor mStart, and both hand their results to
 * onReceiveMeowResponse, which fills the adapter and decides whether paging stops. The isLoading,
 * isLoadMoreError and canLoadMore flags gate loadMore so only one request runs at a time. EventBus
 * events insert, pin, unpin or delete posts in place, retry a failed page, or rebuild the list
 * after a user change.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.Constants;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupContent;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.DeleteMeowEvent;
import com.belvono.mono.model.event.JoinGroupEvent;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.event.ReloadMeowDataEvent;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.group.GroupMemberActivity;
import com.belvono.mono.ui.group.adapter.GroupMeowAdapter;
import com.belvono.mono.ui.group.view.PublishBarView;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;
import com.belvono.mono.ui.ugc.CreateDailyMeowActivity;
import com.belvono.mono.ui.ugc.CreateNormalMeowActivity;
import com.belvono.mono.ui.ugc.CreatePicsMeowActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MeowListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Publisher types compared against Group.publisher_type. They pick both the publish button's
     * icon and what a tap on it opens; PUBLISH_ALL and any unknown value open the publish bar.
     */
    public static final int PUBLISH_ALL = 1;
    public static final int PUBLISH_DAILY = 2;
    public static final int PUBLISH_NORMAL = 3;
    public static final int PUBLISH_PICS = 4;
    public static final int PUBLISH_TEXT = 5;

    ImageView mBackButton;
    RecyclerView mMeowListRecyclerView;
    RelativeLayout mBtnJoinGroup;
    PublishBarView mPublishFrame;
    ImageView mBtnPublished;
    TextView mTitle;
    RecyclerViewHeader mMeowListHeader;

    // header view
    TextView mGroupJoinedNum;
    RelativeLayout mJoinedInfo;

    private Group mGroup;
    private GroupContent mGroupContent;

    private int mGroupId;

    private GroupMeowAdapter mAdapter;
    private RecyclerEndlessScrollListener mScrollListener;
    /**
     * True while the first adapter item is the pinned post, so a newly posted item goes in at
     * index 1 instead of 0.
     */
    private boolean hasTopMeow;
    /**
     * Set when a page request fails, and cleared by the next successful page or a user change.
     * While it is set, scrolling never calls loadMore; only a ReloadMeowDataEvent retries.
     */
    private boolean isLoadMoreError;
    /**
     * True from the start of any fetch until its callback runs, so neither a scroll nor a retry
     * can start a second request.
     */
    private boolean isLoading;
    private boolean isJoined;
    private boolean isPublishBarShown;
    /**
     * Paging cursor taken from the last response and sent with the next loadMore request; the
     * first page is requested with null.
     */
    private String mStart;

    /**
     * List-end placeholder, created once and then reused. Its text switches between the loading
     * text and the end-of-list text, and onReLoadMore matches its id against the retry event.
     */
    private Meow mFooterMeow;

    /**
     * Passes the group id and name as extras. The push-in transition is applied only when the
     * caller is an Activity.
     */
    public static void launchMeowListActivity(Context context, int groupId, String groupName) {
        Intent intent = new Intent(context, MeowListActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        context.startActivity(intent);

        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the first fetch and unregistered in onDestroy, so events arrive for
        // this screen's whole life.
        EventBus.getDefault().register(this);

        // A missing extra gives group id 0, which is still used for the requests and the event
        // filters.
        mGroupId = getIntent().getIntExtra("group_id", 0);
        String groupName = getIntent().getStringExtra("group_name");

        setContentView(R.layout.activity_group_discuss_meow);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        ButterKnife.bind(this);

        mTitle.setText(String.format("%s的讨论区", groupName));
        mBackButton.setOnClickListener(this);

        mAdapter = new GroupMeowAdapter(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        // Every item, the last one included, gets 15dp of space below it; no other side is offset.
        final int dividerHeight = ViewUtil.dpToPx(15);
        mMeowListRecyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.bottom = dividerHeight;
                    }
                }
        );

        mScrollListener = new RecyclerEndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Skips the scroll trigger while a request is in flight, after the last page, and
                // after a failed page until a retry.
                if (!isLoading && canLoadMore && !isLoadMoreError) {
                    loadMore();
                }
            }
        };

        mScrollListener.setIfNeedReportRead(true);
        mMeowListRecyclerView.addOnScrollListener(mScrollListener);

        mMeowListRecyclerView.setLayoutManager(layoutManager);

        // set headerView
        mMeowListHeader.attachTo(mMeowListRecyclerView);

        mMeowListRecyclerView.setAdapter(mAdapter);

        fetchGroupMeowData();
    }

    /**
     * Loads the first page with a null cursor behind a full-screen loading view. The request runs
     * on the IO scheduler and both callbacks run on the main thread; each hides the loading view
     * and clears isLoading. A failure leaves the list empty.
     */
    private void fetchGroupMeowData() {
        isLoading = true;
        ViewUtil.showMONOLoadingViewStyle2(this);

        ApiClient.init().groupContentData(mGroupId, 2, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        groupContent -> {
                            ViewUtil.stopMONOLoadingView(this);
                            isLoading = false;

                            onReceiveMeowResponse(groupContent, false);
                        },
                        new ErrorHandlerProxy(throwable -> {
                            ViewUtil.stopMONOLoadingView(this);
                            isLoading = false;
                        })
                );
    }

    /**
     * Merges one page into the screen. On the first page only, recent members rebuild the header
     * and the join and publish buttons; every page updates the publish bar and the cursor. A
     * pinned post is flagged and put at index 0 of its page before appending. Example: a page with
     * top_meow and three posts appends four items, with the pinned one first.
     */
    private void onReceiveMeowResponse(GroupContent groupContent, boolean isLoadMore) {
        mGroupContent = groupContent;

        // A null response skips all merging and falls through to stop paging.
        if (mGroupContent != null) {
            Group group = mGroupContent.group;

            if (group != null) {
                mGroup = group;

                if (mGroupContent.recent_member != null && !isLoadMore) {
                    configHeaderView(mGroupContent);
                }

                mPublishFrame.configureGroupPublishBar(group);
            }

            // configure page info
            mStart = mGroupContent.start;

            if (mGroupContent.meow_list != null) {
                if (mGroupContent.top_meow != null) {
                    hasTopMeow = true;
                    mGroupContent.top_meow.isTopMeow = true;
                    mGroupContent.meow_list.add(0, mGroupContent.top_meow);
                }

                // An empty page appends nothing, and the check below then stops paging.
                if (mGroupContent.meow_list.size() > 0) {
                    mAdapter.addGroupMeowList(mGroupContent.meow_list);
                }
            }
        }

        // Once canLoadMore is false, only a user change sets it back to true.
        if (mGroupContent == null
                || mGroupContent.meow_list == null
                || mGroupContent.meow_list.isEmpty()
                || mGroupContent.isLastPage()) {
            // Paging stops on a null response, on a missing or empty list, or on a page the
            // response marks as last; loadMore then shows the end-of-list footer.
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * Only this group's discussion posts are handled. The key "group" inserts a new post just
     * below any pinned post. "set" removes the old pinned post, moves the given post to the top
     * and scrolls there. "cancel" removes the pinned post. Other keys are ignored.
     */
    @Subscribe
    public void onEvent(PostMeowEvent event) {
        if (event.event_id != mGroupId || event.kind != Meow.MEOW_KIND_DISCUSS) {
            return;
        }

        switch (event.event_key) {
            case "group":
                // Posting closes a still-open publish bar before the new item appears.
                if (isPublishBarShown) {
                    dismissPublishFrame();
                }

                if (hasTopMeow) {
                    mAdapter.addData(1, event.meow);
                } else {
                    mAdapter.addData(0, event.meow);
                }
                break;
            case "set":
                if (hasTopMeow) {
                    mAdapter.deleteTopMeow();
                } else {
                    hasTopMeow = true;
                }

                // The post is removed from its current place first, so pinning it does not list it
                // twice.
                mAdapter.deleteMeow(event.meow);
                mAdapter.addData(0, event.meow);
                mMeowListRecyclerView.scrollToPosition(0);
                break;
            case "cancel":
                if (hasTopMeow) {
                    mAdapter.deleteTopMeow();
                    hasTopMeow = false;
                }
                break;
        }
    }

    /**
     * Removes a deleted post only for the "group" key and this group's id; all other events are
     * ignored.
     */
    @Subscribe
    public void onEvent(DeleteMeowEvent event) {
        if (event.event_key.equals("group")) {
            if (event.event_id != mGroupId) {
                return;
            }

            mAdapter.deleteMeow(event.meow);
        }
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent event) {
        // A user change reloads from the first page, in a fresh adapter with paging started over,
        // as in GroupCpActivity.
        mAdapter = new GroupMeowAdapter(this);
        mMeowListRecyclerView.setAdapter(mAdapter);
        isLoadMoreError = false;
        mScrollListener.resetOnRefresh();
        fetchGroupMeowData();
    }

    /**
     * Retries a failed page. The event is ignored while a request runs or when its id doesn't
     * match this screen's footer. Otherwise the error footer is dropped and loadMore runs, which
     * adds the loading footer again.
     */
    @Subscribe
    public void onReLoadMore(ReloadMeowDataEvent event) {
        if (isLoading) return;
        if (mFooterMeow == null || mFooterMeow.id != event.id) return;

        if (mAdapter != null) {
            mAdapter.removeFooter(mFooterMeow);
        }

        loadMore();
    }

    /**
     * Fills the header with the member count, a tap target that opens the member list, and up to
     * five avatars.
     */
    private void configHeaderView(GroupContent groupContent) {
        configureBottomView();

        mGroupJoinedNum.setText(String.valueOf(mGroup.member_num));

        mJoinedInfo.setOnClickListener(view -> {
            if (mGroup != null) {
                GroupMemberActivity.launchGroupMemberActivity(MeowListActivity.this, mGroup);
            }
        });

        try {
            // Caps the avatars at five: eight recent members give 5, and three give 3.
            int length = (groupContent.recent_member.size() <= 5 ? groupContent.recent_member.size() : 5);
            // A first page fetched again replaces the avatars instead of adding more.
            mJoinedInfo.removeAllViews();

            for (int i = 0; i < length; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(30), ViewUtil.dpToPx(30));
                ImageView recentAvatar = new ImageView(this);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                // Every avatar aligns right, and each shifts 45dp further left than the one
                // before: i=0 sits at 0dp, i=1 at 45dp, i=4 at 180dp. With 30dp images this leaves
                // 15dp gaps, and the first listed member is rightmost.
                params.setMargins(0, 0, ViewUtil.dpToPx(i * 45), 0);
                recentAvatar.setLayoutParams(params);

                ImageLoaderHelper.loadAvatarImage(groupContent.recent_member.get(i).avatar_url, recentAvatar);
                mJoinedInfo.addView(recentAvatar);
            }

        } catch (Exception e) {
            // A failure while building avatars is only printed, which can leave the header partly
            // filled.
            e.printStackTrace();
        }
    }

    /**
     * Shows the join button to non-members and the publish button to members, sets the publish
     * icon from the group type, and attaches click handlers. It reads mGroupContent and mGroup,
     * which onReceiveMeowResponse sets before calling in.
     */
    private void configureBottomView() {
        isJoined = mGroupContent.has_joined == 1;

        if (isJoined) {
            mBtnJoinGroup.setVisibility(View.GONE);
        } else {
            mBtnJoinGroup.setVisibility(View.VISIBLE);
        }

        inflateBtnPublished();
        initPublishIcon(mGroup.publisher_type);

        mBtnJoinGroup.setOnClickListener(this);
        mBtnPublished.setOnClickListener(this);
        mPublishFrame.setOnClickListener(this);
    }

    private void inflateBtnPublished() {
        if (isJoined) {
            // Clearing the animation drops any kept shrink or grow state, so the button shows at
            // its normal size.
            mBtnPublished.setAnimation(null);
            mBtnPublished.setVisibility(View.VISIBLE);
        } else {
            mBtnPublished.setVisibility(View.GONE);
            mBtnJoinGroup.setVisibility(View.VISIBLE);
        }
    }

    private void initPublishIcon(int publishType) {
        switch (publishType) {
            case PUBLISH_TEXT:
                mBtnPublished.setImageResource(R.drawable.btn_published_text);
                break;
            case PUBLISH_PICS:
                mBtnPublished.setImageResource(R.drawable.btn_published_pics);
                break;
            case PUBLISH_NORMAL:
                mBtnPublished.setImageResource(R.drawable.btn_published_normal);
                break;
            case PUBLISH_DAILY:
                mBtnPublished.setImageResource(R.drawable.btn_published_daily);
                break;
            case PUBLISH_ALL:
            default:
                mBtnPublished.setImageResource(R.drawable.btn_published);
        }
    }

    /**
     * Fetches the page after mStart. A loading footer shows first. On success the footer is
     * removed, the page is merged, and if paging has stopped the same footer comes back with the
     * end-of-list text. On failure the footer switches to its error state, and isLoadMoreError
     * blocks scroll-triggered loads until onReLoadMore retries.
     */
    private void loadMore() {
        isLoading = true;

        // Reusing one footer object keeps addFooter, removeFooter and errorFooter working on the
        // same item, and keeps onReLoadMore's id check valid.
        if (mFooterMeow == null) {
            mFooterMeow = new Meow("fake_footer", "拼命加载中...");
        } else {
            mFooterMeow.text = "拼命加载中...";
        }

        if (mAdapter != null) {
            mAdapter.addFooter(mFooterMeow);
        }

        ApiClient.init().groupContentData(mGroupId, 2, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        groupContent -> {
                            isLoadMoreError = false;

                            if (mAdapter != null) {
                                mAdapter.removeFooter(mFooterMeow);
                            }

                            onReceiveMeowResponse(groupContent, true);

                            if (mAdapter != null && mScrollListener != null) {
                                if (!mScrollListener.canLoadMore) {
                                    mFooterMeow.text = "已显示全部内容";
                                    mAdapter.addFooter(mFooterMeow);
                                }
                            }

                            isLoading = false;
                        },
                        new ErrorHandlerProxy(throwable -> {
                            isLoadMoreError = true;

                            if (mAdapter != null) {
                                mAdapter.errorFooter(mFooterMeow);
                            }

                            isLoading = false;
                        })
                );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * A tap on the publish button toggles: with the bar open it closes it. Otherwise the group's
     * publisher type opens the matching editor, or opens the bar for PUBLISH_ALL and unknown
     * types. Before the first response arrives mGroup is null, and the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.btn_published:
                if (isPublishBarShown) {
                    dismissPublishFrame();
                } else {
                    if (mGroup != null) {
                        int type = mGroup.publisher_type;
                        switch (type) {
                            case PUBLISH_TEXT:
                                CreatePicsMeowActivity.createPicsMeow(this, mGroupId, "group",
                                        mGroup.name, Meow.MEOW_KIND_DISCUSS, false, true);
                                break;
                            case PUBLISH_PICS:
                                CreatePicsMeowActivity.createPicsMeow(this, mGroupId, "group",
                                        mGroup.name, Meow.MEOW_KIND_DISCUSS, true);
                                break;
                            case PUBLISH_NORMAL:
                                CreateNormalMeowActivity.createNormalMeow(this, mGroupId, "group", Meow.MEOW_KIND_DISCUSS);
                                break;
                            case PUBLISH_DAILY:
                                CreateDailyMeowActivity.createDailyMeow(this, mGroupId, "group", Meow.MEOW_KIND_DISCUSS);
                                break;
                            case PUBLISH_ALL:
                            default:
                                showPublishFrame();
                        }
                    }
                }
                break;
            case R.id.join_group:
                joinGroup();
                break;
            case R.id.publish_frame:
                // A tap on the bar's own frame closes it.
                dismissPublishFrame();
                break;
        }
    }

    // join group
    private void joinGroup() {
        // Disabled until the result arrives, so repeated taps send only one join request; both
        // outcomes enable it again.
        mBtnJoinGroup.setClickable(false);

        JoinGroupUtil.joinGroup(this, mGroup, new JoinGroupUtil.JoinGroupListener() {
            @Override
            public void onSuccess(int resultStatus) {
                mBtnJoinGroup.setClickable(true);
                mBtnJoinGroup.setVisibility(View.GONE);
                // Hides the join button and shows the publish button. The JoinGroupEvent lets
                // other subscribers update, and the push dialog opens only for the ALWAYS_ASK_PUSH
                // status.
                isJoined = true;
                inflateBtnPublished();
                EventBus.getDefault().post(new JoinGroupEvent(mGroupId));

                if (resultStatus == Constants.ALWAYS_ASK_PUSH) {
                    JoinGroupUtil.showOpenPushDialog(MeowListActivity.this, mGroup);
                }
            }

            @Override
            public void onFailure() {
                mBtnJoinGroup.setClickable(true);
            }

        });
    }

    /**
     * Closes the bar and grows the publish button back. onClick and onBackPressed both read the
     * isPublishBarShown flag cleared here.
     */
    private void dismissPublishFrame() {
        mPublishFrame.dismissPublishBar();
        resizeBtnLarger();
        mPublishFrame.setVisibility(View.GONE);

        isPublishBarShown = false;
    }

    private void resizeBtnLarger() {
        // A hidden button, as for a non-member, is not animated.
        if (mBtnPublished.getVisibility() == View.GONE) return;

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.btn_published_larger_anim);
        anim.setInterpolator(new LinearInterpolator());
        // fillAfter keeps the button at its end size until the opposite animation runs or
        // inflateBtnPublished clears it.
        anim.setFillAfter(true);
        mBtnPublished.startAnimation(anim);
    }

    /**
     * The reverse of dismissPublishFrame: opens the bar for discussion posts and shrinks the
     * publish button.
     */
    private void showPublishFrame() {
        mPublishFrame.setVisibility(View.VISIBLE);
        resizeBtnSmaller();
        mPublishFrame.showGroupPublishBar(Meow.MEOW_KIND_DISCUSS);

        isPublishBarShown = true;
    }

    private void resizeBtnSmaller() {
        if (mBtnPublished.getVisibility() == View.GONE) return;

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.btn_published_smaller_anim);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        mBtnPublished.startAnimation(anim);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open publish bar; only the next press leaves the screen.
        if (isPublishBarShown) {
            dismissPublishFrame();
            return;
        }
        super.onBackPressed();
    }
}
