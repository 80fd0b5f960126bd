/*
 * Shows one Meow post in detail: a list header built from the post and its group or campaign, then
 * a paged comment list fetched from ApiClient with duplicates filtered out, and an input bar for
 * posting. The input bar switches between comment mode (mCommentId empty, 800 characters, optional
 * 1:1 cropped image) and reply mode (200 characters, no image) as the user taps comments or
 * replies. Closing the keyboard on an empty reply returns it to comment mode. Unsent text is kept
 * in ACache as drafts under a key per mode, and the banged-comment and favourite id lists are
 * persisted there with capped sizes. Long presses open CommentMenuFragment, whose callbacks act on
 * the comment or reply stored at press time, and each ApiClient call subscribes on the io
 * scheduler and handles its result on the main thread.
 */
package com.belvono.mono.ui.comment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.isseiaoki.simplecropview.CropImageView;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.CommentListResponse;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.JoinStatus;
import com.belvono.mono.model.Magazine;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.MeowFavedCache;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.model.request.ActionString;
import com.belvono.mono.model.request.CommentAction;
import com.belvono.mono.model.request.ReplyAction;
import com.belvono.mono.model.request.ReportAction;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.CommentMenuItemClickListener;
import com.belvono.mono.ui.comment.SoftKeyboardStateWatcher;
import com.belvono.mono.ui.comment.adapter.MeowCommentListAdapter;
import com.belvono.mono.ui.comment.fragment.CommentMenuFragment;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.group.GroupCpActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ActivityUtils;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener, the adapter's reply-text handler, the comment-menu callback and
 * the keyboard-state listener, so all of these read and change the same mode fields declared
 * below.
 */
public class MeowDetailActivity extends BaseActivity
        implements View.OnClickListener, MeowCommentListAdapter.ReplyTextClickHandler,
        CommentMenuItemClickListener, SoftKeyboardStateWatcher.SoftKeyboardStateListener {
    /**
     * Views bound by ButterKnife.bind in onCreate; mCommentImage is the thumbnail of a picked
     * image and mCommentImageView holds the image controls that reply mode hides.
     */
    @BindView(R.id.btn_back)
    ImageView mBtnBack;
    @BindView(R.id.btn_setting)
    ImageView mBtnSetting;
    @BindView(R.id.meow_detail_title)
    TextView mMeowDetailTitle;
    @BindView(R.id.btn_camera)
    ImageView mBtnCamera;
    @BindView(R.id.commentSubmit)
    ImageView mCommentSubmit;
    @BindView(R.id.comment_image_view)
    RelativeLayout mCommentImageView;
    @BindView(R.id.comment)
    RelativeLayout mCommentLayout;
    @BindView(R.id.content)
    EditText mContent;
    @BindView(R.id.comment_image)
    ImageView mCommentImage;
    @BindView(R.id.list)
    ListView mList;

    private MeowCommentListAdapter mCommentAdapter;
    /**
     * Last comment page received; loadMore builds the next page number from it, and while it is
     * still null loadMore asks for page 1.
     */
    private CommentListResponse mCurrentPackage;

    private Meow mMeow;
    private MeowFavedCache mMeowFavedCache;
    private ACache mCache;
    private UserContentCache mCommentIdCache;
    /**
     * Targets of the last tap or long press; reportClick, deleteClick and copyClick read these
     * instead of receiving the item, so they must be set before CommentMenuFragment is shown.
     */
    private CommentItem mClickedComment;
    private ReplyItem mClickedReply;
    /**
     * Holds whichever of the image menu or the settings menu was created last; the menu actions
     * dismiss through this field.
     */
    private AlertDialog mDialog;
    private EndlessScrollListener mScrollListener;
    /**
     * Header views found in addHeaderView and kept as fields because configureJoinGroupView
     * changes their visibility when the join status arrives later.
     */
    private RelativeLayout mGroupInfo;
    private RelativeLayout mSimpleGroupInfo;
    private ImageView mJoinGroup;
    /**
     * Current draft object; the text watcher replaces it on every edit, and replyComment,
     * replyReply and resetCommentAction read it to restore text.
     */
    private UserContentCache mUserContentCache;
    private SoftKeyboardStateWatcher mKeyboardWatcher;
    private AppUserContext appUserContext;

    // 被回复评论的id
    private String mCommentId = "";
    // 被回复回复的id
    private String mReplyId = "";
    /**
     * Adapter position of the replied-to comment, set in sendReply's success handler; -1 means
     * that comment is no longer in the adapter.
     */
    private int position;
    /**
     * URL of the cropped image to attach; null or empty means a text-only comment. Set in
     * onNewIntent, and cleared after a successful comment, by the image menu's delete action and
     * by resetCommentAction.
     */
    private String mCommentImageUrl;
    /**
     * True from replyAction until resetCommentAction; onSoftKeyboardClosed only resets the input
     * while it is set.
     */
    private boolean isReplyClick;
    /**
     * Copied from intent extras in onCreate: hideGroupInfo hides the large group panel,
     * isBackToMain changes what onBackPressed does, and scrollToComment makes the first comment
     * page scroll past the header.
     */
    private boolean hideGroupInfo;
    private boolean isBackToMain;
    private boolean scrollToComment;

    /**
     * Opens the detail screen for meow. When called from one of the three group screens it sets
     * hide_group_info; scrollToComment set to true makes the first loaded page move past the post
     * to the comments.
     */
    public static void launchMeowCommentActivity(Context context, Meow meow,
                                                 boolean scrollToComment) {
        Intent intent = new Intent(context, MeowDetailActivity.class);
        if (context instanceof GroupContentActivity || context instanceof GroupDiscussActivity
                || context instanceof GroupCpActivity) {
            intent.putExtra("hide_group_info", true);
        }
        intent.putExtra("meow", meow);
        intent.putExtra("scroll_to_comment", scrollToComment);
        context.startActivity(intent);
        // Only an Activity context goes through pushInActivity; other contexts start the screen
        // without it.
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
        EventLogging.onEvent(context, "meow_view", "");
    }

    /**
     * Variant whose back button leads to the app's default activity; NEW_TASK lets a non-Activity
     * context start it, and CLEAR_TOP clears any activities stacked above an existing instance of
     * this screen in the task.
     */
    public static void launchMeowCommentActivityBTM(Context context, Meow meow) {
        Intent intent = new Intent(context, MeowDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("meow", meow);
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);
        EventLogging.onEvent(context, "meow_view", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meow_comment);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            mMeow = (Meow) getIntent().getSerializableExtra("meow");
            if (mMeow != null) {
                // A post whose meow_status is "D" gets a tip and a back press; any other post
                // reports a detail-view read event with its id and share type.
                if ("D".equals(mMeow.meow_status)) {
                    showTips("猫贴已被删除");
                    onBackPressed();
                } else {
                    PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id),
                            mMeow.getMeowShareType());
                }
            }

            // Each extra defaults to false, so a plain launch shows the group panel, uses normal
            // back navigation and does not auto-scroll.
            hideGroupInfo = getIntent().getBooleanExtra("hide_group_info", false);
            isBackToMain = getIntent().getBooleanExtra("back_to_main", false);
            scrollToComment = getIntent().getBooleanExtra("scroll_to_comment", false);
        }

        // The watcher observes the comment bar layout and reports keyboard open and close events
        // to onSoftKeyboardOpened and onSoftKeyboardClosed.
        mKeyboardWatcher = new SoftKeyboardStateWatcher(mCommentLayout);
        mKeyboardWatcher.addSoftKeyboardStateListener(this);

        mMeowDetailTitle.setText(mMeow.getMeowDetailTitle());
        mCommentAdapter = new MeowCommentListAdapter(this);
        appUserContext = AppUserContext.sharedContext();
        mCommentAdapter.setReplyClickHandler(this);
        mBtnBack.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        // The header is added before setAdapter, which ListView on older Android versions
        // requires; it sits at list position 0, so comment rows start at position 1.
        if (mMeow != null) {
            addHeaderView();
        }

        // Touch-scrolling hides the keyboard; reaching the end calls loadMore until
        // onReceiveCommentResponse sets canLoadMore to false.
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ViewUtil.hideSoftKeyboard(view);
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadMore();
            }

        };
        mList.setOnScrollListener(mScrollListener);
        mList.setAdapter(mCommentAdapter);

        // 设置图片评论
        mCommentImageView.setVisibility(View.VISIBLE);
        // Comment mode starts with the camera button shown and the thumbnail hidden; onNewIntent
        // swaps them once an image is accepted.
        mCommentImage.setVisibility(View.GONE);
        mBtnCamera.setVisibility(View.VISIBLE);
        mBtnCamera.setOnClickListener(this);

        // 800 is the comment-mode cap; replyAction swaps in 200 and resetCommentAction puts 800
        // back, and the text watcher's limit tips compare against these same numbers.
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(800)});

        if (mMeow != null) {
            mCommentAdapter.setMeow(mMeow);
            // 获取评论列表
            fetchMeowDetailData(1);
        }

        // 收藏缓存
        mCache = ACache.get(this);
        // A missing favourites cache is replaced by an empty one, so favMeow can use favedMeows
        // without null checks.
        mMeowFavedCache = (MeowFavedCache) mCache.getAsObject("meowFavedCache");
        if (mMeowFavedCache == null) {
            mMeowFavedCache = new MeowFavedCache();
            mMeowFavedCache.favedMeows = new ArrayList<String>();
        }
        // 评论缓存
        mUserContentCache = (UserContentCache) mCache.getAsObject("commentCache");
        // A saved comment draft is restored only when its itemId matches this meow; a draft for
        // another post is not shown, and the first edit here overwrites or removes the
        // commentCache key.
        if (mUserContentCache != null && mUserContentCache.itemId != 0 &&
                mUserContentCache.itemId == mMeow.id) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }
        // 点赞缓存
        mCommentIdCache = (UserContentCache) mCache.getAsObject("commentIdList");
        // Ids of comments the user has banged, handed to the adapter; commentAction edits its list
        // in place and then stores the whole object under commentIdList.
        if (mCommentIdCache == null) {
            mCommentIdCache = new UserContentCache();
            mCommentIdCache.commentIdList = new ArrayList<String>();
        }
        mCommentAdapter.setCommentIdCache(mCommentIdCache);

        // 发表评论or回复
        mCommentSubmit.setOnClickListener(this);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Saves the trimmed text after every edit under a key chosen by mode: commentCache
            // tagged with the meow id in comment mode, commentReplyCache tagged with the comment
            // id when replying to a comment, or replyCache plus the reply id when replying to a
            // reply. Empty text removes that key instead. Calls to setText also run this, so
            // clearing the box after sending removes the draft, and changing mCommentId or
            // mReplyId before a setText decides which key it touches.
            @Override
            public void afterTextChanged(Editable s) {
                mUserContentCache = new UserContentCache();
                mUserContentCache.content = mContent.getText().toString().trim();
                if (TextUtils.isEmpty(mCommentId)) {
                    mUserContentCache.itemId = mMeow.id;
                    if (mUserContentCache.content.isEmpty()) {
                        mCache.remove("commentCache");
                    } else {
                        mCache.put("commentCache", mUserContentCache);
                    }
                    // The untrimmed length reaching the filter cap, 800 here and 200 in reply
                    // mode, shows a limit tip; the filter itself blocks further input.
                    if (mContent.getText().toString().length() == 800) {
                        showTips("输入字数已达最大限制");
                    }
                } else {
                    // An empty mReplyId means the reply targets the comment itself; there is a
                    // single commentReplyCache slot, so a draft for one comment replaces any other
                    // comment's.
                    if (TextUtils.isEmpty(mReplyId)) {
                        mUserContentCache.commentId = mCommentId;
                        if (mUserContentCache.content.isEmpty()) {
                            mCache.remove("commentReplyCache");
                        } else {
                            mCache.put("commentReplyCache", mUserContentCache);
                        }
                    } else {
                        mUserContentCache.replyId = mReplyId;
                        if (mUserContentCache.content.isEmpty()) {
                            mCache.remove("replyCache" + mReplyId);
                        } else {
                            mCache.put("replyCache" + mReplyId, mUserContentCache);
                        }
                    }
                    if (mContent.getText().toString().length() == 200) {
                        showTips("输入字数已达最大限制");
                    }
                }
            }
        });

        // comment点击事件
        mList.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping a row starts a reply to that comment; the header does not take part in item
            // clicks, and replyComment ignores null items, items without a user and hot-tag rows.
            mClickedComment = (CommentItem) parent.getItemAtPosition(position);
            replyComment(mClickedComment);
        });
        // comment长按事件
        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            mClickedComment = (CommentItem) parent.getItemAtPosition(position);
            // Hot-tag rows get no menu. The menu receives whether the current user wrote the
            // comment and whether they administer the post's group, taken from meow.group or, when
            // that is null, the campaign's group_info.
            if (mClickedComment != null && !mClickedComment.isHotTag) {
                boolean isSameUser = appUserContext.user().equals(mClickedComment.user);
                boolean isGroupAdmin = false;
                if (mMeow != null) {
                    if (mMeow.group != null) {
                        isGroupAdmin = mMeow.group.isGroupAdmin(appUserContext.user());
                    } else {
                        if (mMeow.campaign!= null && mMeow.campaign.group_info != null) {
                            isGroupAdmin =
                                    mMeow.campaign.group_info.isGroupAdmin(appUserContext.user());
                        }
                    }
                }
                CommentMenuFragment.show(getSupportFragmentManager(), MeowDetailActivity.this,
                        isSameUser, isGroupAdmin, "comment", mClickedComment.id);
            }
            // Returning true consumes the long press, so the row's click listener, which would
            // start a reply, does not also fire.
            return true;
        });
    }

    /**
     * Runs after the first page is set and only when comments exist: it moves from the header at
     * position 0 to the first comment at position 1. PICS_MEOW posts jump there with setSelection;
     * other posts scroll smoothly, and mScrollListener is put back on the list 200 ms later so the
     * list ends up with the paging and keyboard-hiding listener after that scroll has started.
     */
    private void scrollToComment() {
        // 滚动到评论区
        if (scrollToComment && mCommentAdapter.getCount() > 0) {
            if (mMeow.getMeowViewType() == Meow.PICS_MEOW) {
                mList.setSelection(1);
            } else {
                BaseFragment.smoothScrollToPositionFromTop(mList, 1);
                new Handler().postDelayed(() -> mList.setOnScrollListener(mScrollListener), 200);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogging.onResume(this, "MeowPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "MeowPage");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters this activity so the watcher no longer calls into it after destruction.
        if (mKeyboardWatcher != null) {
            mKeyboardWatcher.removeSoftKeyboardStateListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Accepts a cropped image for the comment from the image_url and crop_type extras. Intents
        // without image_url are ignored, and a crop_type other than 1:1, including a missing one
        // read as -1, leaves the comment bar unchanged. An accepted image appears as a tappable
        // thumbnail in place of the camera button, and the next sendComment attaches its URL.
        String imageUrl = intent.getStringExtra("image_url");
        int cropType = intent.getIntExtra("crop_type", -1);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (cropType == CropImageView.CropMode.RATIO_1_1.getId()) {
            mCommentImageUrl = imageUrl;
            ImageLoaderHelper.loadNormalImage(imageUrl, mCommentImage);
            mCommentImage.setVisibility(View.VISIBLE);
            mCommentImage.setOnClickListener(this);
            mBtnCamera.setVisibility(View.GONE);
        }
    }

    // 回复评论
    private void replyComment(CommentItem comment) {
        // Switches the input to reply-to-comment mode. mCommentId is set before setText so the
        // text watcher files the restored or cleared text under commentReplyCache. The draft comes
        // back only if it was written for this same comment; otherwise the box is cleared, and
        // that empty text makes the watcher remove the commentReplyCache entry.
        if (comment == null || comment.user == null) {
            return;
        }
        if (comment.isHotTag) {
          return;
        }

        mCommentId = comment.id;
        mReplyId = "";
        replyAction(comment.user.name);

        // 评论缓存
        mUserContentCache = (UserContentCache) mCache.getAsObject("commentReplyCache");
        if (mUserContentCache != null && mUserContentCache.commentId.equals(comment.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        } else {
            mContent.setText("");
        }
    }

    // 回复长按: 弹出菜单
    @Override
    public void replyTextLongClicked(ReplyItem item) {
        // Stores the reply for the menu callbacks, then shows the menu with the same author and
        // group-admin flags as a comment long press, tagged "reply".
        mClickedReply = item;
        boolean isSameUser = appUserContext.user().equals(item.user);
        boolean isGroupAdmin = false;
        if (mMeow != null) {
            if (mMeow.group != null) {
                isGroupAdmin = mMeow.group.isGroupAdmin(appUserContext.user());
            } else {
                if (mMeow.campaign!= null && mMeow.campaign.group_info != null) {
                    isGroupAdmin =
                            mMeow.campaign.group_info.isGroupAdmin(appUserContext.user());
                }
            }
        }
        CommentMenuFragment.show(getSupportFragmentManager(), this, isSameUser, isGroupAdmin,
                "reply", item.id);
    }

    @Override
    public void replyTextClicked(ReplyItem item) {
      mClickedReply = item;
      replyReply(item);
    }

    /**
     * Reply-to-reply mode: mCommentId becomes the parent comment, which sendReply uses to find it
     * in the adapter, and mReplyId the tapped reply. Unlike replyComment, the box keeps its
     * current text when no draft exists for this reply; a cached draft is restored only if its
     * replyId matches.
     */
    private void replyReply(ReplyItem reply) {
        if (reply == null || reply.user == null) {
            return;
        }

        mCommentId = reply.comment_id;
        mReplyId = reply.id;
        replyAction(reply.user.name);

        // 回复缓存
        mUserContentCache = (UserContentCache) mCache.getAsObject("replyCache" + mReplyId);
        if (mUserContentCache != null && mUserContentCache.replyId.equals(reply.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }
    }

    /**
     * Shared setup for both reply modes: the hint names the target user in a colored span, with
     * the name HTML-escaped so markup in a name shows as text, and a null name shows as "null"
     * through String.valueOf. It also lowers the cap to 200, hides the image controls, marks reply
     * mode for the keyboard-close check and opens the keyboard.
     */
    private void replyAction(String name) {
        mContent.setHint(Html.fromHtml("回复<font color=\"#16B8AA\">" + TextUtils.htmlEncode(String.valueOf(name)) + "</font>"));
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        mCommentImageView.setVisibility(View.GONE);
        isReplyClick = true;
        ViewUtil.showSoftKeyboard(mContent);
    }

    // 点赞评论
    private void commentAction(final CommentItem item, final ArrayList<String> commentIdList,
                               String action) {
        // Sends a bang or unbang for one comment and updates local state when a result arrives.
        // commentIdList is the list inside mCommentIdCache, so putting mCommentIdCache stores the
        // change. A bang keeps at most 50 ids by dropping the oldest: with 50 stored, index 0 is
        // removed before the new id is added, leaving 50. bang_num is raised locally and the
        // adapter redrawn without refetching.
        int type = CommentItem.OBJECT_TYPE_COMMENT;
        Observable<ResultCode> bang =
                ApiClient.init().bang(new ActionString(item.id, type, action));
        bang.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    switch (action) {
                        case "bang":
                            if (commentIdList.size() >= 50) {
                                commentIdList.remove(0);
                            }
                            commentIdList.add(item.id);
                            mCache.put("commentIdList", mCommentIdCache);
                            // 点赞数要及时更新
                            item.bang_num++;
                            mCommentAdapter.notifyDataSetChanged();
                            break;
                        case "unbang":
                            // 移除
                            commentIdList.remove(item.id);
                            mCache.put("commentIdList", mCommentIdCache);
                            // The unbang above removes the id by value; the count never goes below
                            // zero, and the redraw is skipped when it was already zero.
                            if (item.bang_num > 0) {
                                item.bang_num--;
                                // 取消点赞数量及时更新
                                mCommentAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }, new ErrorHandlerProxy(error -> showTips("操作失败")));
    }

    // 发表评论
    private void sendComment(String comment) {
        // Posts a top-level comment on the meow, adding the picked image URL and the post's
        // magazine id only when present. onClick has already disabled the submit button; both
        // outcomes re-enable it and stop the loading view.
        ViewUtil.showMONOLoadingViewStyle2(this);

        CommentAction action = new CommentAction(mMeow.id, mMeow.getObjectType(), comment);
        if (!TextUtils.isEmpty(mCommentImageUrl)) {
            action.img_url = mCommentImageUrl;
        }

        Magazine magazine = mMeow.ref_magazine;
        if (magazine != null) {
            action.magazine_id = magazine.id;
        }

        Observable<CommentItem> observable = ApiClient.init().commentAction(action);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    ViewUtil.stopMONOLoadingView(this);
                    // Clearing the text runs the watcher in comment mode, which removes the
                    // commentCache draft. The image is dropped, the new comment is added to the
                    // adapter and the list is moved to position 0, the header.
                    mContent.setText("");
                    mCommentImageUrl = "";
                    mCommentImage.setVisibility(View.GONE);
                    mBtnCamera.setVisibility(View.VISIBLE);

                    showTips("评论成功");
                    mCommentAdapter.addData(item);
                    mList.setSelection(0);
                    mCommentSubmit.setClickable(true);

                    ViewUtil.hideSoftKeyboard(mContent);
                }, new ErrorHandlerProxy(throwable -> {
                    ViewUtil.stopMONOLoadingView(this);
                    showTips("评论失败");
                    mCommentSubmit.setClickable(true);
                    EventLogging.reportJsonFailed(MeowDetailActivity.this, throwable.toString());
                }));
    }

    private void sendReply(final String content) {
        // rid stays null in reply-to-comment mode and carries mReplyId in reply-to-reply mode;
        // mCommentId is sent in both.
        String rid = null;
        if (!TextUtils.isEmpty(mReplyId)) {
            rid = mReplyId;
        }
        Observable<ReplyItem> observable =
                ApiClient.init().replyAction(new ReplyAction(content, rid, mCommentId));
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    // setText("") comes before resetCommentAction, so the watcher, still in reply
                    // mode, removes this reply's draft key. The new reply is appended to its
                    // parent's reply_list only if that comment is still in the adapter.
                    mContent.setText("");

                    position = mCommentAdapter.getPositionByCommentId(mCommentId);
                    if (position != -1) {
                        mCommentAdapter.getItem(position).reply_list.add(item);
                        mCommentAdapter.notifyDataSetChanged();
                    }

                    showTips("回复成功");
                    mCommentSubmit.setClickable(true);
                    ViewUtil.hideSoftKeyboard(mContent);
                    // Comment mode is restored only on success; on failure the reply target and
                    // text stay so the user can send again.
                    resetCommentAction();
                }, new ErrorHandlerProxy(throwable -> {
                    showTips("回复失败或内容已被删除");
                    mCommentSubmit.setClickable(true);
                    EventLogging.reportJsonFailed(MeowDetailActivity.this, throwable.toString());
                }));
    }

    /**
     * Returns the input to comment mode: clears both target ids, restores the hint, the 800 cap
     * and the camera button, and drops any picked image. The comment draft comes back only if
     * mUserContentCache still holds a draft for this meow; in reply mode the watcher replaces it
     * with objects that never set itemId.
     */
    private void resetCommentAction() {
        mCommentId = "";
        mReplyId = "";
        mContent.setHint("说点什么吧");
        mCommentImageUrl = "";
        isReplyClick = false;
        mCommentImageView.setVisibility(View.VISIBLE);
        mCommentImage.setVisibility(View.GONE);
        mBtnCamera.setVisibility(View.VISIBLE);
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(800)});
        // 对应评论缓存
        if (mUserContentCache != null && mUserContentCache.itemId != 0 &&
                mUserContentCache.itemId == mMeow.id) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }
    }

    /**
     * Requests one page of comments for this meow by page, object id and object type, showing the
     * loading view until the response or an error arrives. An error only stops the loading view,
     * leaving mCurrentPackage and canLoadMore as they were.
     */
    private void fetchMeowDetailData(int page) {
        ViewUtil.showMONOLoadingViewStyle2(this);
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("object_id", mMeow.id);
        params.put("object_type", mMeow.getObjectType());
        Observable<CommentListResponse> observable = ApiClient.init().meowComment(params);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    onReceiveCommentResponse(response);
                    ViewUtil.stopMONOLoadingView(this);
                }, new ErrorHandlerProxy(error -> ViewUtil.stopMONOLoadingView(this)));
    }

    /**
     * Merges one page into the adapter. Page 1 goes to setFirstPageData and may scroll to the
     * comments; later pages are filtered against ids already shown, e.g. with ids a, b and c shown
     * and page 2 returning c and d, only d reaches setData.
     */
    private void onReceiveCommentResponse(CommentListResponse response) {
        if (response == null) {
            return;
        }
        mCurrentPackage = response;
        // 去重
        Map<String, Boolean> bitmap = new HashMap<>();
        for (int i = 0; i < mCommentAdapter.getCount(); i++) {
            CommentItem item = mCommentAdapter.getItem(i);
            bitmap.put(item.id, true);
        }

        if (mCurrentPackage.page == 1) {
            mCommentAdapter.setFirstPageData(mCurrentPackage);
            scrollToComment();
        } else {
            ArrayList<CommentItem> commentList = new ArrayList<>(mCurrentPackage.comment_list.size());
            for (CommentItem item : mCurrentPackage.comment_list) {
                if (!bitmap.containsKey(item.id)) {
                    commentList.add(item);
                }
            }
            mCommentAdapter.setData(commentList);
        }

        // 最后一页
        if (mCurrentPackage == null || mCurrentPackage.comment_list.isEmpty()) {
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * Ignores the page number passed by EndlessScrollListener and asks for the page after the last
     * one received, or page 1 if none has arrived; a failed request leaves that next number
     * unchanged.
     */
    private void loadMore() {
        int nextPage = 1;
        if (mCurrentPackage != null) {
            nextPage = mCurrentPackage.page + 1;
        }
        fetchMeowDetailData(nextPage);
    }

    /**
     * Builds the list header: a group or campaign panel above the post itself. The group comes
     * from meow.group or, when that is null, the campaign's group_info; with neither, the large
     * group panel is hidden.
     */
    private void addHeaderView() {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.view_meow_detail_header, null);
        mGroupInfo = (RelativeLayout) headerView.findViewById(R.id.group_info);
        mSimpleGroupInfo = (RelativeLayout) headerView.findViewById(R.id.simple_group_info);
        TextView groupTypeText = (TextView) headerView.findViewById(R.id.group_type_text);
        TextView groupName = (TextView) headerView.findViewById(R.id.group_name);
        ImageView groupBg = (ImageView) headerView.findViewById(R.id.group_bg);
        ImageView groupAvatar = (ImageView) headerView.findViewById(R.id.group_avatar);
        GifImageView groupGifAvatar = (GifImageView) headerView.findViewById(R.id.group_gif_avatar);
        ImageView iconV = (ImageView) headerView.findViewById(R.id.icon_v);
        TextView groupType = (TextView) headerView.findViewById(R.id.group_type);
        TextView groupDesc = (TextView) headerView.findViewById(R.id.group_desc);
        FrameLayout coverFrame = (FrameLayout) headerView.findViewById(R.id.meow_view_cover_frame);
        mJoinGroup = (ImageView) headerView.findViewById(R.id.join_group);

        Group group = null;
        if (mMeow.group != null) {
            group = mMeow.group;
        } else {
            if (mMeow.campaign != null) {
                if (mMeow.campaign.group_info != null) {
                    group = mMeow.campaign.group_info;
                }
            }
        }

        if (group != null) {
            int groupId = group.id;
            // When hidden, the rest of the group setup is skipped, including the join-status
            // request and both click listeners.
            if (hideGroupInfo) {
                mGroupInfo.setVisibility(View.GONE);
            } else {
                // Label text: a campaign post shows the campaign title; otherwise a cert_kind_id
                // of 1 takes precedence over the group kind, and a kind matching neither constant
                // leaves the label as inflated.
                if (mMeow.campaign != null) {
                    groupTypeText.setText("来自活动");
                    groupName.setText(mMeow.campaign.title);
                } else {
                    groupName.setText(group.name);
                    int kind = group.kind;
                    if (group.cert_kind_id == 1) {
                        groupTypeText.setText("来自造物主");
                    } else if (kind == Group.GROUP_KIND_CONTENT) {
                        groupTypeText.setText("来自主题站");
                    } else if (kind == Group.GROUP_KIND_MEOW) {
                        groupTypeText.setText("来自小组");
                    }
                }

                // simpleGroup and later finalGroup are effectively final copies of group, which
                // the lambdas need because group is assigned more than once above.
                Group simpleGroup = group;
                // Anonymous users are sent to login; others open the campaign page for campaign
                // posts, or else the group page.
                mSimpleGroupInfo.setOnClickListener(view -> {
                    if (appUserContext.isAnonymityUser()) {
                        LoginActivity.launchLoginActivity(MeowDetailActivity.this);
                    } else {
                        if (mMeow.campaign != null) {
                            CampaignContentActivity.launchCampaignContentActivity(
                                    MeowDetailActivity.this, mMeow.campaign);
                        } else {
                            MONORouter.startGroupActivity(MeowDetailActivity.this, simpleGroup,
                                    "meow_view_detail");
                        }
                    }
                });
                // configureJoinGroupView answers on the main thread only after this method
                // returns, so the visibility test below sees the panel as inflated, not as the
                // join status sets it.
                configureJoinGroupView(groupId);
                if (mGroupInfo.getVisibility() == View.VISIBLE) {
                    mJoinGroup.setOnClickListener((v) -> joinGroup(simpleGroup));

                    // bg
                    if (group.thumb != null) {
                        // The background image is requested at the full screen width by 100 dp.
                        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                        int height = ViewUtil.dpToPx(100);
                        group.thumb.displayImageBySize(groupBg, width, height);
                    }

                    // icon V
                    if (group.isMonoVipGroup()) {
                        // VIP groups get the white V badge, discussion groups the discussion
                        // badge, and other groups no badge.
                        iconV.setVisibility(View.VISIBLE);
                        iconV.setImageResource(R.drawable.icon_v_white);
                    } else if (group.isMonoDiscussGroup()) {
                        iconV.setVisibility(View.VISIBLE);
                        iconV.setImageResource(R.drawable.icon_discuss_group_white);
                    } else {
                        iconV.setVisibility(View.GONE);
                    }

                    // avatar
                    if (!TextUtils.isEmpty(group.logo_url)) {
                        // Avatars are 60 dp squares. A GIF logo is animated only when
                        // NetUtil.isMobile is false; otherwise, and for non-GIF URLs, a static
                        // cropped image is loaded. The unused view becomes INVISIBLE rather than
                        // GONE, so it keeps its place in the layout.
                        int size = ViewUtil.dpToPx(60);
                        boolean isMobile = NetUtil.isMobile(this);
                        if (ImageUtils.isGifByUrl(group.logo_url) && !isMobile) {
                            GifImageViewLoader.sharedLoader(this).loadGifCropBySize(groupGifAvatar,
                                    String.valueOf(group.id), group.logo_url, size, size);
                            groupGifAvatar.setVisibility(View.VISIBLE);
                            groupAvatar.setVisibility(View.INVISIBLE);
                        } else {
                            ImageLoaderHelper.displayCropImageBySize(group.logo_url, size, size,
                                    groupAvatar);
                            groupGifAvatar.setVisibility(View.INVISIBLE);
                            groupAvatar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without a logo, the badge and both avatar views are removed from the
                        // layout.
                        iconV.setVisibility(View.GONE);
                        groupGifAvatar.setVisibility(View.GONE);
                        groupAvatar.setVisibility(View.GONE);
                    }

                    // group type
                    if (!TextUtils.isEmpty(group.name)) {
                        groupType.setText(group.name);
                    }

                    groupDesc.setText(group.getGroupSloganDesc());

                    Group finalGroup = group;
                    mGroupInfo.setOnClickListener(
                            (v) -> MONORouter.startGroupActivity(MeowDetailActivity.this, finalGroup,
                                    "meow_view_detail"));
                }
            }
        } else {
            mGroupInfo.setVisibility(View.GONE);
        }

        // The post view is chosen by the meow's view type and configured for the detail bar. A tap
        // opens the referenced magazine at this meow when it has one with a non-zero id; otherwise
        // the view's own click handling runs.
        BaseMeowView meowDetailView = MeowViewFactory.getDetailMeowViewWithType(this,
                mMeow.getMeowViewType());
        meowDetailView.configureMeow(mMeow, Meow.VIEW_BAR_TYPE_DETAIL);
        meowDetailView.setOnClickListener((v) -> {
            Magazine magazine = mMeow.ref_magazine;
            if (magazine != null && magazine.id != 0) {
                MagazineActivity.startMagazineActivity(ActivityUtils.getActivity(v.getContext()),
                        magazine.id, mMeow.id);
            } else {
                meowDetailView.onItemViewClick();
            }
        });
        coverFrame.addView(meowDetailView);

        // Not selectable: the header does not take part in item clicks or long presses, but still
        // holds position 0.
        mList.addHeaderView(headerView, null, false);
    }

    /**
     * Hides the join button on success, and a success type of 1 also calls
     * JoinGroupUtil.showOpenPushDialog for the group; a failure leaves the button as it is.
     */
    private void joinGroup(Group group) {
        JoinGroupUtil.joinGroup(MeowDetailActivity.this, group,
                new JoinGroupUtil.JoinGroupListener() {
                    @Override
                    public void onSuccess(int type) {
                        mJoinGroup.setVisibility(View.GONE);
                        if (type == 1) {
                            JoinGroupUtil.showOpenPushDialog(MeowDetailActivity.this, group);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * Sets panel visibility from the join status: has_joined of 0 shows the large panel and a
     * fading-in join button, with the compact panel only for campaign posts; any other value hides
     * the large panel and the button and shows the compact panel. On error only the join button is
     * hidden, leaving both panels as they were.
     */
    private void configureJoinGroupView(int groupId) {
        Observable<JoinStatus> status = ApiClient.init().checkJoinGroup(groupId);
        status.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(joinStatus -> {
                    if (joinStatus.has_joined == 0) {
                        mJoinGroup.startAnimation(
                                AnimationUtils.loadAnimation(this, R.anim.abc_fade_in));
                        mJoinGroup.setVisibility(View.VISIBLE);
                        mGroupInfo.setVisibility(View.VISIBLE);
                        if (mMeow != null && mMeow.campaign != null) {
                            mSimpleGroupInfo.setVisibility(View.VISIBLE);
                        } else {
                            mSimpleGroupInfo.setVisibility(View.GONE);
                        }
                    } else {
                        mGroupInfo.setVisibility(View.GONE);
                        mJoinGroup.setVisibility(View.GONE);
                        mSimpleGroupInfo.setVisibility(View.VISIBLE);
                    }
                }, new ErrorHandlerProxy(error -> {
                    LogUtil.e("meow_detail", "checkJoinWithGroup: failure");
                    mJoinGroup.setVisibility(View.GONE);
                }));
    }

    /**
     * Handles the five views this activity registers itself on: back, settings, camera, submit and
     * the image thumbnail.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentSubmit:
                // Anonymous users go to login before anything is sent. Blank or whitespace-only
                // text does nothing; otherwise the button is disabled until the request finishes,
                // and a non-empty mCommentId selects a reply over a comment.
                String content = mContent.getText().toString().trim();
                if (appUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(this);
                    return;
                }
                if (content.length() > 0) {
                    mCommentSubmit.setClickable(false);
                    if (mCommentId != null && !mCommentId.isEmpty()) {
                        // 回复
                        sendReply(content);
                    } else {
                        sendComment(content);
                    }
                }
                break;
            case R.id.comment_image:
                showImageMenu();
                break;
            // The picker is asked for a 1:1 crop, the only crop mode onNewIntent accepts.
            case R.id.btn_camera:
                if (appUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(this);
                } else {
                    PhotoPickerActivity.launchPhotoPickerActivity(MeowDetailActivity.this,
                            CropImageView.CropMode.RATIO_1_1.getId());
                }
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_setting:
                settingBtnAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // For screens opened with back_to_main, back starts the app's default activity, passes
        // this one to BaseActivity.popOutActivity and finishes it instead of the usual back
        // navigation.
        if (isBackToMain) {
            MONORouter.backToAppDefaultActivity(this);
            BaseActivity.popOutActivity(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Menu for the attached image: change reopens the picker with a 1:1 crop, and delete drops the
     * URL and brings the camera button back. Both dismiss through mDialog, which this method sets
     * to the dialog it creates.
     */
    private void showImageMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MeowMenuStyle);
        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = lif.inflate(R.layout.view_image_menu, null);
        LinearLayout btnChange = (LinearLayout) menuView.findViewById(R.id.btn_change);
        LinearLayout btnDel = (LinearLayout) menuView.findViewById(R.id.btn_delete);
        btnChange.setOnClickListener((v) -> {
            mDialog.dismiss();
            PhotoPickerActivity.launchPhotoPickerActivity(MeowDetailActivity.this,
                    CropImageView.CropMode.RATIO_1_1.getId());
        });
        btnDel.setOnClickListener((v) -> {
            mDialog.dismiss();
            mCommentImageUrl = "";
            mCommentImage.setVisibility(View.GONE);
            mBtnCamera.setVisibility(View.VISIBLE);
        });

        builder.setView(menuView);
        builder.setCancelable(true);
        mDialog = builder.create();
        mDialog.show();
    }

    // 评论设置按钮
    private void settingBtnAction() {
        // Anonymous users go to login. Others get the post menu: its author sees delete, anyone
        // else sees report and down; open-in-browser is always shown and favourite keeps its
        // inflated visibility.
        if (appUserContext.isAnonymityUser()) {
            LoginActivity.launchLoginActivity(this);
        } else {
            boolean isSameUser = appUserContext.user().equals(mMeow.user);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MeowMenuStyle);
            LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View menuView = lif.inflate(R.layout.view_meow_menu, null);
            LinearLayout btnFav = (LinearLayout) menuView.findViewById(R.id.btn_fav);
            LinearLayout btnReport = (LinearLayout) menuView.findViewById(R.id.btn_report);
            LinearLayout btnDelete = (LinearLayout) menuView.findViewById(R.id.btn_delete);
            LinearLayout btnDown = (LinearLayout) menuView.findViewById(R.id.btn_down);
            LinearLayout btnOpenBrowser = (LinearLayout) menuView.findViewById(R.id.btn_open_browser);
            if (isSameUser) {
                btnReport.setVisibility(View.GONE);
                btnDown.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener((v) -> deleteMeow());
            } else {
                btnReport.setVisibility(View.VISIBLE);
                btnDown.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);
                btnReport.setOnClickListener((v) -> reportMeow());
                btnDown.setOnClickListener((v) -> downMeowAction());
            }

            btnOpenBrowser.setVisibility(View.VISIBLE);
            btnOpenBrowser.setOnClickListener((v) -> openBrowser());
            btnFav.setOnClickListener((v) -> favMeow());
            builder.setView(menuView);
            builder.setCancelable(true);
            mDialog = builder.create();
            mDialog.show();
        }
    }

    private void openBrowser() {
        mDialog.dismiss();
        // Hands the post's URL to whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(mMeow.getMeowUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    // 收藏猫贴
    private void favMeow() {
        // Favourites the post with the "like" action; only a response reporting success updates
        // the local cache.
        mDialog.dismiss();
        Action favAction = new Action(mMeow.id, mMeow.getObjectType(), "like");
        ApiClient.init().favoriteAction(favAction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        showTips("收藏成功");
                        // 缓存已收藏猫贴，最多200条
                        if (!mMeowFavedCache.favedMeows.contains(String.valueOf(mMeow.id))) {
                            // favedMeows holds at most 200 ids as strings, oldest first: with 200
                            // stored, index 0 is dropped before the new id is added. An id already
                            // present is not added again, so its position is not refreshed.
                            if (mMeowFavedCache.favedMeows.size() >= 200) {
                                mMeowFavedCache.favedMeows.remove(0);
                            }
                            mMeowFavedCache.favedMeows.add(String.valueOf(mMeow.id));
                            mCache.put("meowFavedCache", mMeowFavedCache);
                        }
                    }
                }, new ErrorHandlerProxy(error -> LogUtil.e("meow_detail",
                        "favMeow: failure")));
    }

    // down猫贴
    private void downMeowAction() {
        // Asks for confirmation before sending the "down" action; the negative button only closes
        // the dialog.
        mDialog.dismiss();
        if (AppUserContext.sharedContext().isAnonymityUser()) {
            LoginActivity.launchLoginActivity(this);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("不喜欢这篇内容吗？")
                .setPositiveButton("不喜欢", (dialog, which) -> {
                    dialog.dismiss();
                    Action downAction = new Action(mMeow.id, mMeow.getObjectType(), "down");
                    ApiClient.init().downMeow(downAction)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                if (response.isSuccess()) {
                                    showTips("操作成功");
                                }
                            }, new ErrorHandlerProxy(error -> LogUtil.e("down_meow", "failure")));
                })
                .setNegativeButton("再想想", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void reportMeow() {
        mDialog.dismiss();
        // Reports the post itself with a null action string; a tip appears only when the response
        // reports success.
        Action reportAction = new Action(mMeow.id, mMeow.getObjectType(), null);
        ApiClient.init().reportMeow(reportAction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        showTips("举报成功");
                    }
                }, new ErrorHandlerProxy(error -> LogUtil.e("meow_detail",
                        "reportMeow: failure")));
    }

    private void deleteMeow() {
        mDialog.dismiss();
        // The delete URL comes from MonoUrlDispatchUtils for this meow's id and type; an empty URL
        // sends nothing. On success the screen closes.
        String url = MonoUrlDispatchUtils.getMeowUrl(mMeow.id, mMeow.getObjectType());
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ApiClient.init().deleteAction(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        showTips("删除成功");
                        finish();
                    }
                }, new ErrorHandlerProxy(error -> LogUtil.e("meow_detail",
                        "deleteAction: failure")));
    }


    // 点赞&取消点赞
    @Override
    public void bangClick(CommentItem item) {
      // Both bang callbacks pass the list inside mCommentIdCache, which commentAction edits and
      // then stores as a whole.
      commentAction(item, mCommentIdCache.commentIdList, "bang");
    }

    @Override
    public void unBangClick(CommentItem item) {
      commentAction(item, mCommentIdCache.commentIdList, "unbang");
    }

    @Override
    public void reportClick(String actionType) {

      // actionType is the tag the long-press handlers gave CommentMenuFragment.show, "comment" or
      // "reply", and the target is the item stored at that long press; any other tag does nothing.
      if (appUserContext.isAnonymityUser()) {
        LoginActivity.launchLoginActivity(this);
        return;
      }
      // 举报
      if (actionType.equals("comment")) {
        reportAction(mClickedComment.id, CommentItem.OBJECT_TYPE_COMMENT);
      } else if (actionType.equals("reply")) {
        reportAction(mClickedReply.id, ReplyItem.OBJECT_TYPE_REPLY);
      }
    }

    private void reportAction(String id, int objectType) {
      ApiClient.init().report(new ReportAction(id, objectType))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(resp -> {
            if (resp.isSuccess()) {
              showTips("举报成功");
            }
          }, new ErrorHandlerProxy(error -> LogUtil.e("meow_detail",
              "reportMeow: failure")));
    }

    // 删除评论or回复
    @Override
    public void deleteClick(String actionType) {
      // 删除
      if (actionType.equals("comment")) {
        // Deletes the stored comment or reply chosen by the same tag; any other tag does nothing.
        deleteAction(actionType,  mClickedComment.id);
      } else if (actionType.equals("reply")) {
        deleteAction(actionType,  mClickedReply.id);
      }
    }

    private void deleteAction(String type, String cid) {
      // The path joins tag and id, e.g. type "reply" with id 42 gives "reply/42/". A deleted
      // comment is removed from the adapter; a deleted reply is removed from its parent's
      // reply_list and replies_num lowered but not below zero, only if the parent is still listed.
      String url = String.format("%s/%s/", type, cid);
      ApiClient.init().deleteAction(url)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(resp -> {
            showTips("删除成功");
            if (type.equals("comment")) {
              mCommentAdapter.deleteCommentItem(mClickedComment);
            } else if (type.equals("reply")) {
              int pos = mCommentAdapter.getPositionByCommentId(mClickedReply.comment_id);
              if (pos != -1) {
                CommentItem item = mCommentAdapter.getItem(pos);
                item.reply_list.remove(mClickedReply);
                if (item.replies_num > 0) {
                  item.replies_num--;
                }
                mCommentAdapter.notifyDataSetChanged();
              }
            }
          }, new ErrorHandlerProxy(error -> LogUtil.e("meow_detail",
              "deleteAction: failure")));
    }

    @Override
    public void copyClick(String actionType) {
      // Any tag other than "comment" copies the stored reply's text; the tag also goes to the
      // clipboard helper.
      if (actionType.equals("comment")) {
        TextUtil.copyToClipboard(this, mClickedComment.text, actionType);
      } else {
        TextUtil.copyToClipboard(this, mClickedReply.text, actionType);
      }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeight) {
    }

    @Override
    public void onSoftKeyboardClosed() {
        // Closing the keyboard on an empty box in reply mode drops the reply target and restores
        // comment mode; with text present, reply mode stays, and comment mode is left untouched.
        if (TextUtils.isEmpty(mContent.getText().toString()) && isReplyClick) {
            resetCommentAction();
        }
    }
}
