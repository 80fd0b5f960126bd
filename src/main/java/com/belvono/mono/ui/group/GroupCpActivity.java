/*
 * Shows one group's page: a header with the group's picture, name, counts, membership and push
 * controls, and below it a paged list of the group's posts fetched from the API. onCreate reads
 * the group from the intent, fills the header from it at once and requests the first page. Each
 * page response goes through onReceiveGroupResponse, which refreshes the header on the first page,
 * inserts pinned and recommendation rows, and stores the cursor that loadMore sends for the next
 * page. The scroll listener fades the top bar, slides the floating join button in and out and
 * triggers loadMore, while isLoading and isLoadMoreError keep requests one at a time. EventBus
 * events from other screens keep the list, membership and push state in step, so the activity
 * registers in onCreate and unregisters in onDestroy.
 */
package com.belvono.mono.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.Constants;
import com.belvono.mono.app.util.DownloadApkTask;
import com.belvono.mono.model.Cert;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupContent;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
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
import com.belvono.mono.ui.group.fragment.GroupInfoDialogFragment;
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
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupCpActivity extends BaseMusicDotActivity implements View.OnClickListener {
    /**
     * True while a first-page or next-page request is in flight; onLoadMore and onReLoadMore check
     * it so two requests never overlap.
     */
    private boolean isLoading;
    /**
     * Set when a next-page request fails and cleared on the next success or on a user change.
     * While set, scrolling no longer calls loadMore; only a ReloadMeowDataEvent for the footer row
     * starts a retry.
     */
    private boolean isLoadMoreError;
    private boolean isMaster;
    private boolean isJoined;
    /**
     * Whether push is on for this group; showPushControlView reads it to set the switch and the
     * status label.
     */
    private boolean isAllowPush;
    /**
     * Guards reportGroupPush so a second toggle is ignored until the first push request calls
     * back.
     */
    private boolean isPosting;
    private boolean isPublishBarShown;
    /**
     * Read from the back_to_main extra; when true, leaving the page goes to the app's default
     * activity instead of the previous one.
     */
    private boolean isBackToMain;
    /**
     * Whether the adapter's first row is a pinned post. New posts go below it, and the set and
     * cancel cases of PostMeowEvent keep it current.
     */
    private boolean hasTopMeow;

    private RecyclerEndlessScrollListener mScrollListener;
    private PopupWindow mPopupWindow;
    private TextView mPopupText;
    /**
     * Non-null once the admin popup (two items) has been built. initPopupWindow uses it to tell
     * which popup layout mPopupWindow currently holds.
     */
    private TextView mEditGroupInfo;
    /**
     * Paging cursor from the last response; null asks for the first page and the stored value asks
     * for the page after it.
     */
    private String mStart;
    private int mGroupId;
    /**
     * Index of the post to scroll to after the first page loads; -1 means no scroll.
     */
    private int scrollPosition = -1;
    private Group mGroup;
    private GroupContent mGroupContent;
    private AppUserContext appUserContext;
    private LinearLayoutManager mLayoutManager;
    private GroupMeowAdapter mGroupAdapter;
    /**
     * Post passed in by scrollGroupCpActivity; the first page is searched for it to set
     * scrollPosition.
     */
    private Meow mGroupMeow;
    /**
     * A single footer row reused for the loading, error and all-shown states. It is created on the
     * first loadMore and its id ties retry events to this list.
     */
    private Meow mFooterMeow;

    @BindView(R.id.group_cp_recycler_view)
    VideoScrollRecyclerView mGroupCpRecyclerView;
    @BindView(R.id.group_cp_header)
    RecyclerViewHeader mGroupCpHeader;
    @BindView(R.id.group_name)
    TextView mGroupName;
    @BindView(R.id.group_desc)
    TextView mGroupDesc;
    @BindView(R.id.bg_image)
    ImageView mGroupBg;
    @BindView(R.id.group_gif_avatar)
    GifImageView mGroupLogo;
    @BindView(R.id.back_button)
    ImageView mBtnBack;
    @BindView(R.id.bar_bg)
    ImageView mSettingBarBg;
    @BindView(R.id.bar_title)
    TextView mSettingBarTitle;
    @BindView(R.id.more_setting)
    ImageView mBtnSetting;
    @BindView(R.id.group_info)
    ImageView mGroupInfo;
    @BindView(R.id.group_campaign)
    ImageView mGroupCampaign;
    @BindView(R.id.btn_share)
    ImageView mBtnShare;
    @BindView(R.id.join_group)
    ImageView mJoinGroup;
    @BindView(R.id.push_control)
    RelativeLayout mPushControl;
    @BindView(R.id.push_status)
    TextView mPushStatus;
    @BindView(R.id.push_switch)
    ToggleButton mPushSwitch;
    @BindView(R.id.btn_join_group)
    RelativeLayout mBtnJoinGroup;
    @BindView(R.id.has_joined_group)
    TextView mHasJoinedGroup;
    @BindView(R.id.manage_group)
    LinearLayout mManageGroup;
    @BindView(R.id.publish_frame)
    PublishBarView mPublishFrame;
    @BindView(R.id.empty_content)
    TextView mNoContentView;
    @BindView(R.id.group_joined_number)
    TextView mGroupJoinedNum;
    @BindView(R.id.text_discuss_info)
    TextView mDiscussButton;
    @BindView(R.id.discuss_info_unread_dot)
    TextView mUnReadDot;
    @BindView(R.id.playlist_view)
    FrameLayout mPlaylistView;
    @BindView(R.id.mPlayingSign)
    ImageView mPlayingSign;
    @BindView(R.id.btn_group_link)
    RelativeLayout mGroupLink;
    @BindView(R.id.group_link_img)
    ImageView mGroupLinkImg;
    @BindView(R.id.group_link_text)
    TextView mGroupLinkText;
    @BindView(R.id.group_member)
    LinearLayout mGroupMember;
    @BindView(R.id.head_layout)
    View mHeadLayout;

    /**
     * Opens the page for a group. pushInActivity runs only when ctx is an Activity, so a plain
     * Context still starts the page, just without that step.
     */
    public static void launchGroupCpActivity(Context ctx, Group group) {
        Intent intent = new Intent(ctx, GroupCpActivity.class);
        intent.putExtra("group", group);
        ctx.startActivity(intent);

        if (ctx instanceof Activity) {
            pushInActivity((Activity) ctx);
        }
    }

    /**
     * Like launchGroupCpActivity but also passes a post, which the page scrolls to once the first
     * page of posts contains it.
     */
    public static void scrollGroupCpActivity(Context ctx, Group group, Meow meow) {
        Intent intent = new Intent(ctx, GroupCpActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("group_meow", meow);
        ctx.startActivity(intent);

        if (ctx instanceof Activity) {
            pushInActivity((Activity) ctx);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the page, and back_to_main makes
     * onBackPressed route to the default activity afterwards. The view is logged with the source
     * "other".
     */
    public static void launchGroupCpActivityBTM(Context ctx, Group group) {
        Intent intent = new Intent(ctx, GroupCpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("group", group);
        intent.putExtra("back_to_main", true);
        ctx.startActivity(intent);

        EventLogging.onEvent(ctx, "group_view", "other");
    }

    /**
     * Setup order matters: views are bound and the layout manager exists before configHeaderView,
     * because inflateBtnPublished asks the layout manager for the first visible position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_cp);

        ButterKnife.bind(this);
        addMusicDotView(R.id.root_frame);

        // With no group extra mGroupId stays 0, and that value is still reported and used for
        // every request.
        if (getIntent() != null) {
            mGroup = (Group) getIntent().getSerializableExtra("group");
            isBackToMain = getIntent().getBooleanExtra("back_to_main", false);
            mGroupMeow = (Meow) getIntent().getSerializableExtra("group_meow");

            if (mGroup != null) mGroupId = mGroup.id;

            PackageReadProgress.reportViewContentEvent(String.valueOf(mGroupId), "group");
        }

        // Registered before the first request so no event sent while the page loads is lost;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        appUserContext = AppUserContext.sharedContext();

        mGroupAdapter = new GroupMeowAdapter(this);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mGroupCpRecyclerView.setLayoutManager(mLayoutManager);
        // Recycling children on detach together with sharing this list's view pool through
        // mSharedRecyclerViewPool lets row views be reused rather than inflated again.
        mLayoutManager.setRecycleChildrenOnDetach(true);

        mSharedRecyclerViewPool = mGroupCpRecyclerView.getRecycledViewPool();

        mGroupCpHeader.attachTo(mGroupCpRecyclerView);

        // Set item spacing to 15dp
        int dividerHeight = ViewUtil.dpToPx(15);
        // Adds 15dp below every row, the last one included; no space goes above the first row.
        mGroupCpRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = dividerHeight;
            }
        });

        ViewUtil.showTransparentStatusbarColor(GroupCpActivity.this, R.color.default_black_color_80);
        // On KitKat and later the status bar is transparent, so the 45dp top bar is pushed down by
        // the status bar height to sit below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45));
            params.topMargin = getStatusBarHeight();
            mHeadLayout.setLayoutParams(params);
        }

        mGroupMember.setOnClickListener(this);

        // Scroll handling does three jobs on each scroll event: it closes the popup, fades the top
        // bar with the header's position, and shows or hides the floating join button.
        mScrollListener = new RecyclerEndlessScrollListener(mLayoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dismiss the popup while scrolling
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

                // decide navigation bar background's alpha
                if (mLayoutManager != null && mLayoutManager.getItemCount() > 0) {
                    // Fading applies only while the header row is still the first visible row;
                    // once it is scrolled past, both the bar and its title become fully opaque.
                    if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                        View firstView = mLayoutManager.getChildAt(0);
                        if (firstView != null) {
                            // The first row's top edge drives both fades, measured against the
                            // full header height and half of it.
                            float scrollY = firstView.getTop();
                            int height = mGroupCpHeader.getMeasuredHeight() / 2;
                            int totalHeight = mGroupCpHeader.getMeasuredHeight();

                            // With a 600px header, half is 300. A top of 450 gives a background
                            // alpha of (600 - 450) / 300 = 0.5, and a top of 600 or more gives 0.
                            // At exactly 300 neither branch runs and the alpha stays as it was.
                            if (scrollY < totalHeight && scrollY > height) {
                                float alpha = ((float) totalHeight - scrollY) / (float) height;
                                mSettingBarBg.setAlpha(alpha);
                            } else if (scrollY >= totalHeight) {
                                mSettingBarBg.setAlpha(0f);
                            }

                            // Same header: a top of 150 gives a title alpha of (300 - 150) / 300 =
                            // 0.5, and a top above 300 gives 0. A top of 0 or below leaves the
                            // title alpha unchanged.
                            if (scrollY < height && scrollY > 0) {
                                float alpha = ((float) height - scrollY) / (float) height;
                                mSettingBarTitle.setAlpha(alpha);
                            } else if (scrollY > height) {
                                mSettingBarTitle.setAlpha(0f);
                            }
                        }
                    } else {
                        mSettingBarBg.setAlpha(1f);
                        mSettingBarTitle.setAlpha(1f);
                    }
                }

                // For non-members the join button slides in once the first visible row is past
                // position 1 and slides out at position 1 or above. The visibility checks stop the
                // animation from restarting on every scroll event.
                if ((!isJoined) && (mLayoutManager.findFirstVisibleItemPosition() > 1) && (mBtnJoinGroup.getVisibility() == View.GONE)) {
                    Animation mShowAction = AnimationUtils.loadAnimation(GroupCpActivity.this, R.anim.slide_in_bottom_second);
                    mBtnJoinGroup.startAnimation(mShowAction);
                    mBtnJoinGroup.setVisibility(View.VISIBLE);
                }
                if ((!isJoined) && (mLayoutManager.findFirstVisibleItemPosition() <= 1) && (mBtnJoinGroup.getVisibility() == View.VISIBLE)) {
                    Animation mShowAction = AnimationUtils.loadAnimation(GroupCpActivity.this, R.anim.slide_out_bottom);
                    mBtnJoinGroup.startAnimation(mShowAction);
                    mBtnJoinGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadMore(int page) {
                // Triggered only when new data needs to be appended to the list
                if (!isLoading && canLoadMore && !isLoadMoreError) {
                    loadMore();
                }
            }
        };
        mScrollListener.setIfNeedReportRead(true);
        mGroupCpRecyclerView.addOnScrollListener(mScrollListener);

        mBtnBack.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mManageGroup.setOnClickListener(this);
        mBtnJoinGroup.setOnClickListener(this);

        // The header is filled from the intent's group first so it shows before the network
        // answers; the first response fills it again from the server's group.
        configHeaderView(mGroup);
        mGroupCpRecyclerView.setAdapter(mGroupAdapter);

        // Page one is fetched after the adapter is attached, since the response adds rows to it
        // straight away.
        fetchGroupContentData();
    }

    /**
     * Requests the first page (start null) on an IO thread and handles it on the main thread. The
     * error handler only clears isLoading, so a failed first load stays empty until a user change
     * fetches again.
     */
    private void fetchGroupContentData() {
        isLoading = true;
        ApiClient.init().groupContentData(mGroupId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((g) -> {
                    onReceiveGroupResponse(g, false);
                    scrollToMeow();
                    isLoading = false;
                }, new ErrorHandlerProxy((Throwable t) -> {
                    isLoading = false;
                }));
    }

    /**
     * Handles both first and next pages: isLoadMore false means page one, which refreshes the
     * header and may add the recommendation row and the empty view. mGroupContent is replaced by
     * each response, so after paging it holds the latest page, not the first.
     */
    private void onReceiveGroupResponse(GroupContent g, boolean isLoadMore) {
        mGroupContent = g;
        // A null response changes nothing, including canLoadMore, so paging may be tried again on
        // the next scroll.
        if (mGroupContent == null) return;

        // The header and membership state are rebuilt only from the first page; later pages only
        // add rows.
        if (!isLoadMore) refreshHeaderView();

        // The cursor from this page is what the next loadMore sends.
        mStart = mGroupContent.start;

        if (null != mGroupContent.meow_list) {
            // A pinned post in the response is flagged and put at index 0 of this page's list,
            // ahead of the normal posts.
            if (null != mGroupContent.top_meow) {
                hasTopMeow = true;
                mGroupContent.top_meow.isTopMeow = true;
                mGroupContent.meow_list.add(0, mGroupContent.top_meow);
            }

            // Insert fake recommend meow
            if (!isLoadMore && mGroupContent.recommendate_groups != null && mGroupContent.recommendate_groups.size() > 0) {
                // The recommendation row is a placeholder post built from the fixed kind used
                // here, with the groups handed to the adapter separately. It goes after the first
                // row when there is one, else first: [T, A, B] becomes [T, R, A, B] and [] becomes
                // [R].
                Meow recommend = new Meow("fake_recommend");
                mGroupAdapter.setRecommendGroup("content", mGroupContent.recommendate_groups);
                mGroupContent.meow_list.add(mGroupContent.meow_list.size() > 0 ? 1 : 0, recommend);
            }

            // Because the recommendation row counts as a row, a first page with no posts but with
            // recommendations still fills the list and the empty view stays hidden.
            if (mGroupContent.meow_list.size() > 0) {
                mGroupAdapter.addGroupMeowList(mGroupContent.meow_list);
            } else if (!isLoadMore) {
                mNoContentView.setVisibility(View.VISIBLE);
            }

            // indexOf is taken after the pinned and recommendation rows were inserted, so it
            // counts them. It returns -1 when the post is not on page one, and scrollToMeow then
            // does nothing.
            if (!isLoadMore && mGroupMeow != null && mGroupContent.meow_list.size() > 0) {
                // find the meow position
                scrollPosition = mGroupContent.meow_list.indexOf(mGroupMeow);
            }
        }

        // Paging stops on a missing or empty list or on the last page. Once false, only a user
        // change sets canLoadMore back to true.
        if (null == mGroupContent.meow_list || mGroupContent.meow_list.isEmpty() || mGroupContent.isLastPage()) {
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * Waits 500 ms on the main thread after the rows are added, then smooth scrolls to the stored
     * position; nothing happens for -1.
     */
    private void scrollToMeow() {
        if(scrollPosition >= 0) {
            // scroll after a short delay
            Handler handler = new Handler();
            // The Handler is created on the main thread here, since this runs in the main-thread
            // subscriber, so the scroll runs on the main thread too.
            handler.postDelayed(() -> mGroupCpRecyclerView.smoothScrollToPosition(scrollPosition), 500);
        }
    }

    /**
     * Runs twice in a normal load, once with the intent's group and once with the server's group.
     * The image loads check for an existing drawable so the second call does not load them again,
     * while text, counts and click listeners are set again each time.
     */
    private void configHeaderView(Group g) {
        if (null == g) return;
        // Admin and joined state are first taken from the group itself; refreshHeaderView then
        // replaces isJoined and isAllowPush with the values from the page response.
        isMaster = g.isGroupAdmin(appUserContext.user());
        isJoined = g.isJoined();
        isAllowPush = g.isAllowGroupPush();

        // Depends on mLayoutManager, which onCreate creates before the first call.
        inflateBtnPublished();

        //Header view
        if (g.thumb != null) {
            // background: scale to width
            if (mGroupBg.getDrawable() == null) {
                // The background is requested at the full screen width by a fixed 270dp height.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = ViewUtil.dpToPx(270);
                g.thumb.displayImageBySize(mGroupBg, width, height);
            }
        }
        if (!TextUtils.isEmpty(g.name)) {
            mGroupName.setText(g.name);
            mSettingBarTitle.setText(g.name);
        }
        if (!TextUtils.isEmpty(g.description)) {
            mGroupDesc.setText(g.description);
        }

        // The playlist entry shows only for groups that have one, and opens it by the group id as
        // text.
        if (g.has_playlist) {
            mPlaylistView.setVisibility(View.VISIBLE);
            mPlaylistView.setOnClickListener((View v) -> {
                PlaylistActivity.launchGroupPlaylist(this, String.valueOf(g.id));
            });
        } else {
            mPlaylistView.setVisibility(View.GONE);
        }
        // The unread dot depends on the updated discussion count; opening the discussion list sets
        // that count to 0 and hides the dot.
        mUnReadDot.setVisibility(g.updated_discuss_content_num > 0 ? View.VISIBLE : View.GONE);

        // logo
        if (!TextUtils.isEmpty(g.logo_url) && mGroupLogo.getDrawable() == null) {
            // The logo is requested at 60dp square.
            int size = ViewUtil.dpToPx(60);
            boolean isNetworkConnected = NetUtil.isMobile(this);
            // The GIF loader runs only for a GIF URL while NetUtil.isMobile returns false, loading
            // a size-specific GIF URL keyed by the group id; in every other case the plain image
            // loader shows the original URL.
            if (ImageUtils.isGifByUrl(g.logo_url) && !isNetworkConnected) {
                GifImageViewLoader.sharedLoader(GroupCpActivity.this)
                        .loadGifImageToView(mGroupLogo, String.valueOf(g.id), ImageUtils.gifURLBySize(g.logo_url, size, size));
            } else {
                ImageLoaderHelper.loadNormalImage(g.logo_url, mGroupLogo);
            }
        }
        // joined number
        mGroupJoinedNum.setText(String.valueOf(g.member_num));
        // discuss number
        mDiscussButton.setText(String.format(Locale.CHINA, "%d 讨论", g.discuss_content_num));

        // Click listeners are set here, not in onCreate, so they are also set again when the
        // server's group arrives.
        mJoinGroup.setOnClickListener(this);

        // The toggle callback sends the new push setting straight to the server through
        // reportGroupPush.
        mPushSwitch.setOnToggleChanged(this::reportGroupPush);
        mBtnJoinGroup.setOnClickListener(this);

        mPublishFrame.setOnClickListener(this);
        mGroupLogo.setOnClickListener(this);
        mGroupInfo.setOnClickListener(this);
        mGroupCampaign.setOnClickListener(this);
        mDiscussButton.setOnClickListener(this);

        // cert
        if (g.cert != null) {
            // One link row is configured from the cert's URL type: a website, a WeChat id copied
            // to the clipboard, a Weibo page, or an app download run on the thread pool. Each
            // hides the row when its own field is empty, and a group with no cert leaves the row
            // untouched.
            switch (g.cert.cert_url_type) {
                // web page
                case Cert.GROUP_CERT_HOME_PAGE:
                    if (TextUtils.isEmpty(g.cert.home_page)) {
                        mGroupLink.setVisibility(View.GONE);
                    } else {
                        mGroupLink.setVisibility(View.VISIBLE);
                        mGroupLinkImg.setImageResource(R.drawable.icon_link_green);
                        mGroupLinkText.setText(String.format(Locale.CHINA, "访问%s的网站", g.getCpAppName()));
                        mGroupLink.setOnClickListener((View v) -> MONORouter.startExternalWebView(GroupCpActivity.this, g.cert.home_page));
                    }
                    break;
                // wechat
                case Cert.GROUP_CERT_WECHAT_ID:
                    if (TextUtils.isEmpty(g.cert.wechat_id)) {
                        mGroupLink.setVisibility(View.GONE);
                    } else {
                        mGroupLink.setVisibility(View.VISIBLE);
                        mGroupLinkImg.setImageResource(R.drawable.icon_wechat);
                        mGroupLinkText.setText(String.format(Locale.CHINA, "%s的公众号", g.getCpAppName()));
                        mGroupLink.setOnClickListener((View v) -> TextUtil.copyToClipboard(GroupCpActivity.this, g.cert.wechat_id, "cp"));
                    }
                    break;
                // weibo
                case Cert.GROUP_CERT_WEIBO_URL:
                    if (TextUtils.isEmpty(g.cert.weibo_url)) {
                        mGroupLink.setVisibility(View.GONE);
                    } else {
                        mGroupLink.setVisibility(View.VISIBLE);
                        mGroupLinkImg.setImageResource(R.drawable.icon_weibo);
                        mGroupLinkText.setText(String.format(Locale.CHINA, "访问%s的微博", g.getCpAppName()));
                        mGroupLink.setOnClickListener((View v) -> MONORouter.startExternalWebView(GroupCpActivity.this, g.cert.weibo_url));
                    }
                    break;
                // app download
                case Cert.GROUP_CERT_DOWNLOAD_URL:
                    if (TextUtils.isEmpty(g.cert.android_download_url)) {
                        mGroupLink.setVisibility(View.GONE);
                    } else {
                        mGroupLink.setVisibility(View.VISIBLE);
                        mGroupLinkImg.setImageResource(R.drawable.icon_download_blue);
                        mGroupLinkText.setText(String.format(Locale.CHINA, "下载%s客户端", g.getCpAppName()));
                        mGroupLink.setOnClickListener((View v) -> {
                            showTips("开始下载" + g.getCpAppName() + "客户端");
                            DownloadApkTask task = new DownloadApkTask(GroupCpActivity.this);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, g.cert.android_download_url);
                        });
                    }
                    break;
                // An unknown link type hides the row.
                default:
                    mGroupLink.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Takes the group from the first page response, so mGroup is replaced by the server's copy and
     * all later actions use it.
     */
    private void refreshHeaderView() {
        if (mGroupContent == null) return;

        // If the response has no group, mGroup becomes null and configHeaderView returns early,
        // while the bottom state is still set from the response below.
        mGroup = mGroupContent.group;
        configHeaderView(mGroup);

        mPublishFrame.configureGroupPublishBar(mGroup);

        // The response's has_joined flag wins over the group's own joined state; only 1 counts as
        // joined.
        isJoined = mGroupContent.has_joined == 1;
        isAllowPush = mGroupContent.isAllowPush();

        // Runs again after configHeaderView already ran it, so the buttons follow the response's
        // values.
        inflateBtnPublished();
    }

    /**
     * Fetches the page after mStart. The footer row shows loading text first, is removed on
     * success and comes back with the all-shown text once canLoadMore turns false.
     */
    private void loadMore() {
        isLoading = true;

        // The same footer object is kept across pages so its id stays stable for the retry event.
        if (mFooterMeow == null) {
            mFooterMeow = new Meow("fake_footer", "拼命加载中...");
        } else {
            mFooterMeow.text = "拼命加载中...";
        }
        if (mGroupAdapter != null) {
            mGroupAdapter.addFooter(mFooterMeow);
        }

        // Page size argument 1 is the same one the first fetch sends; only the cursor differs.
        ApiClient.init().groupContentData(mGroupId, 1, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((g) -> {
                    // A success clears the error flag, so scrolling can trigger further pages
                    // again.
                    isLoadMoreError = false;
                    if (mGroupAdapter != null) mGroupAdapter.removeFooter(mFooterMeow);
                    onReceiveGroupResponse(g, true);

                    // check if need to add end footer
                    if (mGroupAdapter != null && mScrollListener != null && !mScrollListener.canLoadMore) {
                        // The footer is added back only at the end, so a list that can still page
                        // shows no footer between requests.
                        mFooterMeow.text = "已显示全部内容";
                        mGroupAdapter.addFooter(mFooterMeow);
                    }

                    isLoading = false;
                }, new ErrorHandlerProxy((Throwable t) -> {
                    // On failure the footer is switched to its error state and isLoadMoreError
                    // blocks automatic paging until a retry event for this footer arrives.
                    isLoadMoreError = true;
                    if (mGroupAdapter != null) mGroupAdapter.errorFooter(mFooterMeow);
                    isLoading = false;
                }));
    }

    /**
     * Builds the menu under the settings button. Admins get a taller popup with edit and guide
     * items, built only once; other users get a one-item follow or unfollow popup. Nothing shows
     * until the group is known.
     */
    private void initPopupWindow() {
        if (mGroup == null) return;
        // isMaster comes from configHeaderView, so the popup type follows the latest group data.
        if (isMaster) {
            // The admin popup is built once and then reused on every open.
            if (mEditGroupInfo == null) {
                View layout = getLayoutInflater().inflate(R.layout.popupwindow_layout_white, null, false);
                mPopupWindow = new PopupWindow(layout, ViewUtil.dpToPx(100), ViewUtil.dpToPx(81), false);
                mEditGroupInfo = (TextView) layout.findViewById(R.id.first_text);
                mEditGroupInfo.setText("编辑站信息");
                mEditGroupInfo.setOnClickListener((View v) -> {
                    mPopupWindow.dismiss();
                    editGroup();
                });
                mPopupText = (TextView) layout.findViewById(R.id.second_text);
                mPopupText.setText("站长指南");
                mPopupText.setOnClickListener((View v) -> {
                    mPopupWindow.dismiss();
                    ExternalWebActivity.launchExternalWebActivity(GroupCpActivity.this, "http://app.example/help/group_master_guide");
                });
            }
        } else {
            // The member popup is built when none exists or when the one held is the admin layout,
            // which mEditGroupInfo marks.
            if (mPopupWindow == null || mEditGroupInfo != null) {
                View layout = getLayoutInflater().inflate(R.layout.popupwindow_layout_white, null, false);
                mPopupWindow = new PopupWindow(layout, ViewUtil.dpToPx(100), ViewUtil.dpToPx(40), false);
                mPopupText = (TextView) layout.findViewById(R.id.first_text);
                mPopupText.setOnClickListener((View v) -> {
                    mPopupWindow.dismiss();
                    if (isJoined) {
                        quitGroup();
                    } else {
                        joinGroup();
                    }
                });
            }
            // The single item's label is reset on each open from isJoined, and its click quits or
            // joins by the same flag.
            String txt = isJoined ? "取消关注" : "关注造物主";
            mPopupText.setText(txt);
        }

        // Anchored below the settings button; the scroll listener and onDestroy dismiss it.
        mPopupWindow.showAsDropDown(mBtnSetting);
    }

    private void editGroup() {
        if (mGroup != null) {
            UpdateGroupActivity.launchCreateGroupActivity(GroupCpActivity.this, mGroup);
        }
    }

    /**
     * Sets the bottom and header controls from isJoined and isMaster. Members see the joined label
     * and push control, and admins also see the manage entry.
     */
    private void inflateBtnPublished() {
        if (isJoined) {
            mBtnJoinGroup.setVisibility(View.GONE);
            mHasJoinedGroup.setVisibility(View.VISIBLE);
            showPushControlView();

            if (isMaster) {
                mManageGroup.setVisibility(View.VISIBLE);
            } else {
                mManageGroup.setVisibility(View.GONE);
            }
        } else {
            // For non-members the floating button is only shown here, never hidden, and only when
            // the list is scrolled past position 1, the same rule the scroll listener uses.
            if (mLayoutManager.findFirstVisibleItemPosition() > 1) {
                mBtnJoinGroup.setVisibility(View.VISIBLE);
            }
            // Non-members see the header join button in place of the push control.
            hidePushControlView();
            mHasJoinedGroup.setVisibility(View.GONE);
        }
    }

    private void hidePushControlView() {
        mJoinGroup.setVisibility(View.VISIBLE);
        mPushControl.setVisibility(View.GONE);
    }

    /**
     * Push control for members: the status label fades in with the switch on when push is allowed;
     * otherwise the label is hidden while keeping its space and the switch is off.
     */
    private void showPushControlView() {
        mJoinGroup.setVisibility(View.GONE);
        mPushControl.setVisibility(View.VISIBLE);
        // isAllowPush must already hold the current value, which refreshHeaderView and quitGroup
        // set before calling in here.
        if (isAllowPush) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mPushStatus.startAnimation(anim);
            mPushStatus.setVisibility(View.VISIBLE);
            mPushSwitch.setToggleOn();
        } else {
            mPushStatus.setVisibility(View.INVISIBLE);
            mPushSwitch.setToggleOff();
        }
    }

    /**
     * isPublishBarShown drives both onBackPressed and the manage button, so the flag changes
     * together with visibility.
     */
    private void showPublishFrame() {
        mPublishFrame.setVisibility(View.VISIBLE);
        mPublishFrame.showGroupPublishBar(Meow.MEOW_KIND_CONTENT);
        isPublishBarShown = true;
    }

    private void dismissPublishFrame() {
        mPublishFrame.dismissPublishBar();
        mPublishFrame.setVisibility(View.GONE);
        isPublishBarShown = false;
    }

    private void configureBottomView() {
        isJoined = mGroupContent.has_joined == 1;
        isAllowPush = mGroupContent.isAllowPush();

        inflateBtnPublished();
    }

    /**
     * Called from the switch's toggle callback with the new state. On success only the status
     * label changes; on failure the switch is set back to the opposite of the requested state.
     */
    private void reportGroupPush(boolean isPush) {
        // A toggle during a pending request is dropped; isPosting is cleared in both callbacks.
        if (isPosting) return;
        isPosting = true;
        JoinGroupUtil.openPush(mGroupId, isPush, new JoinGroupUtil.OpenPushListener() {
            @Override
            public void onSuccess() {
                if (isPush) {
                    Animation anim = AnimationUtils.loadAnimation(GroupCpActivity.this, R.anim.fade_in);
                    mPushStatus.startAnimation(anim);
                    mPushStatus.setVisibility(View.VISIBLE);
                } else {
                    mPushStatus.setVisibility(View.INVISIBLE);
                }
                isPosting = false;
            }

            @Override
            public void onFailure() {
                // Rolls the switch back: a failed turn-on goes off and a failed turn-off goes on.
                if (isPush) {
                    mPushSwitch.setToggleOff();
                } else {
                    mPushSwitch.setToggleOn();
                }
                isPosting = false;
            }
        });
    }

    /**
     * Retry path for a failed page: acts only when no request is running and the event's id
     * matches this list's footer row, so events for other lists are ignored.
     */
    @Subscribe
    public void onReLoadMore(ReloadMeowDataEvent event) {
        // mFooterMeow is null until the first loadMore, so no retry can come before paging has
        // started.
        if (isLoading || mFooterMeow == null || mFooterMeow.id != event.id) return;
        if (mGroupAdapter != null) {
            mGroupAdapter.removeFooter(mFooterMeow);
        }
        loadMore();
    }

    /**
     * Keeps the list in step with posts made elsewhere. Only content-kind events for this group
     * are handled, and event_key chooses between adding a post, pinning one or unpinning.
     */
    @Subscribe
    public void onEvent(PostMeowEvent event) {
        if (event.event_id != mGroupId || event.kind != Meow.MEOW_KIND_CONTENT) return;

        switch (event.event_key) {
            // A new post goes to index 1 below a pinned post, otherwise to index 0, and the empty
            // view is hidden in that case.
            case "group":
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
            // Pinning: any old pinned row is removed, the post is removed from where it sits and
            // put first, and the list jumps to the top so it is visible.
            case "set":
                if (hasTopMeow) {
                    mGroupAdapter.deleteTopMeow();
                } else {
                    hasTopMeow = true;
                }

                // Deleting first keeps the pinned post from appearing twice when it was already in
                // the list.
                mGroupAdapter.deleteMeow(event.meow);
                mGroupAdapter.addData(0, event.meow);
                mGroupCpRecyclerView.scrollToPosition(0);
                break;
            // Unpinning removes the pinned row from the list rather than moving it back among the
            // normal posts.
            case "cancel":
                if (hasTopMeow) {
                    mGroupAdapter.deleteTopMeow();
                    hasTopMeow = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the draggable music dot from the base class as the event asks.
     */
    @Subscribe
    public void onEvent(ShowMusicDotEvent event) {
        if (null == event) return;

        if (event.show) {
            showDragMusicDot();
        } else {
            hideDragMusicDot();
        }
    }

    /**
     * Replaces the logo whenever an update arrives, unlike configHeaderView, which skips loading
     * when a logo is already shown. The GIF choice follows the same rule as there.
     */
    @Subscribe
    public void onUpdateGroupLogo(UpdateGroupLogoEvent event) {
        // An empty URL keeps the current logo.
        if (event == null || TextUtils.isEmpty(event.logo_url)) return;

        int size = ViewUtil.dpToPx(60);
        boolean isNetworkConnected = NetUtil.isMobile(this);
        // mGroup.id is read here as the GIF key, so this path expects the group to be loaded.
        if (ImageUtils.isGifByUrl(event.logo_url) && !isNetworkConnected) {
            GifImageViewLoader.sharedLoader(this)
                    .loadGifImageToView(mGroupLogo, String.valueOf(mGroup.id), ImageUtils.gifURLBySize(event.logo_url, size, size));
        } else {
            ImageLoaderHelper.loadNormalImage(event.logo_url, mGroupLogo);
        }
    }

    /**
     * Membership changed on another screen for this group: only isJoined is set, and isAllowPush
     * keeps its value for the push control.
     */
    @Subscribe
    public void onEvent(JoinGroupEvent event) {
        if (event.group_id == mGroupId) {
            isJoined = true;
            inflateBtnPublished();
        }
    }

    /**
     * Removes a post deleted elsewhere, but only for group-key events of this group.
     */
    @Subscribe
    public void onEvent(DeleteMeowEvent event) {
        if (!event.event_key.equals("group") || event.event_id != mGroupId) return;
        mGroupAdapter.deleteMeow(event.meow);
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent event) {
        // The first page is listed in a fresh adapter and paging starts over. Kept rows would make
        // the adapter skip the pages fetched again, and paging would wait for rows that never come.
        mGroupAdapter = new GroupMeowAdapter(this);
        mGroupCpRecyclerView.setAdapter(mGroupAdapter);
        // Clearing the error flag lets the new list page again.
        isLoadMoreError = false;
        mScrollListener.resetOnRefresh();
        fetchGroupContentData();
    }

    /**
     * Handles a QR scan made for this group. A non-empty token closes the publish bar and sends a
     * QR login; a server success opens the confirm screen with the returned value, and a request
     * error opens it with 1.
     */
    @Subscribe
    public void onEvent(ScanBarcodeActivity.MyBarcodeResultEvent event) {
        if (event.group_id != mGroupId) return;
        String token = event.token;
        // An empty token shows the scan error tip and sends no request.
        if (!TextUtils.isEmpty(token)) {
            dismissPublishFrame();

            // A response that is not a success shows an error tip and opens nothing.
            ApiClient.init().qrCodeLogin(new QrCode(mGroupId, token))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((data) -> {
                        if (data.isSuccess()) {
                            GroupLoginConfirmActivity.launchGroupLoginConfirmActivity(GroupCpActivity.this, token, mGroupId, data.r);
                        } else {
                            showTips("扫描错误，请反馈给我们予以解决。");
                        }
                    }, new ErrorHandlerProxy((Throwable e) -> GroupLoginConfirmActivity.launchGroupLoginConfirmActivity(GroupCpActivity.this, token, mGroupId, 1)));
        } else {
            showTips("二维码扫描错误，请重试！");
        }
    }

    /**
     * Both join buttons are disabled until the callback so repeated taps cannot send a second
     * join; each outcome enables them again.
     */
    private void joinGroup() {
        // On success the page switches to the member layout and then handles the push setting the
        // server returned.
        mJoinGroup.setClickable(false);
        mBtnJoinGroup.setClickable(false);
        JoinGroupUtil.joinGroup(GroupCpActivity.this, mGroup, new JoinGroupUtil.JoinGroupListener() {
            @Override
            public void onSuccess(int openPushType) {
                mJoinGroup.setClickable(true);
                mBtnJoinGroup.setClickable(true);
                isJoined = true;
                inflateBtnPublished();
                showPushDialog(openPushType);
            }

            @Override
            public void onFailure() {
                mBtnJoinGroup.setClickable(true);
                mJoinGroup.setClickable(true);
            }
        });
    }

    /**
     * Two push types are handled: one shows the open-push dialog, the other turns the switch on
     * and fades in the status label. Other values change nothing.
     */
    private void showPushDialog(int openPushType) {
        if (mGroup == null) return;
        // The dialog and the switch need the group, so nothing happens before it is known.
        if (openPushType == Constants.ALWAYS_ASK_PUSH) {
            // ask the user to turn on push
            JoinGroupUtil.showOpenPushDialog(GroupCpActivity.this, mGroup);
        } else if (openPushType == Constants.AUTO_OPEN_PUSH) {
            // push is already on
            mPushSwitch.setToggleOn();
            Animation anim = AnimationUtils.loadAnimation(GroupCpActivity.this, R.anim.fade_in);
            mPushStatus.startAnimation(anim);
            mPushStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the group. Only a success response resets joined and push state and the controls; a
     * failed response changes nothing and a request error is only logged.
     */
    private void quitGroup() {
        ApiClient.init().quitGroup(mGroupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> {
                    // isAllowPush is cleared before inflateBtnPublished so the push control state
                    // is right if it is shown again.
                    if (data.isSuccess()) {
                        isJoined = false;
                        isAllowPush = false;
                        inflateBtnPublished();
                        mPushSwitch.setToggleOff();
                        mPushStatus.setVisibility(View.INVISIBLE);
                    }
                }, new ErrorHandlerProxy((Throwable e) -> {
                    // not use toast message
                    Log.e("group_cp", "quitGroup: failure");
                }));
    }

    /**
     * Push was turned on elsewhere for this group: the switch goes on and the status shows,
     * without the fade used by the other paths.
     */
    @Subscribe
    public void onEvent(OpenPushEvent event) {
        if (event == null || mGroupId != event.group_id) return;

        // allow push
        mPushSwitch.setToggleOn();
        mPushStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Single click handler for every control that was given this listener, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.more_setting:
                // The settings button works as a toggle: a second tap closes the open popup rather
                // than building a new one.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    initPopupWindow();
                }
                break;
            case R.id.btn_share:
                if (mGroup != null) {
                    ShareActivity.launchGroup(GroupCpActivity.this, mGroup);
                }
                break;
            case R.id.text_discuss_info:
                // reset unread discuss number
                mGroup.updated_discuss_content_num = 0;
                mUnReadDot.setVisibility(View.GONE);
                MeowListActivity.launchMeowListActivity(GroupCpActivity.this, mGroupId, mGroup.name);
                break;
            case R.id.manage_group:
                if (isPublishBarShown) {
                    dismissPublishFrame();
                } else {
                    // The publish bar opens only once both the group and its page content are
                    // loaded.
                    if (mGroupContent == null || mGroup == null) return;
                    showPublishFrame();
                }
                break;
            case R.id.publish_frame:
                dismissPublishFrame();
                break;
            // The header join icon and the floating join button share one join path.
            case R.id.join_group:
            case R.id.btn_join_group:
                joinGroup();
                break;
            // The logo and the info icon both open the group info dialog with the current group.
            case R.id.group_avatar:
            case R.id.group_gif_avatar:
            case R.id.group_info:
                new GroupInfoDialogFragment().showInfoDialog(getSupportFragmentManager(), mGroup);
                break;
            case R.id.group_campaign:
                if (mGroup != null) {
                    GroupCampaignActivity.launchGroupCampaignActivity(GroupCpActivity.this, mGroup);
                }
                break;
            case R.id.group_member:
                if (mGroup != null) {
                    GroupMemberActivity.launchGroupMemberActivity(GroupCpActivity.this, mGroup);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The music dot is updated on each return to the page, and page time is logged between resume
     * and pause under the same page name.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateDragMusicDot();
        EventLogging.onResume(this, "GroupPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "GroupPage");
    }

    /**
     * The popup is dismissed before the activity goes away so its window is not left attached.
     */
    @Override
    protected void onDestroy() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
        // Unregistering stops events from reaching this finished page.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back order: an open publish bar is closed first; then a page opened through
     * launchGroupCpActivityBTM goes to the default activity and finishes; else normal back.
     */
    @Override
    public void onBackPressed() {
        if (isPublishBarShown) {
            dismissPublishFrame();
        } else if (isBackToMain) {
            MONORouter.backToAppDefaultActivity(GroupCpActivity.this);
            BaseActivity.popOutActivity(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
