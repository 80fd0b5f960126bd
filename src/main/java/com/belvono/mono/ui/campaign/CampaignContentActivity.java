/*
 * Shows one campaign as a header followed by an endlessly scrolling list of posts, and lets the
 * user join, quit, mute or publish to it. The first page comes from fetchCampaignContentData.
 * Later pages come from loadMore, which the scroll listener triggers and which sends the server's
 * mStart cursor back. Both paths merge their data through onReceiveContentResponse. The joined
 * state decides whether the join button or the publish button is visible, and the publish button
 * either opens a creation screen chosen by publisher_type or shows the publish bar. EventBus
 * events posted elsewhere insert, delete, retry or reload content; the activity registers in
 * onCreate and unregisters in onDestroy.
 */
package com.belvono.mono.ui.campaign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.Constants;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.CampaignContent;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.event.DeleteMeowEvent;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.event.ReloadMeowDataEvent;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.group.view.PublishBarView;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.ugc.CreateDailyMeowActivity;
import com.belvono.mono.ui.ugc.CreateNormalMeowActivity;
import com.belvono.mono.ui.ugc.CreatePicsMeowActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CampaignContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Publisher type codes compared against Campaign.publisher_type to pick the publish icon and
     * which creation screen the publish button opens. Any other value takes the same branch as
     * PUBLISH_ALL.
     */
    public static final int PUBLISH_ALL = 1;
    public static final int PUBLISH_DAILY = 2;
    public static final int PUBLISH_NORMAL = 3;
    public static final int PUBLISH_PICS = 4;
    public static final int PUBLISH_TEXT = 5;

    /**
     * Starts the screen with only an id, so onCreate has no Campaign object and the header and
     * publish icon wait for the first response. The transition animation is pushed only when the
     * context is an Activity; the view event is logged either way.
     */
    public static void launchCampaignContentActivity(Context context, int id) {
        Intent intent = new Intent(context, CampaignContentActivity.class);
        intent.putExtra("campaign_id", id);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }

        EventLogging.onEvent(context, "campaign_view", "");
    }

    /**
     * Passes the whole Campaign so onCreate can fill the header and publish icon before the
     * network load; the id is then read from the object.
     */
    public static void launchCampaignContentActivity(Context context, Campaign campaign) {
        Intent intent = new Intent(context, CampaignContentActivity.class);
        intent.putExtra("campaign", campaign);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }

        EventLogging.onEvent(context, "campaign_view", "");
    }

    /**
     * Uses NEW_TASK so a non-Activity context can start it, and CLEAR_TOP to drop screens above an
     * existing instance. The back_to_main extra makes onBackPressed route to the app's default
     * screen instead of only finishing. No transition animation is pushed here.
     */
    public static void launchCampaignContentActivityBTM(Context context, int id) {
        Intent intent = new Intent(context, CampaignContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("campaign_id", id);
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);

        EventLogging.onEvent(context, "campaign_view", "");
    }

    @BindView(R.id.campaign_recycler) RecyclerView mCampaignRecyclerView;
    @BindView(R.id.join_campaign) ImageView mBtnJoinCampaign;
    @BindView(R.id.publish_frame) PublishBarView mPublishFrame;
    @BindView(R.id.layout_head) View mHeadLayout;
    @BindView(R.id.head_title) TextView mHeadTitle;
    @BindView(R.id.back_button) ImageView mBackButton;
    @BindView(R.id.btn_share) ImageView mShareButton;
    @BindView(R.id.more_setting) ImageView mMoreSettingButton;
    @BindView(R.id.btn_published) ImageView mPublishButton;
    @BindView(R.id.campaign_bar_background) FrameLayout mCampaignBarBackground;

    private CampaignMeowAdapter mCampaignAdapter;
    /**
     * Paging cursor taken from each response and sent with the next loadMore request; null asks
     * for the first page.
     */
    private String mStart;
    /**
     * Guards against overlapping page requests; set before each loadMore request and cleared in
     * both of its callbacks.
     */
    private boolean isLoading;
    /**
     * Set after a failed page load and blocks automatic paging until a retry succeeds or the user
     * changes.
     */
    private boolean isLoadMoreError;
    private boolean isBackToMain;
    /**
     * True while the publish bar overlay is up; back and the publish button then close the bar
     * first.
     */
    private boolean isPublishBarShown;
    /**
     * Mirrors the server's has_joined flag and picks the visible button and the popup's second
     * action.
     */
    private boolean isJoined;
    private boolean isJoinedGroup;
    private int mCampaignId;
    /**
     * Placeholder list item reused as the paging footer for its loading, end-of-list and error
     * states. Its id is matched against ReloadMeowDataEvent to retry.
     */
    private Meow mFooterMeow;
    private Campaign mCampaign;
    private Group mGroup;
    private AppUserContext appUserContext;
    private RecyclerEndlessScrollListener mScrollListener;
    private PopupWindow mPopupWindow;
    private TextView popupText;
    private TextView secondText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_content);
        ButterKnife.bind(this);

        ViewUtil.showTransparentStatusbarColor(this, R.color.default_black_color_80);
        // From KitKat on the status bar is transparent, so the 45dp header is pushed down by the
        // status bar height to sit below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45));
            lp.topMargin = getStatusBarHeight();
            mHeadLayout.setLayoutParams(lp);
        }

        // When both extras are present the object wins, because mCampaignId is overwritten from
        // mCampaign.id. A missing id defaults to 0.
        if (getIntent() != null) {
            mCampaign = (Campaign) getIntent().getSerializableExtra("campaign");
            mCampaignId = getIntent().getIntExtra("campaign_id", 0);
            isBackToMain = getIntent().getBooleanExtra("back_to_main", false);
            if (mCampaign != null) {
                mCampaignId = mCampaign.id;
                mGroup = mCampaign.group_info;
                initPublishIcon(mCampaign.publisher_type);
            }

            PackageReadProgress.reportViewContentEvent(String.valueOf(mCampaignId), "campaign");
        }

        EventBus.getDefault().register(this);
        appUserContext = AppUserContext.sharedContext();
        mCampaignAdapter = new CampaignMeowAdapter(this);

        // Fills the header at once from the passed object. has_joined and has_joined_group keep
        // their defaults until the first response arrives.
        if (mCampaign != null) {
            CampaignContent campaignContent = new CampaignContent();
            campaignContent.campaign = mCampaign;
            mCampaignAdapter.updateCampaignHeader(campaignContent);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mCampaignRecyclerView.setLayoutManager(layoutManager);
        final int dividerHeight = ViewUtil.dpToPx(15);
        // Adds a 15dp gap below every item, header and footer included.
        mCampaignRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = dividerHeight;
            }
        });

        mHeadTitle.setText("活动");

        mBackButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mMoreSettingButton.setOnClickListener(this);
        mBtnJoinCampaign.setOnClickListener(this);
        mPublishButton.setOnClickListener(this);

        mScrollListener = getRecyclerEndlessScrollListener(layoutManager);
        mScrollListener.setIfNeedReportRead(true);
        mCampaignRecyclerView.addOnScrollListener(mScrollListener);
        mCampaignRecyclerView.setAdapter(mCampaignAdapter);

        mPublishFrame.setOnClickListener(this);
        // First page request, sent with a null cursor.
        fetchCampaignContentData();
    }

    /**
     * Hands the first page to onReceiveContentResponse as a non-load-more response. Errors go to
     * ErrorHandlerProxy with an empty callback, so the screen keeps whatever header came from the
     * intent.
     */
    private void fetchCampaignContentData() {
        ApiClient.init().campaignContent(mCampaignId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (CampaignContent campaignContent) -> {
                            onReceiveContentResponse(campaignContent, false);
                        },
                        new ErrorHandlerProxy(error -> {

                        })
                );
    }

    /**
     * Only first-page responses replace the campaign, group, icon, header and joined flags. Every
     * response advances mStart and appends its posts. Paging stops when the response or its list
     * is null or empty: for example, a page with an empty meow_list sets canLoadMore to false, and
     * loadMore then shows the end footer.
     */
    private void onReceiveContentResponse(CampaignContent campaignContent, boolean isLoadMore) {
        if (campaignContent != null) {
            // 加载活动详情
            if (!isLoadMore) {
                mCampaign = campaignContent.campaign;
                if (mCampaign != null) {
                    mCampaignId = mCampaign.id;
                    mGroup = mCampaign.group_info;

                    initPublishIcon(mCampaign.publisher_type);
                }
                mPublishFrame.configureCampaignPublishBar(campaignContent.campaign);

                // 更新 campaign Header
                mCampaignAdapter.updateCampaignHeader(campaignContent);
                isJoined = campaignContent.has_joined == 1;
                isJoinedGroup = campaignContent.has_joined_group == 1;
                // The join and publish buttons are mutually exclusive; being joined shows publish.
                mBtnJoinCampaign.setVisibility(isJoined ? View.INVISIBLE : View.VISIBLE);
                mPublishButton.setVisibility(isJoined ? View.VISIBLE : View.INVISIBLE);
            }

            // Overwritten even when the new cursor is null.
            mStart = campaignContent.start;
            List<Meow> meowList = campaignContent.meow_list;
            if (meowList != null){
                mCampaignAdapter.addGroupMeowList(meowList);
            }
        }

        if(campaignContent == null || campaignContent.meow_list == null || campaignContent.meow_list.isEmpty()){
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * Maps a publisher type to the publish icon; for example 4 selects the pics icon, and unknown
     * values use the default icon.
     */
    private void initPublishIcon(int orientation) {
        switch (orientation) {
            case PUBLISH_DAILY:
                mPublishButton.setImageResource(R.drawable.btn_published_daily);
                break;
            case PUBLISH_NORMAL:
                mPublishButton.setImageResource(R.drawable.btn_published_normal);
                break;
            case PUBLISH_PICS:
                mPublishButton.setImageResource(R.drawable.btn_published_pics);
                break;
            case PUBLISH_TEXT:
                mPublishButton.setImageResource(R.drawable.btn_published_text);
                break;
            case PUBLISH_ALL:
            default:
                mPublishButton.setImageResource(R.drawable.btn_published);
                break;
        }
    }

    /**
     * One handler for every header button and the publish overlay, dispatching on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;

            case R.id.btn_share:
                if (mCampaign != null)
                    ShareActivity.launchCampaign(this, mCampaign);
                break;

            // A second tap on the more button closes the open popup instead of showing it again.
            case R.id.more_setting:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    initPopupWindow();
                }
                break;

            case R.id.join_campaign:
                // Anonymous users are sent to login instead of joining.
                if (appUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(this);
                } else {
                    joinCampaign();
                }
                break;

            case R.id.publish_frame:
                dismissPublishFrame();
                break;

            // Checks run in order: an ended campaign shows a tip, then anonymous users go to
            // login, then an already shown bar is closed. Otherwise publisher_type picks a
            // dedicated creation screen, and PUBLISH_ALL or an unknown type opens the bar so the
            // user can choose.
            case R.id.btn_published:
                if (mCampaign != null) {
                    if (!mCampaign.canPublishMeow()) {
                        showTips("活动已结束");
                        return;
                    }

                    if (appUserContext.isAnonymityUser()) {
                        LoginActivity.launchLoginActivity(this);
                        return;
                    }

                    if (isPublishBarShown) {
                        dismissPublishFrame();
                    } else {
                        if (mCampaign != null) {
                            int orientation = mCampaign.publisher_type;
                            switch (orientation) {
                                case PUBLISH_DAILY:
                                    CreateDailyMeowActivity.createDailyMeow(this, mCampaignId, "campaign", mGroup.kind);
                                    break;
                                case PUBLISH_NORMAL:
                                    CreateNormalMeowActivity.createNormalMeow(this, mCampaignId, "campaign", mGroup.kind);
                                    break;
                                case PUBLISH_PICS:
                                    CreatePicsMeowActivity.createPicsMeow(this, mCampaignId, "campaign", mCampaign.title, mGroup.kind, true);
                                    break;
                                case PUBLISH_TEXT:
                                    CreatePicsMeowActivity.createPicsMeow(this, mCampaignId, "campaign", mCampaign.title, mGroup.kind, false, true);
                                    break;
                                case PUBLISH_ALL:
                                default:
                                    showPublishFrame();
                                    break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds the popup once and reuses it. Labels are refreshed on every show so the second item
     * matches the current isJoined, and its click handler reads isJoined at click time.
     */
    private void initPopupWindow() {
        if (mPopupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popupwindow_layout_white, null, false);

            int width = ViewUtil.dpToPx(100);
            int height = ViewUtil.dpToPx(81);
            // The last argument makes the popup non-focusable.
            mPopupWindow = new PopupWindow(contentView, width, height, false);
            ((LinearLayout) contentView.findViewById(R.id.second_view)).setVisibility(View.VISIBLE);

            popupText = (TextView) contentView.findViewById(R.id.first_text);
            popupText.setOnClickListener((View v) -> {
                mPopupWindow.dismiss();
                muteCampaignMessage();
            });

            secondText = (TextView) contentView.findViewById(R.id.second_text);
            secondText.setOnClickListener((View v) -> {
                mPopupWindow.dismiss();
                if (isJoined) {
                    quitCampaign();
                } else {
                    joinCampaign();
                }
            });
        }

        popupText.setText("关闭提醒");
        String secondTitle = isJoined ? "退出活动" : "参加活动";
        secondText.setText(secondTitle);

        if (mMoreSettingButton != null) {
            mPopupWindow.showAsDropDown(mMoreSettingButton);
        }
    }

    /**
     * Mutes notices for this campaign. The success tip appears only when the result code reports
     * success, and errors show a retry tip.
     */
    private void muteCampaignMessage() {
        ApiClient.init().muteNotice(new Action(mCampaignId, Campaign.OBJECT_TYPE_CAMPAIGN, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (ResultCode resultCode) -> {
                            if(resultCode.isSuccess()){
                                showTips("提醒已关闭");
                            }
                        },
                        new ErrorHandlerProxy(error -> {
                            showTips("操作失败，请重试！");
                        })
                );
    }

    /**
     * Back has a set priority: close the publish bar first, then, for back_to_main launches, open
     * the default screen and finish with the pop-out animation, and otherwise use the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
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

    /**
     * Shrinks the bar, restores the button size and clears the flag so it stays in step with the
     * bar's visibility.
     */
    private void dismissPublishFrame() {
        mPublishFrame.dismissPublishBar();
        resizeBtnLarger();
        mPublishFrame.setVisibility(View.INVISIBLE);
        isPublishBarShown = false;
    }

    /**
     * Mirror of dismissPublishFrame: the button shrinks while the bar is shown.
     */
    private void showPublishFrame() {
        mPublishFrame.setVisibility(View.VISIBLE);
        resizeBtnSmaller();
        mPublishFrame.showCampaignPublishBar();
        isPublishBarShown = true;
    }

    private void resizeBtnSmaller() {
        // Skipped while the button is hidden because the user has not joined; setFillAfter below
        // keeps the final scale after the animation ends.
        if (mPublishButton.getVisibility() == View.INVISIBLE)
            return;

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_published_smaller_anim);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        mPublishButton.startAnimation(animation);
    }

    private void resizeBtnLarger() {
        if (mPublishButton.getVisibility() == View.INVISIBLE)
            return;

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_published_larger_anim);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        mPublishButton.startAnimation(animation);
    }

    /**
     * Requests the page after mStart while showing a loading footer. On success the footer is
     * removed and the response merged, and if that ended paging the same footer is re-added with
     * end text. On error the footer switches to its error state and isLoadMoreError stops
     * automatic loads.
     */
    private void loadMore() {
        if (isLoading) return;

        isLoading = true;
        // The footer is created once and reused so its id stays the same for retry events.
        if (mFooterMeow == null) {
            mFooterMeow = new Meow("fake_footer", "拼命加载中...");
        } else {
            mFooterMeow.text = "拼命加载中...";
        }

        if (mCampaignAdapter != null)
            mCampaignAdapter.addFooter(mFooterMeow);

        ApiClient.init().campaignContent(mCampaignId, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (CampaignContent campaignContent) -> {
                            isLoadMoreError = false;
                            if (mCampaignAdapter != null)
                                mCampaignAdapter.removeFooter(mFooterMeow);

                            onReceiveContentResponse(campaignContent, true);

                            if (mCampaignAdapter != null && mScrollListener != null && !mScrollListener.canLoadMore) {
                                mFooterMeow.text = "已显示全部内容";
                                mCampaignAdapter.addFooter(mFooterMeow);
                            }
                            isLoading = false;
                        },
                        new ErrorHandlerProxy(error -> {
                            isLoadMoreError = true;
                            if (mCampaignAdapter != null)
                                mCampaignAdapter.errorFooter(mFooterMeow);

                            isLoading = false;
                        })
                );
    }

    private RecyclerEndlessScrollListener getRecyclerEndlessScrollListener(final LinearLayoutManager layoutManager) {
        return new RecyclerEndlessScrollListener(layoutManager) {
            // Scroll distance, in pixels converted from 160dp, over which the header background
            // fades in.
            int height = ViewUtil.dpToPx(160);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

                // The fade is computed only while the first item is the first visible one; once
                // scrolled past, alpha keeps its last value.
                if (layoutManager.getItemCount() > 0) {
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstPosition == 0) {
                        View firstView = layoutManager.getChildAt(0);
                        if (firstView != null) {
                            int top = firstView.getTop();
                            int currentHeight = -top;
                            float alpha;
                            if (currentHeight < height) {
                                // The 50 is raw pixels while height is converted from dp. For
                                // example, if height is 480px: 240px scrolled gives alpha 0.5,
                                // 50px or less gives 0, and 480px or more gives 1.
                                alpha = currentHeight <= 50 ? 0 : ((float) currentHeight) * 1 / height;
                            } else {
                                alpha = 1;
                            }

                            mCampaignBarBackground.setAlpha(alpha);
                        }
                    }
                }
            }

            @Override
            public void onLoadMore(int current_page) {
                if (!CampaignContentActivity.this.isLoading && canLoadMore
                        && !CampaignContentActivity.this.isLoadMoreError)
                    loadMore();
            }
        };
    }

    /**
     * Retry from the error footer: acts only when the event id matches the footer and no load is
     * running, then removes the footer and loads again.
     */
    @Subscribe
    public void onReLoadMore(ReloadMeowDataEvent event) {
        if (!isLoading && mFooterMeow != null && mFooterMeow.id == event.id) {
            if (mCampaignAdapter != null)
                mCampaignAdapter.removeFooter(mFooterMeow);
            loadMore();
        }
    }

    /**
     * Handles a post made for this campaign: closes the bar and inserts the post at index 1, after
     * the first adapter item. It then joins the campaign, which does nothing if already joined,
     * and offers to follow the group.
     */
    @Subscribe
    public void onEvent(PostMeowEvent event) {
        if (event.event_key.equals("campaign") && event.event_id == mCampaignId) {
            dismissPublishFrame();

            mCampaignAdapter.addData(1, event.meow);
            joinCampaign();
            showJoinGroupDialog();
        }
    }

    /**
     * Removes a deleted post only when the event belongs to this campaign.
     */
    @Subscribe
    public void onEvent(DeleteMeowEvent event) {
        if (event.event_key.equals("campaign") && event.event_id == mCampaignId) {
            mCampaignAdapter.deleteMeow(event.meow);
        }
    }

    /**
     * Asks only users not yet following the group; the negative button just closes the dialog.
     */
    private void showJoinGroupDialog() {
        if (isJoinedGroup) return;

        new AlertDialog.Builder(this)
                .setMessage("是否关注该站")
                .setPositiveButton("关注", (DialogInterface dialog, int which) -> {
                    joinGroup();
                })
                .setNegativeButton("稍后", null)
                .show();
    }

    /**
     * On success marks the group as followed so the dialog is not offered again, and asks about
     * push when notice_mode equals ALWAYS_ASK_PUSH. Failure is ignored.
     */
    private void joinGroup() {
        JoinGroupUtil.joinGroup(this, mGroup, new JoinGroupUtil.JoinGroupListener() {
            @Override
            public void onSuccess(int notice_mode) {
                isJoinedGroup = true;
                showTips("关注成功");

                if (notice_mode == Constants.ALWAYS_ASK_PUSH) {
                    JoinGroupUtil.showOpenPushDialog(CampaignContentActivity.this, mGroup);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * On a user change, swaps in an empty adapter and resets the cursor, the error flag and the
     * listener. It then reloads the first page so the per-user joined flags are refreshed.
     */
    @Subscribe
    public void onEvent(AppUserContext.UserEvent event) {
        mCampaignAdapter = new CampaignMeowAdapter(this);
        mCampaignRecyclerView.setAdapter(mCampaignAdapter);
        mStart = null;
        isLoadMoreError = false;
        mScrollListener.resetOnRefresh();
        fetchCampaignContentData();
    }

    /**
     * The early return avoids a duplicate request when already joined. On success the buttons
     * swap; failure is only logged.
     */
    private void joinCampaign() {
        if (isJoined) {
            return;
        }

        ApiClient.init().joinCampaign(mCampaignId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (ResultCode resultCode) -> {
                            if(resultCode.isSuccess()){
                                isJoined = true;
                                mBtnJoinCampaign.setVisibility(View.INVISIBLE);
                                mPublishButton.setVisibility(View.VISIBLE);
                            }
                        },
                        new ErrorHandlerProxy(throwable -> {
                            LogUtil.e("campaignContent", "joinCampaign: failure");
                        })
                );
    }

    /**
     * Inverse of joinCampaign, with no isJoined guard; on success the join button returns and
     * publishing is hidden.
     */
    private void quitCampaign() {
        ApiClient.init().quitCampaign(mCampaignId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (ResultCode resultCode) -> {
                            if(resultCode.isSuccess()){
                                isJoined = false;
                                mBtnJoinCampaign.setVisibility(View.VISIBLE);
                                mPublishButton.setVisibility(View.INVISIBLE);
                            }
                        },
                        new ErrorHandlerProxy(throwable -> {
                            LogUtil.e("campaignContent", "quitCampaign: failure");
                        })
                );
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventLogging.onResume(this, "CampaignPage");
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventLogging.onPause(this, "CampaignPage");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The popup is dismissed so its window is not left attached after the activity is
        // destroyed, and unregistering stops the bus from calling this instance.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }
}
