/*
 * Shows one group's page: a header with the group's details, a list of its posts loaded page by
 * page, and controls for following, push notifications, publishing and a settings popup. onCreate
 * reads the group from the intent and fills the header from it, then fetchGroupContentData
 * requests the first page. onReceiveContentResponse stores each response, refreshes the header
 * from the server's copy of the group, inserts the pinned post and a recommendation row, and hands
 * the rows to the adapter. The scroll listener drives loadMore with the mStart cursor, fades the
 * title bar and shows a floating follow button. The isJoined, isMaster and isAllowPush flags are
 * shared by the header, the popup and inflateBtnPublished, and EventBus subscribers change them
 * and the list when other screens report changes.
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
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.Constants;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupContent;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.User;
import com.belvono.mono.model.event.DeleteMeowEvent;
import com.belvono.mono.model.event.JoinGroupEvent;
import com.belvono.mono.model.event.OpenPushEvent;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.event.ReloadMeowDataEvent;
import com.belvono.mono.model.event.ShowMusicDotEvent;
import com.belvono.mono.model.event.UpdateGroupLogoEvent;
import com.belvono.mono.model.request.QrCode;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.ExternalWebActivity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.base.BaseMusicDotActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.common.view.ToggleButton;
import com.belvono.mono.ui.group.adapter.GroupMeowAdapter;
import com.belvono.mono.ui.group.view.PublishBarView;
import com.belvono.mono.ui.music.activity.PlaylistActivity;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.activity.MeowListActivity;
import com.belvono.mono.ui.tabMono.activity.UpdateGroupActivity;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;
import com.belvono.mono.ui.ugc.GroupLoginConfirmActivity;
import com.belvono.mono.ui.ugc.ScanBarcodeActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One onClick switch handles clicks from the header, the title bar and the floating button by view
 * id; the music dot comes from the base class through addMusicDotView and the show and hide calls.
 */
public class GroupContentActivity extends BaseMusicDotActivity implements View.OnClickListener {

    /**
     * Views of the list, header, title bar and floating controls; onCreate and configHeaderView
     * use them directly, so each must refer to a view before those run.
     */
    VideoScrollRecyclerView mGroupRecyclerView;
    RelativeLayout mGroupHeaderBg;
    ImageView mGroupBg;
    RelativeLayout mGroupMaster;
    TextView mGroupName;
    GifImageView mGroupAvatar;
    TextView mDiscussInfo;
    TextView mGroupMember;
    TextView mGroupDesc;
    ImageView mGroupCampaign;
    ImageView mJoinGroup;
    RelativeLayout mBtnJoinGroup;
     ImageView mMasterAvatar;
     TextView mMasterName;
     TextView mMasterInfo;
     FrameLayout mPlaylistView;
     TextView mUnReadDot;
     ToggleButton mPushSwitch;
     TextView mPushStatus;
     PublishBarView mPublishFrame;
     TextView mNoContentView;
     ImageView mPlayingSign;
    RecyclerViewHeader mHeader;
     ImageView mBtnBack;
     ImageView mBtnSetting;
     ImageView mBtnShare;
     ImageView mSettingBarBg;
     TextView mSettingBarTitle;
     LinearLayout mManageGroup;
    RelativeLayout mPushControl;

     View mHeadLayout;

    /**
     * Group on display: first taken from the intent, then replaced by the server copy in
     * refreshHeaderView after each first-page response.
     */
    private Group mGroup;

    /**
     * Master of the current group, set in configHeaderView and passed to the user line screen when
     * the master row is clicked; it is null when the group has no master_info.
     */
    private User mMaster;

    private LinearLayoutManager mLayoutManager;

    /**
     * True while a first-page or load-more request is in flight; onLoadMore and onReLoadMore check
     * it so that a second request does not start.
     */
    private boolean isLoading;

    /**
     * The settings popup and its entries; mEditGroupInfo is non-null only while the cached popup
     * is the master layout, and initPopupWindow uses that to tell which layout it holds.
     */
    private PopupWindow mPopupWindow;

    private TextView mPopupText;

    private TextView mEditGroupInfo;

    /**
     * Group id used by every request and every event filter; it stays 0 when the intent has no
     * group.
     */
    private int mGroupId;

    private GroupMeowAdapter mGroupAdapter;

    private AppUserContext appUserContext;

    private RecyclerEndlessScrollListener mScrollListener;

    /**
     * One placeholder row is reused as the list footer for the loading, end and error states;
     * onReLoadMore matches it by id.
     */
    private Meow mFooterMeow;

    private boolean isMaster;

    private boolean isJoined;

    private boolean isAllowPush;

    /**
     * Set by a failed load-more; it keeps onLoadMore from paging until a retry through
     * onReLoadMore succeeds or a user change clears it.
     */
    private boolean isLoadMoreError;

    /**
     * Guard for reportGroupPush: while a push request runs, further toggles are not sent.
     */
    private boolean isPosting;

    /**
     * Adapter index of the post passed in as group_meow, or -1 when none was passed or it is not
     * on the first page; scrollToMeow acts only on 0 or more.
     */
    private int scrollPosition = -1;

    private boolean isPublishBarShown;

    private boolean isBackToMain;

    private Meow mGroupMeow;

    private GroupContent mGroupContent;

    /**
     * Paging cursor from the latest response, sent as the start of the next load-more; the first
     * page is requested with null.
     */
    private String mStart;

    /**
     * True while the first row is a pinned post; a newly posted post then goes in at index 1 so
     * that the pin stays first.
     */
    private boolean hasTopMeow;

    /**
     * Size of the header background in pixels, computed once in onCreate and used both for the
     * header height and for the image request.
     */
    private int bgWidth;
    private int bgHeight;

    /**
     * Starts the page with the group as a serializable extra; pushInActivity takes an Activity, so
     * it runs only when the caller is one.
     */
    public static void launchGroupContentActivity(Context context, Group group) {
        Intent intent = new Intent(context, GroupContentActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);

        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }

    /**
     * Same as the plain launch plus a group_meow extra; after the first page arrives the list
     * scrolls to that post if equals finds it there.
     */
    public static void scrollGroupContentActivity(Context context, Group group, Meow meow) {
        Intent intent = new Intent(context, GroupContentActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("group_meow", meow);
        context.startActivity(intent);

        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }

    /**
     * NEW_TASK lets a non-Activity context start the page, and CLEAR_TOP drops any activities
     * above an existing instance; back_to_main makes onBackPressed go to the app's default screen
     * instead of the previous one.
     */
    public static void launchGroupContentActivityBTM(Context context, Group group) {
        Intent intent = new Intent(context, GroupContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("group", group);
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);

        EventLogging.onEvent(context, "group_view", "other");
    }

    /**
     * Builds the page in a fixed order: read the intent, size the title bar and header, set up the
     * list and scroll listener, show the intent's group, then request the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_content);
        ButterKnife.bind(this);

        addMusicDotView(R.id.root_frame);

        bgWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // 0.5625 is 9/16, so a screen 1080 px wide gives a background 607 px tall after the int
        // cast; the header adds 30 dp under it.
        bgHeight = (int) (bgWidth * 0.5625); // 1920x1080

        if (getIntent() != null) {
            mGroup = (Group) getIntent().getSerializableExtra("group");
            isBackToMain = getIntent().getBooleanExtra("back_to_main", false);
            mGroupMeow = (Meow) getIntent().getSerializableExtra("group_meow");
            // Without a group extra, mGroupId keeps its default 0, and that 0 is still reported
            // and used for the first request.
            if (mGroup != null) {
                mGroupId = mGroup.id;
            }
            // Report `View Content` event
            PackageReadProgress.reportViewContentEvent(String.valueOf(mGroupId), "group");
        }

        // Registered before any request starts so that events from other screens reach this page;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        ViewUtil.showTransparentStatusbarColor(this, R.color.default_black_color_80);

        // From KitKat on, the 45 dp title bar gets a top margin equal to the status bar height so
        // that it starts below the status bar; older versions keep the layout's own params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45));
            mParams.topMargin = getStatusBarHeight();
            mHeadLayout.setLayoutParams(mParams);
        }

        appUserContext = AppUserContext.sharedContext();

        mGroupAdapter = new GroupMeowAdapter(this);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mGroupRecyclerView.setLayoutManager(mLayoutManager);
        // Children go back to the recycled pool when the list is detached, which matters because
        // that pool is shared through mSharedRecyclerViewPool.
        mLayoutManager.setRecycleChildrenOnDetach(true);

        // Share this list's recycled view pool
        mSharedRecyclerViewPool = mGroupRecyclerView.getRecycledViewPool();

        // Set group header height base on image width and height
        mGroupHeaderBg.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                bgHeight + ViewUtil.dpToPx(30)));

        // The header scrolls with the list, and its measured height drives the title bar fading in
        // onScrolled.
        mHeader.attachTo(mGroupRecyclerView);

        // Every row gets a 15 dp gap below it; only the bottom offset is set.
        final int dividerHeight = ViewUtil.dpToPx(15);
        mGroupRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = dividerHeight;
            }
        });

        // onLoadMore fires from the endless-scroll base; paging starts only when nothing is
        // loading, the base still allows more, and the last load-more did not fail.
        mScrollListener = new RecyclerEndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (!isLoading && canLoadMore && !isLoadMoreError) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any scroll closes the settings popup so that it does not stay open while the
                // list moves under it.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

                if (mLayoutManager != null && mLayoutManager.getItemCount() > 0) {
                    // Fading applies only while the first row is on screen; the first row's top
                    // offset measures how far the header has moved up.
                    if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                        View child = mLayoutManager.getChildAt(0);
                        if (child != null) {
                            float top = child.getTop();

                            float height = mHeader.getMeasuredHeight();
                            float half = mHeader.getMeasuredHeight() / 2;
                            // While the first row's top lies between half and the full header
                            // height, the bar background alpha rises from 0 to 1; with a header of
                            // 400 and a top of 300 it is (400 - 300) / 200 = 0.5.
                            if (top < height && top > half) {
                                float alpha = (height - top) / half;
                                mSettingBarBg.setAlpha(alpha);
                            } else if (top >= height) {
                                mSettingBarBg.setAlpha(0);
                            }

                            // The title fades in over the other half: with half at 200 and top at
                            // 50 its alpha is (200 - 50) / 200 = 0.75; when top equals half
                            // exactly, neither branch runs and the title keeps its last alpha.
                            if (top < half && top > 0) {
                                mSettingBarTitle.setAlpha((half - top) / half);
                            } else if (top > half) {
                                mSettingBarTitle.setAlpha(0);
                            }
                        }
                    } else {
                        // Once the first row has left the screen, the header is fully scrolled
                        // away, so the bar and the title are fully opaque.
                        mSettingBarBg.setAlpha(1.0f);
                        mSettingBarTitle.setAlpha(1.0f);
                    }
                }

                // For a visitor who has not joined, the floating follow button slides in once the
                // first visible position passes 1 and slides out at 0 or 1; the visibility checks
                // keep each animation from replaying on every scroll event.
                if (!isJoined && mLayoutManager.findFirstVisibleItemPosition() > 1 && mBtnJoinGroup.getVisibility() == View.GONE) {
                    mBtnJoinGroup.startAnimation(AnimationUtils.loadAnimation(GroupContentActivity.this, R.anim.slide_in_bottom_second));
                    mBtnJoinGroup.setVisibility(View.VISIBLE);
                }

                if (!isJoined && mLayoutManager.findFirstVisibleItemPosition() <= 1 && mBtnJoinGroup.getVisibility() == View.VISIBLE) {
                    mBtnJoinGroup.startAnimation(AnimationUtils.loadAnimation(GroupContentActivity.this, R.anim.slide_out_bottom));
                    mBtnJoinGroup.setVisibility(View.GONE);
                }
            }
        };
        mScrollListener.setIfNeedReportRead(true);
        mGroupRecyclerView.addOnScrollListener(mScrollListener);

        mBtnBack.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mManageGroup.setOnClickListener(this);
        mBtnJoinGroup.setOnClickListener(this);

        // The header is filled from the intent's group at once, so it is not empty while the first
        // page loads; refreshHeaderView does it again with the server copy.
        configHeaderView(mGroup);

        mGroupRecyclerView.setAdapter(mGroupAdapter);

        fetchGroupContentData();
    }

    /**
     * Requests the first page with a null start on the io scheduler and handles it on the main
     * thread; on error only isLoading is cleared, so the header stays as built from the intent.
     */
    private void fetchGroupContentData() {
        isLoading = true;
        ApiClient.init().groupContentData(mGroupId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GroupContent>() {
                    @Override
                    public void call(GroupContent groupContent) {
                        onReceiveContentResponse(groupContent, false);
                        // Runs after the response is handled because onReceiveContentResponse is
                        // where scrollPosition is set.
                        scrollToMeow();
                        isLoading = false;
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        isLoading = false;
                    }
                }));
    }

    /**
     * Shared by the first page and load-more; only when isLoadMore is false does it refresh the
     * header, add the recommendation row, show the empty view and set the scroll target.
     */
    private void onReceiveContentResponse(GroupContent groupContent, boolean isLoadMore) {
        mGroupContent = groupContent;

        if (mGroupContent != null) {
            if (!isLoadMore) {
                refreshHeaderView();
            }
            // Each response replaces the cursor, including a response whose list is null.
            mStart = mGroupContent.start;
            if (mGroupContent.meow_list != null) {
                // A pinned post in the response goes to index 0 of this page's list, flagged so
                // the adapter can treat it as the top post.
                if (mGroupContent.top_meow != null) {
                    hasTopMeow = true;
                    mGroupContent.top_meow.isTopMeow = true;
                    mGroupContent.meow_list.add(0, mGroupContent.top_meow);
                }
                // Recommendations become one placeholder row after the first post, or at 0 in an
                // empty list; with a pinned post and two posts, the order is pinned, recommend,
                // post, post.
                if (!isLoadMore && mGroupContent.recommendate_groups != null &&
                        mGroupContent.recommendate_groups.size() > 0) {
                    Meow meow = new Meow("fake_recommend");
                    mGroupAdapter.setRecommendGroup("content", mGroupContent.recommendate_groups);
                    mGroupContent.meow_list.add(mGroupContent.meow_list.size() > 0 ? 1 : 0, meow);
                }
                // The recommendation row makes the list non-empty, so the empty view shows only
                // when a first page has neither posts nor recommendations.
                if (mGroupContent.meow_list.size() > 0) {
                    mGroupAdapter.addGroupMeowList(mGroupContent.meow_list);
                } else {
                    if (!isLoadMore) mNoContentView.setVisibility(View.VISIBLE);
                }

                // indexOf relies on Meow.equals and counts the inserted pinned and recommendation
                // rows; it gives -1 when the post is not on the first page, which turns off the
                // scroll.
                if (!isLoadMore && mGroupMeow != null && mGroupContent.meow_list.size() > 0) {
                    scrollPosition = mGroupContent.meow_list.indexOf(mGroupMeow);
                }
            }
        }

        // A null response, a missing or empty list, or the last page all stop further paging.
        // Only a user change sets canLoadMore back to true.
        if (mGroupContent == null ||
                mGroupContent.meow_list == null ||
                mGroupContent.meow_list.isEmpty() ||
                mGroupContent.isLastPage()) {
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * Posts the smooth scroll 500 ms later on a Handler bound to the calling thread, the main
     * thread here since the response is observed there.
     */
    private void scrollToMeow() {
        if (scrollPosition >= 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGroupRecyclerView.smoothScrollToPosition(scrollPosition);
                }
            }, 500);
        }
    }

    /**
     * Shows the footer in its loading state, then requests the next page from mStart; the footer
     * is removed before new rows are added so that it stays last, and it is added back with the
     * end text once paging has stopped.
     */
    private void loadMore() {
        isLoading = true;
        // The footer object is created once and then reused, so the id that onReLoadMore checks
        // stays the same across retries.
        if (mFooterMeow == null) {
            mFooterMeow = new Meow("fake_footer", "拼命加载中...");
        } else {
            mFooterMeow.text = "拼命加载中...";
        }

        if (mGroupAdapter != null) {
            mGroupAdapter.addFooter(mFooterMeow);
        }

        ApiClient.init().groupContentData(mGroupId, 1, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GroupContent>() {
                    @Override
                    public void call(GroupContent groupContent) {
                        isLoadMoreError = false;
                        if (mGroupAdapter != null) {
                            mGroupAdapter.removeFooter(mFooterMeow);
                        }

                        onReceiveContentResponse(groupContent, true);

                        // canLoadMore is false here once the response was null, empty or the last
                        // page, so the footer switches to the end text.
                        if (mGroupAdapter != null && mScrollListener != null && !mScrollListener.canLoadMore) {
                            mFooterMeow.text = "已显示全部内容";
                            mGroupAdapter.addFooter(mFooterMeow);
                        }
                        isLoading = false;
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // errorFooter puts the footer in its error state; paging stays blocked
                        // until onReLoadMore retries with this footer's id.
                        isLoadMoreError = true;
                        if (mGroupAdapter != null) {
                            mGroupAdapter.errorFooter(mFooterMeow);
                        }
                        isLoading = false;
                    }
                }));

    }

    /**
     * Fills the header from a group and recomputes isMaster, isJoined and isAllowPush from it; it
     * runs from onCreate with the intent's group and again from refreshHeaderView, so every step
     * in it has to tolerate running twice.
     */
    private void configHeaderView(final Group group) {
        if (group == null) return;

        isMaster = group.isGroupAdmin(appUserContext.user());
        isJoined = group.isJoined();
        isAllowPush = group.isAllowGroupPush();

        // Runs here with the group's own flags; refreshHeaderView calls it again after the
        // response's join and push fields override them.
        inflateBtnPublished();

        // Images load only into a view that has no drawable yet, so the second pass after the
        // first page does not reload images already shown.
        if (group.thumb != null && mGroupBg.getDrawable() == null) {
            group.thumb.displayImageBySize(mGroupBg, bgWidth, bgHeight);
        }

        if (!TextUtils.isEmpty(group.name)) {
            mGroupName.setText(group.name);
            mSettingBarTitle.setText(group.name);
        }

        if (!TextUtils.isEmpty(group.description)) {
            mGroupDesc.setText(group.description);
        }

        // The playlist entry shows only for groups with a playlist, and its click opens that
        // group's playlist by id.
        if (group.has_playlist) {
            mPlaylistView.setVisibility(View.VISIBLE);
            mPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlaylistActivity.launchGroupPlaylist(GroupContentActivity.this, String.valueOf(group.id));
                }
            });
        } else {
            mPlaylistView.setVisibility(View.GONE);
        }

        // The unread dot shows when the group reports updated discussions; opening the discussion
        // list clears it in onClick.
        mUnReadDot.setVisibility(group.updated_discuss_content_num > 0 ? View.VISIBLE : View.GONE);

        // A GIF is animated only when the network is not mobile; otherwise, or for a still image,
        // the plain loader is used. A thumbnail with a raw url is used ahead of logo_url.
        if (!TextUtils.isEmpty(group.logo_url) && mGroupAvatar.getDrawable() == null) {
            int logoSize = ViewUtil.dpToPx(60);
            boolean isMobileNetwork = NetUtil.isMobile(this);

            if (group.logo_url_thumb != null && !TextUtils.isEmpty(group.logo_url_thumb.raw)) {
                ImageSubject thumb = group.logo_url_thumb;
                if (ImageUtils.isGif(thumb) && !isMobileNetwork) {
                    GifImageViewLoader.sharedLoader(this)
                            .loadGifImageToView(mGroupAvatar, thumb.raw, ImageUtils.gifURLBySize(thumb.raw, logoSize, logoSize));
                } else {
                    ImageLoaderHelper.loadNormalImage(thumb.raw, mGroupAvatar);
                }
            } else if (!TextUtils.isEmpty(group.logo_url)) {
                if (ImageUtils.isGifByUrl(group.logo_url) && !isMobileNetwork) {
                    GifImageViewLoader.sharedLoader(this)
                            .loadGifImageToView(mGroupAvatar, group.logo_url, ImageUtils.gifURLBySize(group.logo_url, logoSize, logoSize));
                } else {
                    ImageLoaderHelper.loadNormalImage(group.logo_url, mGroupAvatar);
                }
            }
        }

        // The counts use a fixed locale so that %d formatting does not follow the device's locale.
        mGroupMember.setText(String.format(Locale.CHINA, "%d 人关注", group.member_num));
        mDiscussInfo.setText(String.format(Locale.CHINA, " %d 讨论", group.discuss_content_num));

        mMaster = group.master_info;
        if (mMaster != null) {
            if (!TextUtils.isEmpty(mMaster.avatar_url) && mMasterAvatar.getDrawable() == null) {
                ImageLoaderHelper.loadAvatarImage(mMaster.avatar_url, mMasterAvatar);
            }
            if (!TextUtils.isEmpty(mMaster.name)) {
                mMasterName.setText(mMaster.name);
            }
            mMasterInfo.setText(mMaster.getUserInfo());
        }
        // setOnClickListener replaces any earlier listener, so the second pass through this method
        // does not stack handlers.
        mGroupMember.setOnClickListener(this);
        mGroupCampaign.setOnClickListener(this);
        mGroupMaster.setOnClickListener(this);
        mDiscussInfo.setOnClickListener(this);
        mJoinGroup.setOnClickListener(this);

        mPushSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean isOn) {
                reportGroupPush(isOn);
            }
        });

        mPublishFrame.setOnClickListener(this);
    }

    /**
     * Swaps in the server's group, reruns header setup, then overrides isJoined and isAllowPush
     * with the response's own fields and lays out the controls again.
     */
    private void refreshHeaderView() {
        if (mGroupContent == null) return;

        // Refresh data
        mGroup = mGroupContent.group;
        configHeaderView(mGroup);

        mPublishFrame.configureGroupPublishBar(mGroup);

        // has_joined is an int flag, and only 1 counts as joined.
        isJoined = mGroupContent.has_joined == 1;
        isAllowPush = mGroupContent.isAllowPush();

        inflateBtnPublished();
    }

    /**
     * Sends the new push setting; on success the status text shows or hides, and on failure the
     * switch is set back to the opposite of the requested state.
     */
    private void reportGroupPush(final boolean isOpen) {
        if (isPosting) return;

        isPosting = true;
        JoinGroupUtil.openPush(mGroupId, isOpen, new JoinGroupUtil.OpenPushListener() {
            @Override
            public void onSuccess() {
                if (isOpen) {
                    mPushStatus.startAnimation(AnimationUtils.loadAnimation(GroupContentActivity.this,
                            R.anim.fade_in));
                    mPushStatus.setVisibility(View.VISIBLE);
                } else {
                    mPushStatus.setVisibility(View.INVISIBLE);
                }

                isPosting = false;
            }

            @Override
            public void onFailure() {
                if (isOpen) {
                    mPushSwitch.setToggleOff();
                } else {
                    mPushSwitch.setToggleOn();
                }

                isPosting = false;
            }
        });
    }

    /**
     * A joined user sees the push switch in place of the follow button, set from isAllowPush; the
     * status text fades in only when push is on.
     */
    private void showPushControlView() {
        mJoinGroup.setVisibility(View.GONE);
        mPushControl.setVisibility(View.VISIBLE);
        if (isAllowPush) {
            mPushStatus.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            mPushStatus.setVisibility(View.VISIBLE);
            mPushSwitch.setToggleOn();
        } else {
            mPushStatus.setVisibility(View.INVISIBLE);
            mPushSwitch.setToggleOff();
        }
    }

    /**
     * Visitor state: the follow button is back and the push switch is hidden.
     */
    private void hidePushControlView() {
        mJoinGroup.setVisibility(View.VISIBLE);
        mPushControl.setVisibility(View.GONE);
    }

    /**
     * Builds the settings popup on first use and rebuilds it when the role changes: a master gets
     * an 81 dp popup with the edit and guide entries, and anyone else a 40 dp popup with one
     * follow or unfollow entry.
     */
    private void initPopupWindow() {
        if (mGroup == null) return;

        if (isMaster) {
            // The master popup is built once; a cached visitor popup (mEditGroupInfo null) is also
            // replaced here.
            if (mEditGroupInfo == null) {
                View v = this.getLayoutInflater().inflate(R.layout.popupwindow_layout_white, null, false);
                mPopupWindow = new PopupWindow(v, ViewUtil.dpToPx(100), ViewUtil.dpToPx(81), false);
                mEditGroupInfo = (TextView) v.findViewById(R.id.first_text);
                mEditGroupInfo.setText("编辑站信息");
                mEditGroupInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        editGroup();
                    }
                });
                mPopupText = (TextView) v.findViewById(R.id.second_text);
                mPopupText.setText("站长指南");
                mPopupText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        ExternalWebActivity.launchExternalWebActivity(GroupContentActivity.this,
                                "http://app.example/help/group_master_guide");
                    }
                });
            }
        } else {
            // Rebuilt when no popup exists or the cached one is the master layout; clearing
            // mEditGroupInfo marks the cache as the visitor layout.
            if (mPopupWindow == null || mEditGroupInfo != null) {
                View v = this.getLayoutInflater().inflate(R.layout.popupwindow_layout_white, null, false);
                mPopupWindow = new PopupWindow(v, ViewUtil.dpToPx(100), ViewUtil.dpToPx(40), false);
                mEditGroupInfo = null;
                mPopupText = (TextView) v.findViewById(R.id.first_text);
                mPopupText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        // isJoined is read at tap time, not at build time, so the entry acts on
                        // the current state.
                        if (isJoined) {
                            quitGroup();
                        } else {
                            joinGroup();
                        }

                    }
                });

            }

            // The label is set on every open because isJoined may have changed since the popup was
            // built.
            String text = isJoined ? "取消关注" : "关注该站";
            mPopupText.setText(text);
        }

        mPopupWindow.showAsDropDown(mBtnSetting);
    }

    /**
     * Both follow buttons are made unclickable while the request runs to stop repeat taps, and
     * they are made clickable again on either outcome.
     */
    private void joinGroup() {
        mJoinGroup.setClickable(false);
        mBtnJoinGroup.setClickable(false);

        JoinGroupUtil.joinGroup(this, mGroup, new JoinGroupUtil.JoinGroupListener() {
            @Override
            public void onSuccess(int openPushType) {
                mBtnJoinGroup.setClickable(true);
                mJoinGroup.setClickable(true);
                // On success the page switches to joined mode before the push choice is handled.
                isJoined = true;
                inflateBtnPublished();
                showPushDialog(openPushType);
            }

            @Override
            public void onFailure() {
                mBtnJoinGroup.setClickable(true);
                mJoinGroup.setClickable(true);
                GroupContentActivity.this.showTips("关注失败，请检查网络是否正常");
            }
        });
    }

    /**
     * ALWAYS_ASK_PUSH opens the dialog that asks, AUTO_OPEN_PUSH turns on the switch and status
     * text at once, and any other value does nothing here.
     */
    private void showPushDialog(int openPushType) {
        if (mGroup == null) return;

        if (openPushType == Constants.ALWAYS_ASK_PUSH) {
            JoinGroupUtil.showOpenPushDialog(this, mGroup);
        } else if (openPushType == Constants.AUTO_OPEN_PUSH) {
            mPushSwitch.setToggleOn();
            mPushStatus.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            mPushStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Syncs the follow, push and manage controls with isJoined and isMaster; for a visitor the
     * floating button comes back only when the list is scrolled past position 1, the same rule as
     * in the scroll listener.
     */
    private void inflateBtnPublished() {
        if (isJoined) {
            mBtnJoinGroup.setVisibility(View.GONE);
            showPushControlView();
            if (isMaster) {
                mManageGroup.setVisibility(View.VISIBLE);
            } else {
                mManageGroup.setVisibility(View.GONE);
            }
        } else {
            if (mLayoutManager.findFirstVisibleItemPosition() > 1) {
                mBtnJoinGroup.setVisibility(View.VISIBLE);
            }
            hidePushControlView();
        }
    }

    /**
     * Opens the publish bar for content posts; isPublishBarShown lets back and the manage button
     * close it.
     */
    private void showPublishFrame() {
        mPublishFrame.setVisibility(View.VISIBLE);
        mPublishFrame.showGroupPublishBar(Meow.MEOW_KIND_CONTENT);
        isPublishBarShown = true;
    }

    // Dismiss publish group frame
    private void dismissPublishFrame() {
        mPublishFrame.dismissPublishBar();
        mPublishFrame.setVisibility(View.GONE);
        isPublishBarShown = false;
    }

    /**
     * Only a success code changes state; a failed result code or an error leaves the page in
     * joined mode, and an error is only logged.
     */
    private void quitGroup() {
        ApiClient.init().quitGroup(mGroupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultCode>() {
                    @Override
                    public void call(ResultCode resultCode) {
                        if (resultCode.isSuccess()) {
                            isJoined = false;
                            isAllowPush = false;
                            inflateBtnPublished();
                            mPushSwitch.setToggleOff();
                            mPushStatus.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("group_content", "quitGroup: failure");
                    }
                }));
    }

    private void editGroup() {
        if (mGroup != null) {
            UpdateGroupActivity.launchCreateGroupActivity(this, mGroup);
        }
    }

    /**
     * Retry from the footer: it acts only on this page's footer id and only when nothing is
     * loading. The footer is removed first because loadMore adds it again.
     */
    @Subscribe
    public void onReLoadMore(ReloadMeowDataEvent event) {
        if (isLoading) return;

        if (mFooterMeow != null && mFooterMeow.id == event.id) {
            if (mGroupAdapter != null) {
                mGroupAdapter.removeFooter(mFooterMeow);
            }
            loadMore();
        }
    }

    @Subscribe
    public void onEvent(PostMeowEvent event) {
        // Ignores posts for other groups and any kind other than content.
        if (event.event_id == mGroupId && event.kind == Meow.MEOW_KIND_CONTENT) {
            switch (event.event_key) {
                // The new post goes right under the pin when there is one, and otherwise to the
                // top, where it also hides the empty view.
                case "group": // New meow posted
                    if (isPublishBarShown) {
                        dismissPublishFrame();
                    }
                    if (hasTopMeow) {
                        mGroupAdapter.addData(1, event.meow);
                    } else {
                        mGroupAdapter.addData(0, event.meow);
                        mNoContentView.setVisibility(View.GONE);
                    }
                    break;
                case "set": // Pin as top meow
                    // Pinning removes the old pinned row, then moves the post to index 0 by
                    // deleting it from its old place first and scrolls up to show it.
                    if (hasTopMeow) {
                        mGroupAdapter.deleteTopMeow();
                    } else {
                        hasTopMeow = true;
                    }
                    mGroupAdapter.deleteMeow(event.meow);
                    mGroupAdapter.addData(0, event.meow);
                    mGroupRecyclerView.scrollToPosition(0);
                    break;
                // hasTopMeow is cleared after unpinning.
                case "cancel": // Unpin top meow
                    if (hasTopMeow) {
                        mGroupAdapter.deleteTopMeow();
                        hasTopMeow = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(OpenPushEvent event) {
        // Push was turned on elsewhere for this group; only the switch and status text change
        // here.
        if (event != null && mGroupId == event.group_id) {
            mPushSwitch.setToggleOn();
            mPushStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the avatar from the edited logo url, animating a GIF only when the network is not
     * mobile.
     */
    @Subscribe
    public void onUpdateGroupLogo(UpdateGroupLogoEvent event) {
        if (event != null && !TextUtils.isEmpty(event.logo_url)) {
            int logoSize = ViewUtil.dpToPx(60);
            boolean isMobileNetwork = NetUtil.isMobile(this);

            if (ImageUtils.isGifByUrl(event.logo_url) && !isMobileNetwork) {
                GifImageViewLoader.sharedLoader(GroupContentActivity.this)
                        .loadGifImageToView(mGroupAvatar, String.valueOf(mGroup.id),
                                ImageUtils.gifURLBySize(event.logo_url, logoSize, logoSize));
            } else {
                ImageLoaderHelper.loadNormalImage(event.logo_url, mGroupAvatar);
            }
        }
    }

    // Other activity report join group event
    @Subscribe
    public void onEvent(JoinGroupEvent event) {
        // Only the join flag changes; isAllowPush keeps its old value, so the push switch shows
        // that value.
        if (event.group_id == mGroupId) {
            isJoined = true;
            inflateBtnPublished();
        }
    }

    // Delete meow data from meows list
    @Subscribe
    public void onEvent(DeleteMeowEvent event) {
        // Removes a deleted post from this group's list; deletions from other groups or keys are
        // ignored.
        if (event.event_key.equals("group") && event.event_id == mGroupId) {
            mGroupAdapter.deleteMeow(event.meow);
        }
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent event) {
        // A login or logout reloads the first page, so the join and master state match the new
        // user. The page is listed in a fresh adapter and paging starts over, as in GroupCpActivity.
        mGroupAdapter = new GroupMeowAdapter(this);
        mGroupRecyclerView.setAdapter(mGroupAdapter);
        // The error flag is cleared too, since a failed load-more under the previous user would
        // otherwise keep onLoadMore blocked.
        isLoadMoreError = false;
        mScrollListener.resetOnRefresh();
        fetchGroupContentData();
    }

    /**
     * Handles a QR scan made for this group: a non-empty token closes the publish bar and is sent
     * for login; a success result or a request error both open the confirm screen, with
     * resultCode.r or 1 as the last argument.
     */
    @Subscribe
    public void onEvent(ScanBarcodeActivity.MyBarcodeResultEvent event) {
        if (event.group_id != mGroupId) return;

        final String token = event.token;
        if (!TextUtils.isEmpty(token)) {
            dismissPublishFrame();
            ApiClient.init().qrCodeLogin(new QrCode(mGroupId, token))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResultCode>() {
                        @Override
                        public void call(ResultCode resultCode) {
                            if (resultCode.isSuccess()) {
                                GroupLoginConfirmActivity.launchGroupLoginConfirmActivity(GroupContentActivity.this, token, mGroupId, resultCode.r);
                            } else {
                                showTips("扫描错误，请反馈给我们予以解决。");
                            }
                        }
                    }, new ErrorHandlerProxy(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            GroupLoginConfirmActivity.launchGroupLoginConfirmActivity(GroupContentActivity.this, token, mGroupId, 1);
                        }
                    }));

        } else {
            showTips("二维码扫描错误，请重试！");
        }
    }

    @Subscribe
    public void onEvent(ShowMusicDotEvent event) {
        // The music dot follows the event's show flag, and a null event is ignored.
        if (event == null) return;

        if (event.show) {
            showDragMusicDot();
        } else {
            hideDragMusicDot();
        }
    }

    /**
     * One handler for every clickable view, chosen by id; both follow buttons lead to joinGroup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_member: // 跳转到站内成员页面
                if (mGroup != null) {
                    GroupMemberActivity.launchGroupMemberActivity(this, mGroup);
                }
                break;
            case R.id.group_campaign:
                if (mGroup != null) {
                    GroupCampaignActivity.launchGroupCampaignActivity(this, mGroup);
                }
                break;
            case R.id.join_group:
            case R.id.btn_join_group:
                joinGroup();
                break;
            case R.id.group_master: // 跳转到user_line页面
                MONORouter.startUserLineActivity(this, mMaster);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.more_setting:
                // The settings button toggles the popup, so a second tap closes it.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    initPopupWindow();
                }
                break;
            case R.id.text_discuss_info:
                // Clearing the count keeps the dot hidden if the header is rebuilt from this same
                // group object.
                mGroup.updated_discuss_content_num = 0;
                mUnReadDot.setVisibility(View.GONE);
                MeowListActivity.launchMeowListActivity(this, mGroupId, mGroup.name);
                break;
            case R.id.btn_share:
                if (mGroup != null) {
                    ShareActivity.launchGroup(this, mGroup);
                }
                break;
            // A tap on the publish frame itself closes the bar.
            case R.id.publish_frame: // Dismiss group publish bar
                dismissPublishFrame();
                break;
            case R.id.manage_group:
                // The manage button toggles the publish bar, and it opens only after content and a
                // group are present.
                if (isPublishBarShown) {
                    dismissPublishFrame();
                } else {
                    if (mGroupContent != null && mGroup != null) {
                        showPublishFrame();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The music dot is refreshed each time the page comes back to the front.
        super.onResume();
        updateDragMusicDot();
        EventLogging.onResume(this, "GroupPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "GroupPage");
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity is destroyed, since a showing PopupWindow
        // keeps a window tied to this activity.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open publish bar; a page started with back_to_main goes to the
        // app's default screen and finishes, and any other page uses normal back.
        if (isPublishBarShown) {
            dismissPublishFrame();
        } else if (isBackToMain) {
            MONORouter.backToAppDefaultActivity(this);
            BaseActivity.popOutActivity(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
