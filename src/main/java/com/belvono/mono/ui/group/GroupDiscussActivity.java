/*
 * Shows one group's discussion feed: a header with the group's details, a paged list of posts, and
 * controls to join, leave, share, edit the group or publish. onCreate reads a Group or a bare id
 * from the Intent, wires the views and the scroll listener, and fetches the first page. loadMore
 * fetches each later page using the cursor that the previous response left in mStart. Every
 * response goes through onReceiveGroupResponse, which rebuilds the header on a first page and
 * inserts the pinned post and a recommendation row before handing the posts to GroupMeowAdapter.
 * EventBus subscribers keep the list in step with posts made, pinned, unpinned or deleted
 * elsewhere. The flags isMaster, isJoined and isPublishBarShown decide what the publish button and
 * the settings popup do.
 */
package com.belvono.mono.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupContent;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.event.DeleteMeowEvent;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.event.ReloadMeowDataEvent;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.ExternalWebActivity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.group.adapter.GroupMeowAdapter;
import com.belvono.mono.ui.group.fragment.GroupInfoDialogFragment;
import com.belvono.mono.ui.group.view.PublishBarView;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.activity.UpdateGroupActivity;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;
import com.belvono.mono.ui.ugc.CreateDailyMeowActivity;
import com.belvono.mono.ui.ugc.CreateNormalMeowActivity;
import com.belvono.mono.ui.ugc.CreatePicsMeowActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GroupDiscussActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of Group.publisher_type, matched in initPublishIcon and onClick. For a non-admin,
     * PUBLISH_ALL opens the publish bar and each other value opens one specific composer.
     */
    public static final int PUBLISH_ALL = 1;
    public static final int PUBLISH_DAILY = 2;
    public static final int PUBLISH_NORMAL = 3;
    public static final int PUBLISH_PICS = 4;
    public static final int PUBLISH_TEXT = 5;

    /**
     * Passes the whole Group, so onCreate can fill the header at once, before the first page
     * arrives. The push-in call needs an Activity, so a non-Activity context only starts the
     * screen.
     */
    public static void launchGroupDiscussActivity(Context context, Group group) {
        Intent intent = new Intent(context, GroupDiscussActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    /**
     * Passes only the id. configHeaderView returns early when the group is null, so the header
     * stays empty until refreshHeaderView runs with the group from the first response.
     */
    public static void launchGroupDiscussActivity(Context context, int group_id) {
        Intent intent = new Intent(context, GroupDiscussActivity.class);
        intent.putExtra("group_id", group_id);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    /**
     * The extra Meow is located in the first page by onReceiveGroupResponse, and scrollToMeow then
     * scrolls to its row.
     */
    public static void scrollGroupDiscussActivity(Context context, Group group,
            Meow scroll_meow) {
        Intent intent = new Intent(context, GroupDiscussActivity.class);

        intent.putExtra("group", group);
        intent.putExtra("group_meow", scroll_meow);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    /**
     * Starts in a new task and clears activities above an existing instance. The back_to_main flag
     * makes onBackPressed route to the app's default screen instead of returning to whatever
     * started this one.
     */
    public static void launchGroupDiscussActivityBTM(Context context, Group group) {
        Intent intent = new Intent(context, GroupDiscussActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("group", group);
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);

        EventLogging.onEvent(context, "group_view", "other");
    }

    @BindView(R.id.back_button)      ImageView mBtnBack;
    @BindView(R.id.more_setting)     ImageView mBtnSetting;
    @BindView(R.id.btn_share)        ImageView mBtnShare;
    @BindView(R.id.btn_published)    ImageView mBtnPublished;
    @BindView(R.id.join_group)       RelativeLayout mBtnJoinGroup;

    @BindView(R.id.group_tdi_discuss_header)
    RecyclerViewHeader mGroupDiscussHeader;
    @BindView(R.id.group_tid_recycler)
    VideoScrollRecyclerView mGroupDiscussRecyclerView;
    @BindView(R.id.no_content_view)
    TextView mNoContentView;

    /**
     * These header and title-bar views carry no binding annotation, unlike the fields above them.
     */
    ImageView mSettingBarBg;
    TextView mSettingBarTitle;

    ImageView mGroupBg;
    View mHeadLayout;
    TextView mGroupName;
    ImageView mGroupInfo;
    TextView mGroupDesc;
    ImageView mMyMeow;
    TextView mHasJoinedGroup;
    RelativeLayout mGroupJoinedInfo;
    TextView mGroupJoinedNum;
    ImageView mGroupCampaign;

    @BindView(R.id.publish_frame)
    PublishBarView mPublishFrame;

    /**
     * isLoading keeps page requests from overlapping. isLoadMoreError stops automatic paging after
     * a failure until a ReloadMeowDataEvent retries or a user change resets the screen.
     */
    private boolean isLoading;
    private boolean isLoadMoreError;
    /**
     * Paging cursor copied from the latest response. It is null for the first request, and
     * loadMore sends it back unchanged.
     */
    private String mStart;
    private GroupMeowAdapter mGroupAdapter;
    private RecyclerEndlessScrollListener mScrollListener;
    private PopupWindow mPopupWindow;
    private TextView editGroupInfo;
    private TextView popupText;
    private boolean isMaster;
    private boolean isJoined;
    private boolean isPublishBarShown;
    private boolean isBackToMain;
    private Group mGroup;
    private GroupContent mGroupContent;
    /**
     * True while the adapter's first row is the pinned post. New posts then go in at index 1 so
     * they stay below it.
     */
    private boolean hasTopMeow;
    private Meow mGroupMeow;
    /**
     * A single placeholder row, reused as the loading, end and error footer, so the same object
     * can be removed and added again.
     */
    private Meow mFooterMeow;

    private LinearLayoutManager mLayoutManager;
    private AppUserContext appUserContext;
    private int mGroupId;
    /**
     * Index of mGroupMeow within the first page. It stays at -1 when no post was requested or the
     * post was not found, and scrollToMeow then does nothing.
     */
    private int scrollPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_discuss);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            // When a Group extra is present, its id overrides any group_id extra. If neither extra
            // is present, mGroupId stays -1.
            mGroup = (Group) getIntent().getSerializableExtra("group");
            mGroupId = getIntent().getIntExtra("group_id", -1);
            isBackToMain = getIntent().getBooleanExtra("back_to_main", false);
            mGroupMeow = (Meow) getIntent().getSerializableExtra("group_meow");

            if (mGroup != null) {
                mGroupId = mGroup.id;
            }

            PackageReadProgress.reportViewContentEvent(String.valueOf(mGroupId), "group");
        }

        // Registered before the first fetch so that post events arriving during loading are not
        // missed. onDestroy unregisters.
        EventBus.getDefault().register(this);

        appUserContext = AppUserContext.sharedContext();

        mGroupAdapter = new GroupMeowAdapter(this);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mGroupDiscussRecyclerView.setLayoutManager(mLayoutManager);
        // Child views go back to the recycled pool when the list is detached. That pool is the one
        // kept in mSharedRecyclerViewPool.
        mLayoutManager.setRecycleChildrenOnDetach(true);
        mSharedRecyclerViewPool = mGroupDiscussRecyclerView.getRecycledViewPool();

        mGroupDiscussHeader.attachTo(mGroupDiscussRecyclerView);

        // Adds a 15dp gap below every item, the last one included.
        final int dividerHeight = ViewUtil.dpToPx(15);
        mGroupDiscussRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                outRect.bottom = dividerHeight;
            }
        });

        ViewUtil.showTransparentStatusbarColor(this, R.color.default_black_color_80);
        // place the head layout below the translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45));

            layoutParams.topMargin = getStatusBarHeight();
            mHeadLayout.setLayoutParams(layoutParams);
        }

        mScrollListener = new RecyclerEndlessScrollListener(mLayoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The popup is anchored to the settings button, so it is closed as soon as the
                // list moves.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (mLayoutManager == null || mLayoutManager.getItemCount() <= 0) return;

                // Fades the title bar while the first row is still visible. If the header measures
                // 400px, headerHeight is 200. At top = 300 the background alpha is (400-300)/200 =
                // 0.5. At top = 100 the title alpha is (200-100)/200 = 0.5. The division is
                // floating point because top is a float.
                if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    View firstCom = mLayoutManager.getChildAt(0);
                    if (firstCom != null) {

                        float top = firstCom.getTop();
                        int headerHeight = mGroupDiscussHeader.getMeasuredHeight() / 2;
                        int totalHeight = mGroupDiscussHeader.getMeasuredHeight();
                        if (top < totalHeight && top > headerHeight) {
                            float alpha = (totalHeight - top) / headerHeight;
                            mSettingBarBg.setAlpha(alpha);
                        } else if (top >= totalHeight) {
                            mSettingBarBg.setAlpha(0);
                        }
                        if (top < headerHeight && top > 0) {
                            float alpha = (headerHeight - top) / headerHeight;
                            mSettingBarTitle.setAlpha(alpha);
                        } else if (top > headerHeight) {
                            mSettingBarTitle.setAlpha(0);
                        }
                    }
                } else {
                    mSettingBarBg.setAlpha(1);
                    mSettingBarTitle.setAlpha(1);
                }
            }

            @Override
            public void onLoadMore(int page) {
                // Automatic paging needs three things: no request in flight, the listener still
                // allowing more pages, and no unretried error.
                if (!isLoading && canLoadMore && !isLoadMoreError) {
                    loadMore();
                }
            }
        };
        mScrollListener.setIfNeedReportRead(true);
        mGroupDiscussRecyclerView.addOnScrollListener(mScrollListener);
        mPublishFrame.setOnClickListener(this);

        mBtnBack.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);

        // Fills the header only from a Group passed in the Intent. With a bare id this does
        // nothing until the first response arrives.
        configHeaderView(mGroup);
        mGroupDiscussRecyclerView.setAdapter(mGroupAdapter);

        fetchGroupContentData();
    }

    private void fetchGroupContentData() {
        // Fetches the first page with a null cursor. loadMore uses the same call with mStart.
        // Errors here are handed to ErrorHandlerProxy with an empty action.
        ApiClient.init().groupContentData(mGroupId, 2, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GroupContent>() {
                    @Override
                    public void call(GroupContent groupContent) {
                        onReceiveGroupResponse(groupContent, false);
                        // Runs after onReceiveGroupResponse because that method is what sets
                        // scrollPosition.
                        scrollToMeow();
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));
    }

    /**
     * Merges one page into the screen. isLoadMore is false for a first page, which also refreshes
     * the header, adds the recommendation row, shows the empty-state view and resolves the scroll
     * target. mGroupContent is overwritten even when the response is null.
     */
    private void onReceiveGroupResponse(GroupContent content, boolean isLoadMore) {
        mGroupContent = content;
        if (mGroupContent == null) return;
        if (!isLoadMore) {
            refreshHeaderView();
        }
        // The cursor is updated from every page, so the next loadMore continues after this one.
        mStart = mGroupContent.start;

        if (mGroupContent.meow_list != null) {
            // When a response carries top_meow, the post is marked as pinned and placed first in
            // this page's list.
            if (mGroupContent.top_meow != null) {
                hasTopMeow = true;
                mGroupContent.top_meow.isTopMeow = true;
                mGroupContent.meow_list.add(0, mGroupContent.top_meow);
            }

            // The recommendation row sits at index 1, just after the first post (the pinned post
            // when there is one), or at 0 on an empty page. For [top, a, b] the list becomes [top,
            // fake, a, b]. For an empty page it becomes [fake], which is then non-empty, so the
            // empty-state view stays hidden.
            if (!isLoadMore && mGroupContent.recommendate_groups != null
                    && mGroupContent.recommendate_groups.size() > 0) {
                Meow fakeRecommendMeow = new Meow("fake_recommend");
                mGroupAdapter.setRecommendGroup("discuss", mGroupContent.recommendate_groups);
                int position = mGroupContent.meow_list.size() > 0 ? 1 : 0;
                mGroupContent.meow_list.add(position, fakeRecommendMeow);
            }

            if (mGroupContent.meow_list.size() > 0) {
                mGroupAdapter.addGroupMeowList(mGroupContent.meow_list);
            } else {
                if (!isLoadMore) {
                    mNoContentView.setVisibility(View.VISIBLE);
                }
            }

            // indexOf uses Meow equality against the list as given to the adapter, with the pinned
            // and recommendation rows already inserted. It returns -1 when the post is absent.
            if (!isLoadMore && mGroupMeow != null && mGroupContent.meow_list.size() > 0) {
                int position = mGroupContent.meow_list.indexOf(mGroupMeow);
                scrollPosition = position;
            }
        }

        if (mGroupContent == null || mGroupContent.meow_list == null
                || mGroupContent.meow_list.isEmpty() || mGroupContent.isLastPage()) {
            // Paging stops on an empty page or the last page. Only a user change turns it back on.
            mScrollListener.canLoadMore = false;
        }
    }

    private void scrollToMeow() {
        if (scrollPosition >= 0) {
            // The Handler is created on the main thread, because the caller runs there. The
            // half-second delay lets the new rows be laid out before the smooth scroll starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGroupDiscussRecyclerView.smoothScrollToPosition(scrollPosition);
                }
            }, 500);
        }
    }

    @Subscribe
    public void onReLoadMore(ReloadMeowDataEvent event) {
        if (!isLoading) {
            // Acts only when the event refers to this screen's footer and no request is in flight.
            // It removes the error footer and fetches the same page again from mStart.
            if (mFooterMeow != null && mFooterMeow.id == event.id) {
                if (mGroupAdapter != null) mGroupAdapter.removeFooter(mFooterMeow);
                loadMore();
            }
        }
    }

    @Subscribe
    public void onEvent(PostMeowEvent event) {
        // Only discussion posts for this group are handled. event_key chooses between a new post,
        // a pin and an unpin.
        if (event.event_id == mGroupId && event.kind == Meow.MEOW_KIND_DISCUSS) {
            switch (event.event_key) {
            case "group": {
                    if (isPublishBarShown) {
                        dismissPublishFrame();
                    }
                    if (hasTopMeow) {
                        // A new post goes below the pinned row, or at the very top when nothing is
                        // pinned. In that case the empty-state view is hidden, since the list now
                        // has a row.
                        mGroupAdapter.addData(1, event.meow);
                    } else {
                        mGroupAdapter.addData(0, event.meow);
                        mNoContentView.setVisibility(View.GONE);
                    }
                }
                break;
            case "set": {
                    // Pinning replaces any existing pinned row. The post is then removed from its
                    // current position and re-inserted at index 0, and the list jumps to the top
                    // to show it.
                    if (hasTopMeow) {
                        mGroupAdapter.deleteTopMeow();
                    } else {
                        hasTopMeow = true;
                    }
                    mGroupAdapter.deleteMeow(event.meow);

                    mGroupAdapter.addData(0, event.meow);
                    mGroupDiscussRecyclerView.scrollToPosition(0);
                }
                break;
            // Unpinning removes the pinned row and clears hasTopMeow.
            case "cancel": {
                    if (hasTopMeow) {
                        mGroupAdapter.deleteTopMeow();
                        hasTopMeow = false;
                    }
                }
            default:
                break;
            }
        }
    }

    @Subscribe
    public void onEvent(DeleteMeowEvent event) {
        // Deletions are matched on the event key and this group's id. The adapter finds the row
        // from the event's Meow.
        if (event.event_key.equals("group") && event.event_id == mGroupId) {
            mGroupAdapter.deleteMeow(event.meow);
        }
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent event) {
        // A user change, such as a login, refetches the first page so membership and admin state
        // follow the new user. The page is listed in a fresh adapter and paging starts over, as in
        // GroupCpActivity.
        mGroupAdapter = new GroupMeowAdapter(this);
        mGroupDiscussRecyclerView.setAdapter(mGroupAdapter);
        // Cleared so that a load failure from before the user change does not block paging on the
        // new list.
        isLoadMoreError = false;
        mScrollListener.resetOnRefresh();
        fetchGroupContentData();
    }

    private void configHeaderView(Group group) {
        // Both callers may pass a null group, from an id-only Intent or from a response without
        // one, and this returns before touching any view.
        if (group == null) return;

        // Admin and membership are computed from the group here. refreshHeaderView then overwrites
        // isJoined with the server's has_joined flag.
        isMaster = group.isGroupAdmin(appUserContext.user());
        isJoined = group.isJoined();

        inflateBtnPublished();

        initPublishIcon(mGroup.publisher_type);

        // The cover image loads only while the view has no drawable, so a refetch does not reload
        // it. It is sized to the screen width and 180dp high.
        if (group.thumb!= null && mGroupBg.getDrawable() == null) {
            group.thumb.displayImageBySize(mGroupBg,
                    Resources.getSystem().getDisplayMetrics().widthPixels,
                    ViewUtil.dpToPx(180));
        }

        // An empty name or description leaves whatever text the view already shows.
        if (!TextUtils.isEmpty(group.name)) {
            mGroupName.setText(group.name);
            mSettingBarTitle.setText(group.name);
        }

        if (!TextUtils.isEmpty(group.description)) {
            mGroupDesc.setText(group.description);
        }

        mGroupJoinedNum.setText(String.valueOf(group.member_num));

        mGroupInfo.setOnClickListener(this);
        mGroupCampaign.setOnClickListener(this);
        mMyMeow.setOnClickListener(this);
        mGroupJoinedInfo.setOnClickListener(this);
        mBtnJoinGroup.setOnClickListener(this);
        mBtnPublished.setOnClickListener(this);
        mPublishFrame.setOnClickListener(this);
    }

    private void refreshHeaderView() {
        if (mGroupContent == null) return;

        // The server's group replaces the one from the Intent, so every later mGroup read (share,
        // edit, publish) sees the fresh copy.
        mGroup = mGroupContent.group;
        configHeaderView(mGroupContent.group);
        // An admin gets the discussion publish bar and everyone else the regular group bar.
        // isMaster was just recomputed by configHeaderView.
        if (isMaster) {
            mPublishFrame.configureGroupDiscussPublishBar(mGroup);
        } else {
            mPublishFrame.configureGroupPublishBar(mGroup);
        }
        // has_joined == 1 wins over group.isJoined(), and the buttons are redrawn to match.
        isJoined = mGroupContent.has_joined == 1;
        inflateBtnPublished();

        configureRecentMember();
    }

    private void configureRecentMember() {
        try {
            // Shows at most five avatars. For seven members listSize is 5. A null member list
            // throws inside the try, is caught, and leaves no avatars.
            int listSize = 5 < mGroupContent.recent_member.size() ? 5 : mGroupContent.recent_member.size();
            // A first page fetched again replaces the avatars instead of adding more.
            mGroupJoinedInfo.removeAllViews();
            for (int i = 0; i < listSize; i++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewUtil.dpToPx(30), ViewUtil.dpToPx(30));
                ImageView iv = new ImageView(this);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Each avatar is offset 59dp from the left edge per index: 0, 59, 118, 177 and
                // 236dp for five avatars.
                layoutParams.setMargins(ViewUtil.dpToPx(59 * i), 0, 0, 0);
                iv.setLayoutParams(layoutParams);
                ImageLoaderHelper.loadAvatarImage(mGroupContent.recent_member.get(i).avatar_url, iv);
                mGroupJoinedInfo.addView(iv);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void initPopupWindow() {
        if (mGroup == null) {
            return;
        }
        // The admin popup has two entries, is 81dp tall, and is built once; after that
        // editGroupInfo is non-null and the same window is reused.
        if (isMaster) {
            if (editGroupInfo == null) {
                View view = getLayoutInflater().inflate(R.layout.popupwindow_layout_white, null, false);
                mPopupWindow = new PopupWindow(view,
                        ViewUtil.dpToPx(100), ViewUtil.dpToPx(81), false);
                editGroupInfo = (TextView) view.findViewById(R.id.first_text);
                editGroupInfo.setText("编辑小组信息");
                editGroupInfo.setOnClickListener((View clicked)-> {
                        mPopupWindow.dismiss();
                        editGroup();
                });

                popupText = (TextView) view.findViewById(R.id.second_text);
                popupText.setText("站长指南");
                popupText.setOnClickListener((View clicked)-> {
                    mPopupWindow.dismiss();
                    ExternalWebActivity.launchExternalWebActivity(GroupDiscussActivity.this, "http://app.example/help/group_master_guide");
                });
            }

        } else {
            // A member popup is built when none exists, or when the existing one is the admin
            // version, recognisable by a non-null editGroupInfo.
            if (mPopupWindow == null || editGroupInfo != null)  {
                View view = getLayoutInflater().inflate(R.layout.popupwindow_layout_white, null, false);
                mPopupWindow = new PopupWindow(view,
                        ViewUtil.dpToPx(100), ViewUtil.dpToPx(40), false);
                popupText = (TextView) view.findViewById(R.id.first_text);
                popupText.setOnClickListener((View clicked)-> {
                        mPopupWindow.dismiss();
                        if (isJoined) {
                            quitGroup();
                        } else {
                            joinGroup();
                        }
                });
            }

            // The single entry's text is refreshed on every open, so it follows isJoined after a
            // join or quit.
            String text = isJoined ? "取消关注" : "关注小组";
            popupText.setText(text);
        }
        // The popup opens below the settings button. A second tap on that button closes it through
        // onClick.
        mPopupWindow.showAsDropDown(mBtnSetting);
    }

    private void editGroup() {
        if (mGroup != null) {
            UpdateGroupActivity.launchCreateGroupActivity(this, mGroup);
        }
    }

    private void initPublishIcon(int type) {
        // Admins always get the generic publish icon, because they open the publish bar whatever
        // the group's publisher_type.
        if (isMaster) {
            mBtnPublished.setImageResource(R.drawable.btn_published);
        } else {
            switch (type) {
            case PUBLISH_ALL:
                mBtnPublished.setImageResource(R.drawable.btn_published);
                break;

            case PUBLISH_TEXT:
                mBtnPublished.setImageResource(R.drawable.btn_published_text);
                break;

            case PUBLISH_PICS:
                mBtnPublished.setImageResource(R.drawable.btn_published_pics);
                break;

            case PUBLISH_DAILY:
                mBtnPublished.setImageResource(R.drawable.btn_published_daily);
                break;

            case PUBLISH_NORMAL:
                mBtnPublished.setImageResource(R.drawable.btn_published_normal);
                break;

            default:
                mBtnPublished.setImageResource(R.drawable.btn_published);
                break;
            }
        }
    }

    private void inflateBtnPublished() {
        if (isJoined) {
            // Clears the scale animation that resizeBtnSmaller or resizeBtnLarger left filled on
            // the button, so it reappears at normal size.
            mBtnPublished.setAnimation(null);
            mBtnPublished.setVisibility(View.VISIBLE);
            mBtnJoinGroup.setVisibility(View.GONE);
            mHasJoinedGroup.setVisibility(View.VISIBLE);
        } else {
            mBtnPublished.setVisibility(View.GONE);
            mBtnJoinGroup.setVisibility(View.VISIBLE);
            mHasJoinedGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the bar, restores the publish button's size, and clears isPublishBarShown, the flag
     * that onBackPressed and onClick check.
     */
    private void dismissPublishFrame() {
        mPublishFrame.dismissPublishBar();
        resizeBtnLarger();
        mPublishFrame.setVisibility(View.GONE);
        isPublishBarShown = false;
    }

    private void resizeBtnLarger() {
        // No animation runs while the publish button is hidden, for example for a non-member.
        if (mBtnPublished.getVisibility() == View.GONE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.btn_published_larger_anim);
        animation.setInterpolator(new LinearInterpolator());
        // fillAfter keeps the scaled size after the animation ends. The button stays enlarged or
        // shrunk until another animation runs or inflateBtnPublished clears it.
        animation.setFillAfter(true);
        mBtnPublished.startAnimation(animation);
    }

    private void showPublishFrame() {
        // The frame is made visible before the bar's own show animation so that animation can be
        // seen.
        mPublishFrame.setVisibility(View.VISIBLE);
        resizeBtnSmaller();
        mPublishFrame.showGroupPublishBar(Meow.MEOW_KIND_DISCUSS);
        isPublishBarShown = true;
    }

    private void resizeBtnSmaller() {
        if (mBtnPublished.getVisibility() == View.GONE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.btn_published_smaller_anim);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        mBtnPublished.startAnimation(animation);
    }

    private void loadMore() {
        // The footer is set to the loading text and added before the request, so a loading row
        // appears at the bottom of the list.
        isLoading = true;
        if (mFooterMeow == null) {
            mFooterMeow = new Meow("fake_footer", "拼命加载中...");
        } else {
            mFooterMeow.text = "拼命加载中...";
        }

        if (mGroupAdapter != null) mGroupAdapter.addFooter(mFooterMeow);

        ApiClient.init().groupContentData(mGroupId, 2, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GroupContent>() {
                    @Override
                    public void call(GroupContent groupContent) {
                        isLoadMoreError = false;
                        // The loading footer is removed before the new rows are added, so it never
                        // sits between pages.
                        if (mGroupAdapter != null) mGroupAdapter.removeFooter(mFooterMeow);
                        onReceiveGroupResponse(groupContent, true);
                        // If this page ended paging, the same footer returns at the bottom with
                        // the second text, marking the end of the list.
                        if (mGroupAdapter != null && mScrollListener != null
                                && !mScrollListener.canLoadMore) {
                            mFooterMeow.text= "已显示全部内容";
                            mGroupAdapter.addFooter(mFooterMeow);
                        }
                        isLoading = false;
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The footer switches to its error state, and onLoadMore skips further
                        // pages until a ReloadMeowDataEvent for this footer retries.
                        isLoadMoreError = true;
                        if (mGroupAdapter != null) mGroupAdapter.errorFooter(mFooterMeow);
                        isLoading = false;
                    }
                }));
    }

    private void quitGroup() {
        ApiClient.init().quitGroup(mGroupId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ResultCode>() {
            @Override
            public void call(ResultCode resultCode) {
                // Only a success code clears membership and swaps the buttons. Any other code
                // leaves the screen unchanged with no message, while a thrown error shows a toast.
                if (resultCode.isSuccess()) {
                    isJoined = false;
                    inflateBtnPublished();
                }
            }
        }, new ErrorHandlerProxy(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.showMessage(GroupDiscussActivity.this, "操作失败，请重试");
            }
        }));
    }

    private void joinGroup() {
        JoinGroupUtil.joinGroup(this, mGroup, new JoinGroupUtil.JoinGroupListener() {
            @Override
            public void onSuccess(int status) {
                // On success the join button is hidden and inflateBtnPublished shows the publish
                // button. On failure the join button is made clickable again.
                mBtnJoinGroup.setVisibility(View.GONE);
                isJoined = true;
                inflateBtnPublished();
            }

            @Override
            public void onFailure() {
                mBtnJoinGroup.setClickable(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the publish bar first. Otherwise, for a screen opened with back_to_main, it
        // goes to the default screen and finishes this one.
        if (isPublishBarShown) {
            dismissPublishFrame();
        } else if (isBackToMain) {
            MONORouter.backToAppDefaultActivity(this);
            popOutActivity(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            onBackPressed();
            break;

        case R.id.btn_share:
            if (mGroup != null) {
                ShareActivity.launchGroup(this, mGroup);
            }
            break;

        case R.id.group_info:
            GroupInfoDialogFragment dialogFragment = new GroupInfoDialogFragment();
            dialogFragment.showInfoDialog(getSupportFragmentManager(), mGroup);
            break;

        case R.id.more_setting:
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                initPopupWindow();
            }
            break;

        case R.id.btn_published:
            // Order matters. An admin toggles the bar. Next, normal-meow and daily-meow groups
            // open their composer directly. Next, an open bar is closed. Only after that does
            // publisher_type choose the action.
            if (isMaster) {
                if (isPublishBarShown) {
                    dismissPublishFrame();
                } else {
                    showPublishFrame();
                }
            } else if (mGroup != null && mGroup.isNormalMeowGroup()) {
                CreateNormalMeowActivity.createNormalMeow(this,
                        mGroupId, "group", Meow.MEOW_KIND_DISCUSS);
            } else if (mGroup != null && mGroup.isDailyMeowGroup()) {
                CreateDailyMeowActivity.createDailyMeow(this,
                        mGroupId, "group", Meow.MEOW_KIND_DISCUSS);
            } else if (isPublishBarShown) {
                dismissPublishFrame();
            } else {
                if (mGroup != null) {
                    switch (mGroup.publisher_type) {
                    case PUBLISH_ALL:
                        showPublishFrame();
                        break;

                    // The text and pics types open the same pictures composer with different
                    // trailing flags. An unknown type falls back to the publish bar, as
                    // PUBLISH_ALL does.
                    case PUBLISH_TEXT:
                        CreatePicsMeowActivity.createPicsMeow(this,
                                mGroupId, "group",
                                mGroup.name, mGroup.kind, false, true);
                        break;

                    case PUBLISH_PICS:
                        CreatePicsMeowActivity.createPicsMeow(this,
                                mGroupId, "group",
                                mGroup.name, mGroup.kind, true);
                        break;

                    case PUBLISH_DAILY:
                        CreateDailyMeowActivity.createDailyMeow(this,
                                mGroupId,
                                "group",
                                mGroup.kind);
                        break;

                    case PUBLISH_NORMAL:
                        CreateNormalMeowActivity.createNormalMeow(this,
                                mGroupId,
                                "group",
                                mGroup.kind);
                        break;

                    default:
                        showPublishFrame();
                        break;
                    }
                }
            }
            break;

        case R.id.publish_frame:
            // Tapping the frame around the bar closes it.
            dismissPublishFrame();
            break;

        case R.id.my_meow:
            if (mGroup != null) {
                GroupCampaignActivity.launchMyMeowActivity(this, mGroup);
            }
            break;
        case R.id.join_group:
            joinGroup();
            break;

        case R.id.joined_info:
            if (mGroup != null) {
                GroupMemberActivity.launchGroupMemberActivity(this, mGroup);
            }
            break;

        case R.id.group_campaign:
            if (mGroup != null) {
                GroupCampaignActivity.launchGroupCampaignActivity(this, mGroup);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogging.onResume(this, "GroupPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "GroupPage");
    }

    @Override
    protected void onDestroy() {
        // Closes a showing popup while its window still belongs to this activity, so it is not
        // left attached after the activity is destroyed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
