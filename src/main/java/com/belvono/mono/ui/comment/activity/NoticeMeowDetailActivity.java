/*
 * Shows one meow post that was opened from a notice. The launcher passes an id and a type,
 * onCreate checks them, and fetchMeowInfo loads the post; only a successful load calls initView,
 * which builds the list header, the comment adapter, the input box and the caches. Comments are
 * loaded page by page through fetchMeowDetailCommentData and onReceiveCommentResponse, driven by
 * the endless scroll listener and guarded by isLoading. A single input box serves both top-level
 * comments and replies: mCommentId and mReplyId choose the mode, each edit saves a draft to ACache
 * under a key for that mode, and resetCommentAction switches back to comment mode. Menu callbacks
 * for the post, comments and replies map to network calls for favourite, dislike, report, delete,
 * bang and copy.
 */
package com.belvono.mono.ui.comment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.isseiaoki.simplecropview.CropImageView;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.CommentListResponse;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.MeowFavedCache;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.model.request.ActionString;
import com.belvono.mono.model.request.CommentAction;
import com.belvono.mono.model.request.ReplyAction;
import com.belvono.mono.model.request.ReportAction;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.CommentMenuItemClickListener;
import com.belvono.mono.ui.comment.SoftKeyboardStateWatcher;
import com.belvono.mono.ui.comment.adapter.MeowCommentListAdapter;
import com.belvono.mono.ui.comment.fragment.CommentMenuFragment;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoticeMeowDetailActivity extends BaseActivity implements View.OnClickListener, MeowCommentListAdapter.ReplyTextClickHandler, CommentMenuItemClickListener, SoftKeyboardStateWatcher.SoftKeyboardStateListener{

    /**
     * Keys for the int extras read in onCreate, where -1 is the default that means the extra is
     * missing.
     */
    public final static String MEOW_ID = "meowId";
    public final static String MEOW_TYPE = "meow_type";

    /**
     * An empty mCommentId means the box posts a top-level comment. A non-empty one means a reply
     * to that comment, and a non-empty mReplyId also targets one reply under it. onClick, the text
     * watcher and sendReply all branch on these two values.
     */
    private String mCommentId = "";
    private String mReplyId = "";
    /**
     * Set by onNewIntent when the photo picker returns a square crop. It is sent with the next
     * top-level comment and cleared after a successful send, by the image menu's delete, or by
     * resetCommentAction.
     */
    private String mCommentImageUrl;
    /**
     * The comment or reply that was last tapped or long-pressed. The menu callbacks (report,
     * delete, copy) read these fields, so they are assigned before CommentMenuFragment.show runs.
     */
    private CommentItem mClickedComment;
    private ReplyItem mClickedReply;
    /**
     * True while the box is in reply mode. onSoftKeyboardClosed uses it to decide whether an empty
     * box should return to comment mode.
     */
    private boolean isReplyClick;
    /**
     * Persisted list of comment ids that the user has banged. The adapter gets it as well, and
     * commentAction keeps it to at most 50 entries.
     */
    private UserContentCache mCommentIdCache;
    /**
     * Holds the last draft object, either loaded from the cache or rebuilt on each edit.
     * resetCommentAction reads it to restore a top-level draft.
     */
    private UserContentCache mUserContentCache;
    private ACache mCache;
    /**
     * Persisted meow ids, stored as strings, that were favourited from here. favMeow keeps the
     * list to at most 200 entries.
     */
    private MeowFavedCache mMeowFavedCache;
    private Meow mMeow;
    private AlertDialog mDialog;
    /**
     * Adapter index of the comment that received the last reply, or -1 when that comment is not on
     * any loaded page.
     */
    private int position;
    private SoftKeyboardStateWatcher mKeyboardWatcher;
    private AppUserContext appUserContext;

    /**
     * Last comment page received. loadMore takes its page number and adds 1.
     */
    private CommentListResponse mCurrentPackage;
    private MeowCommentListAdapter mCommentAdapter;
    private EndlessScrollListener mScrollListener;

    private RelativeLayout mGroupInfo;
    private RelativeLayout mSimpleGroupInfo;
    private ImageView mJoinGroup;

    /**
     * Set before each page request and cleared on both success and failure, so onLoadMore cannot
     * start a second request while one is still pending.
     */
    private boolean isLoading;

    /**
     * Starts the screen for a given post. The push-in transition is applied only when the caller
     * is an Activity, because it needs one; a plain Context just starts the activity. The view
     * event is logged in either case.
     */
    public static void launchNoticeMeowDetailActivity(Context context, int meowId, int meowType) {
        Intent intent = new Intent(context, NoticeMeowDetailActivity.class);
        intent.putExtra(MEOW_ID, meowId);
        intent.putExtra(MEOW_TYPE, meowType);
        context.startActivity(intent);

        if (context instanceof Activity) {
            pushInActivity((Activity)context);
        }

        EventLogging.onEvent(context, "meow_view", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind has to run after setContentView, because the @BindView fields at the
        // bottom are looked up in that layout and stay null until bind.
        setContentView(R.layout.activity_meow_comment);

        ButterKnife.bind(this);

        // Only the back button is wired here. Every other handler reads mMeow, so they are
        // attached in initView once the post has loaded.
        mBtnBack.setOnClickListener(this);

        appUserContext = AppUserContext.sharedContext();

        if (getIntent() != null) {
            int meowId = getIntent().getIntExtra(MEOW_ID, -1);
            int meowType = getIntent().getIntExtra(MEOW_TYPE, -1);

            // If either extra is missing (-1), the screen shows a tip and sends no request, so the
            // list and the input box are never set up.
            if (meowId == -1 || meowType == -1) {
                showTips("参数错误");
            } else {
                fetchMeowInfo(meowId, meowType);
            }
        }
    }

    /**
     * Requires mMeow to be non-null; fetchMeowInfo calls this only after it accepts a post. The
     * adapter must exist before the first page request so the response has somewhere to go. The
     * header is added before setAdapter because older ListView versions accept header views only
     * before an adapter is set.
     */
    private void initView() {
        mMeowDetailTitle.setText(mMeow.getMeowDetailTitle());

        mCommentAdapter = new MeowCommentListAdapter(this);
        mCommentAdapter.setReplyClickHandler(this);

        mBtnSetting.setOnClickListener(this);
        mCommentAdapter.setMeow(mMeow);

        // The response is delivered on the main thread through observeOn, so it always runs after
        // this method returns. That means mScrollListener is already assigned when
        // onReceiveCommentResponse reads canLoadMore.
        fetchMeowDetailCommentData(1);
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging the list.
                if (scrollState== AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ViewUtil.hideSoftKeyboard(view);
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The scroll listener may call this again while a page is still loading, and the
                // flag drops those calls.
                if (!isLoading) {
                    loadMore();
                }
            }
        };
        mList.setOnScrollListener(mScrollListener);

        addHeaderView();
        mList.setAdapter(mCommentAdapter);

        mCommentImageView.setVisibility(View.VISIBLE);
        mCommentImage.setVisibility(View.GONE);
        mBtnCamera.setVisibility(View.VISIBLE);

        mBtnCamera.setOnClickListener(this);
        mCommentSubmit.setOnClickListener(this);
        // Top-level comments allow 800 characters. replyAction lowers the limit to 200, and
        // resetCommentAction sets it back to 800.
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(800)});
        mContent.setOnClickListener(this);

        // Watches the comment layout for the keyboard opening and closing. Only the close event
        // matters, because it lets an empty reply return to comment mode.
        mKeyboardWatcher = new SoftKeyboardStateWatcher(mCommentLayout);
        mKeyboardWatcher.addSoftKeyboardStateListener(this);

        // 获取mCache缓存的 收藏过的Meow的id
        mCache = ACache.get(this);
        // Missing cache entries are replaced with empty objects, so later code can add to the
        // lists without null checks.
        mMeowFavedCache = (MeowFavedCache) mCache.getAsObject("meowFavedCache");
        if (mMeowFavedCache == null) {
            mMeowFavedCache = new MeowFavedCache();
            mMeowFavedCache.favedMeows = new ArrayList<>();
        }

        mUserContentCache = (UserContentCache) mCache.getAsObject("commentCache");
        if (mUserContentCache != null) {
            // Restores the saved top-level draft only when its itemId is this post's id; a zero
            // itemId never matches.
            if (mUserContentCache.itemId != 0 && mUserContentCache.itemId == mMeow.id) {
                mContent.setText(mUserContentCache.content);
                mContent.setSelection(mUserContentCache.content.length());
            }
        }

        mCommentIdCache = (UserContentCache) mCache.getAsObject("commentIdList");
        if (mCommentIdCache == null) {
            mCommentIdCache = new UserContentCache();
            mCommentIdCache.commentIdList = new ArrayList<>();
        }

        mCommentAdapter.setCommentIdCache(mCommentIdCache);

        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces the draft object and stores it under a key chosen by the
                // current mode. Top-level comments use commentCache tagged with the meow id.
                // Replies to a comment use the single commentReplyCache slot tagged with that
                // comment id. Replies to a reply use replyCache plus the reply id. Empty trimmed
                // text deletes the key, so clearing the box after a send also removes that draft.
                mUserContentCache = new UserContentCache();
                mUserContentCache.content = mContent.getText().toString().trim();
                if (TextUtils.isEmpty(mCommentId)) {
                    mUserContentCache.itemId = mMeow.id;
                    if (mUserContentCache.content.isEmpty()) {
                        mCache.remove("commentCache");
                    } else {
                        mCache.put("commentCache", mUserContentCache);
                    }
                    // LengthFilter stops the text at 800 characters, so equality means the limit
                    // has been reached. The check uses the untrimmed length, while the draft
                    // stores the trimmed text.
                    if (mContent.getText().toString().length() == 800) {
                        showTips("输入字数已达最大限制");
                    }
                } else {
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
                    // This is the same limit check for reply mode, which uses the 200-character
                    // filter set by replyAction.
                    if (mContent.getText().toString().length() == 200) {
                        showTips("输入字数已达最大限制");
                    }
                }
            }
        });

        // Tapping a row starts a reply to that comment. The header was added as non-selectable
        // with null data, and replyComment returns early on null anyway.
        mList.setOnItemClickListener((parent, v, index, id) -> {
            mClickedComment = (CommentItem) parent.getItemAtPosition(index);

            replyComment(mClickedComment);
        });

        // Long-pressing a comment opens its menu. Hot-tag rows are skipped. The owner flag
        // compares users with equals, and the admin flag comes from the post's group, or from the
        // campaign's group when the post has none. Returning true consumes the event, so no item
        // click follows.
        mList.setOnItemLongClickListener((parent, v, index, id) -> {
            CommentItem comment = (CommentItem) parent.getItemAtPosition(index);
            mClickedComment = comment;

            if (mClickedComment != null && !mClickedComment.isHotTag) {
                boolean isOwner = appUserContext.user().equals(mClickedComment.user);
                boolean isAdmin = false;
                if (mMeow != null) {
                    if (mMeow.group != null) {
                        isAdmin = mMeow.group.isGroupAdmin(appUserContext.user());
                    } else if (mMeow.campaign != null && mMeow.campaign.group_info != null) {
                        isAdmin = mMeow.campaign.group_info.isGroupAdmin(appUserContext.user());
                    }
                }
                // The "comment" type string is passed back to reportClick, deleteClick and
                // copyClick, which use it to choose mClickedComment over mClickedReply.
                CommentMenuFragment.show(getSupportFragmentManager(), this, isOwner, isAdmin, "comment", mClickedComment.id);
            }


            return true;
        });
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The photo picker sends its result back through this method. Only a 1:1 crop is accepted,
        // which matches the mode requested by the camera button and the image menu. Any other crop
        // type, or an empty URL, leaves the composer unchanged.
        String imageUrl = intent.getStringExtra("image_url");
        int cropType = intent.getIntExtra("crop_type", -1);
        if (!TextUtils.isEmpty(imageUrl) && cropType == CropImageView.CropMode.RATIO_1_1.getId()) {
            mCommentImageUrl = imageUrl;
            ImageLoaderHelper.loadNormalImage(imageUrl, mCommentImage);
            mCommentImage.setVisibility(View.VISIBLE);
            // Once an image is shown, the camera button is hidden and tapping the thumbnail opens
            // the change/delete menu.
            mCommentImage.setOnClickListener(this);
            mBtnCamera.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher is created only in initView, so it is still null if the post never loaded.
        if (mKeyboardWatcher != null) {
            mKeyboardWatcher.removeSoftKeyboardStateListener(this);
        }
    }

    /**
     * Shows the loading view first, then builds the post URL from the id and type. On success the
     * body is parsed twice with Gson: once as Result to read the r flag, and once as Meow. Only a
     * post that is present and not marked deleted is stored in mMeow and passed to initView.
     */
    private void fetchMeowInfo(int meowId, int meowType) {
        ViewUtil.showMONOLoadingView(this, mRootView, getResources().getColor(R.color.loading_color_gray));

        if (meowId == -1 || meowType == -1) {
            return;
        }

        String url = MonoUrlDispatchUtils.getMeowUrl(meowId, meowType);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ApiClient.init().meowInfoByUrlWithResult(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( json -> {
                    try {
                        // The body can be read only once, so the same string is used for both
                        // parses.
                        String jString = json.string();
                        ViewUtil.stopMONOLoadingView(mRootView);

                        Result result = new Gson().fromJson(jString, Result.class);
                        if (result != null) {
                            // An r value of 1 means the server reports the post as missing, so the
                            // screen goes straight to meowNotFound.
                            if (result.r == 1) {
                                meowNotFound();
                                return;
                            }
                        }

                        Meow meow = new Gson().fromJson(jString, Meow.class);
                        if (meow == null) {
                        } else if ("D".equals(meow.meow_status)) {
                           meowNotFound();
                        } else {
                           mMeow = meow;

                           initView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ViewUtil.stopMONOLoadingView(mRootView);
                        showTips("网络错误,请稍后再试");
                    }
                }, new ErrorHandlerProxy( throwable -> {
                    ViewUtil.stopMONOLoadingView(mRootView);

                    showTips("网络错误,请稍后再试");
                }));
    }

    /**
     * Shows a deleted-post tip and leaves the screen through the normal back path.
     */
    private void meowNotFound() {
        showTips("喵贴已被删除");
        onBackPressed();
    }

    /**
     * Switches the box to reply-to-comment mode. mCommentId is set and mReplyId cleared before
     * setText, so the text watcher fired by setText already writes under the reply-to-comment key.
     * The single commentReplyCache slot is restored only when its commentId matches; otherwise the
     * box is cleared, and that empty text makes the watcher remove the slot.
     */
    private void replyComment(CommentItem comment) {
        if (comment == null || comment.user == null || comment.isHotTag) {
            return;
        }

        mCommentId = comment.id;
        mReplyId = "";

        replyAction(comment.user.name);

        mUserContentCache = (UserContentCache) mCache.getAsObject("commentReplyCache");
        if (mUserContentCache != null && mUserContentCache.commentId.equals(comment.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        } else {
            mContent.setText("");
        }
    }

    @Override
    public void replyTextLongClicked(ReplyItem reply) {
        mClickedReply = reply;
        boolean isOwner = appUserContext.user().equals(reply.user);
        boolean isAdmin = false;
        if (mMeow != null) {
            if (mMeow.group != null) {
                isAdmin = mMeow.group.isGroupAdmin(appUserContext.user());
            } else if (mMeow.campaign != null && mMeow.campaign.group_info != null) {
                isAdmin = mMeow.campaign.group_info.isGroupAdmin(appUserContext.user());
            }
        }
        CommentMenuFragment.show(getSupportFragmentManager(), this, isOwner, isAdmin, "reply", reply.id);
    }

    @Override
    public void replyTextClicked(ReplyItem reply) {
        mClickedReply = reply;
        replyReply(reply);
    }

    /**
     * Replies to a reply are still sent under the parent comment, so mCommentId takes
     * reply.comment_id and mReplyId takes the reply's own id. The draft key includes the reply id.
     * If no draft is found, the current text stays in the box, which differs from replyComment.
     */
    private void replyReply(ReplyItem reply) {
        if (reply == null) {
            return;
        }

        mCommentId = reply.comment_id;
        mReplyId = reply.id;

        replyAction(reply.user.name);

        mUserContentCache = (UserContentCache) mCache.getAsObject("replyCache" + mReplyId);
        if (mUserContentCache != null) {
            if (mUserContentCache.replyId.equals(reply.id)) {
                mContent.setText(mUserContentCache.content);
                mContent.setSelection(mUserContentCache.content.length());
            }
        }
    }

    private void replyAction(String userName) {
        // The user name is HTML-encoded before it goes into the hint, so a name that contains
        // markup is shown as text inside the coloured span.
        mContent.setHint(Html.fromHtml("回复<font color=\"#16B8AA\">" + TextUtils.htmlEncode(userName) + "</font>"));
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        // The image area is hidden because sendReply never sends mCommentImageUrl.
        mCommentImageView.setVisibility(View.GONE);
        isReplyClick = true;

        ViewUtil.showSoftKeyboard(mContent);
    }

    /**
     * Sends a bang or unbang for one comment and, on success, updates the local count and id list
     * instead of reloading. commentIdCache is the list inside mCommentIdCache, so putting
     * mCommentIdCache into the cache saves the change. A failure only shows a tip, and the count
     * stays the same.
     */
    private void commentAction(CommentItem comment, ArrayList<String> commentIdCache, String operation) {


        ApiClient.init().bang(new ActionString(comment.id, CommentItem.OBJECT_TYPE_COMMENT, operation))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    switch (operation) {
                        case "bang":
                            // Keeps at most 50 ids by dropping the oldest one first. For example,
                            // with 50 ids stored, index 0 is removed and the new id is appended,
                            // so the size stays at 50.
                            if (commentIdCache.size() >= 50) commentIdCache.remove(0);
                            commentIdCache.add(comment.id);
                            mCache.put("commentIdList", mCommentIdCache);
                            comment.bang_num += 1;
                            mCommentAdapter.notifyDataSetChanged();
                            break;
                        case "unbang":
                            // comment.id is a String, so this removes that id by value, not by
                            // index. The count never drops below 0.
                            commentIdCache.remove(comment.id);
                            mCache.put("commentIdList", mCommentIdCache);
                            if (comment.bang_num > 0) {
                                comment.bang_num -= 1;
                                mCommentAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }, new ErrorHandlerProxy( throwable-> {
                    showTips("操作失败");
                }));

    }

    /**
     * Builds the request from the post id and object type. An image URL and a magazine id are
     * added only when they exist. On success the box, image and camera button are reset, the new
     * comment is given to the adapter, and the list scrolls to position 0, which is the header.
     * Both outcomes make the submit button clickable again, after onClick disabled it.
     */
    private void sendComment(String content) {
        ViewUtil.showMONOLoadingViewStyle2(this);

        CommentAction commentAction = new CommentAction(mMeow.id, mMeow.getObjectType(), content);

        if (!TextUtils.isEmpty(mCommentImageUrl)) {
            commentAction.img_url = mCommentImageUrl;
        }

        if (mMeow.ref_magazine != null) {
            commentAction.magazine_id = mMeow.ref_magazine.id;
        }

        ApiClient.init().commentAction(commentAction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( comment -> {
                    ViewUtil.stopMONOLoadingView(this);
                    // Clearing the text fires the watcher while still in comment mode, which
                    // deletes the saved commentCache draft.
                    mContent.setText("");
                    mCommentImageUrl = "";
                    mCommentImage.setVisibility(View.GONE);
                    mBtnCamera.setVisibility(View.VISIBLE);
                    showTips("评论成功");

                    mCommentAdapter.addData(comment);
                    mList.setSelection(0);

                    mCommentSubmit.setClickable(true);
                    ViewUtil.hideSoftKeyboard(mContent);
                }, new ErrorHandlerProxy( throwable -> {
                    ViewUtil.stopMONOLoadingView(this);
                    showTips("评论失败");
                    mCommentSubmit.setClickable(true);
                    EventLogging.reportJsonFailed(this, throwable.toString());
                }));
    }

    private void sendReply(String content) {
        String replyId;
        // A direct reply to a comment sends a null reply id instead of an empty string.
        if (TextUtils.isEmpty(mReplyId)) {
            replyId = null;
        } else {
            replyId = mReplyId;
        }

        ReplyAction reply = new ReplyAction(content, replyId, mCommentId);

        ApiClient.init().replyAction(reply)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( replyItem -> {
                    mContent.setText("");
                    // getPositionByCommentId returns -1 when the parent comment is not on a loaded
                    // page. In that case the reply is not shown locally and only the tip appears.
                    position = mCommentAdapter.getPositionByCommentId(mCommentId);
                    if (position != -1) {
                        CommentItem commentItem = mCommentAdapter.getItem(position);
                        commentItem.reply_list.add(replyItem);
                        mCommentAdapter.notifyDataSetChanged();
                    }

                    showTips("回复成功");
                    mCommentSubmit.setClickable(true);
                    ViewUtil.hideSoftKeyboard(mContent);

                    // Called after setText(""), so the emptied reply draft has already been
                    // removed under the reply key before the mode switches back.
                    resetCommentAction();
                }, new ErrorHandlerProxy( error -> {
                    showTips("回复失败或内容已被删除");
                    mCommentSubmit.setClickable(true);
                }));
    }

    /**
     * Returns the box to top-level comment mode. The ids are cleared first so later edits save
     * under commentCache. The saved draft is restored only when mUserContentCache still holds a
     * top-level draft for this post; otherwise the box text is left as it is.
     */
    private void resetCommentAction() {
        mCommentId = "";
        mReplyId = "";
        mCommentImageUrl = "";
        isReplyClick = false;
        mCommentImageView.setVisibility(View.VISIBLE);
        mCommentImage.setVisibility(View.GONE);
        mBtnCamera.setVisibility(View.VISIBLE);
        mContent.setHint("说点什么吧");
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(800)});

        if (mUserContentCache != null) {
            if (mUserContentCache.itemId != 0 && mUserContentCache.itemId == mMeow.id) {
                mContent.setText(mUserContentCache.content);
                mContent.setSelection(mUserContentCache.content.length());
            }
        }
    }

    /**
     * Pages start at 1, and the query sends the page number with the post id and object type. A
     * failure clears isLoading without changing mCurrentPackage, so the next scroll asks for the
     * same page again.
     */
    private void fetchMeowDetailCommentData(int page) {
        isLoading = true;
        ViewUtil.showMONOLoadingViewStyle2(NoticeMeowDetailActivity.this);
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("page", page);
        queryMap.put("object_id", mMeow.id);
        queryMap.put("object_type", mMeow.getObjectType());
        ApiClient.init().meowComment(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( commentListResponse -> {
                    isLoading = false;
                    onReceiveCommentResponse(commentListResponse);
                    ViewUtil.stopMONOLoadingView(NoticeMeowDetailActivity.this);
                }, new ErrorHandlerProxy( throwable -> {
                    isLoading = false;

                    ViewUtil.stopMONOLoadingView(NoticeMeowDetailActivity.this);
                }));
    }

    /**
     * Computes the next page from the last page received, or uses page 1 if no page has arrived
     * yet. For example, after page 3 the next request is page 4.
     */
    private void loadMore() {
        int page = 1;
        if (mCurrentPackage != null) {
            page = mCurrentPackage.page + 1;
        }

        fetchMeowDetailCommentData(page);
    }

    /**
     * A null response is ignored and the previous page number is kept. Page 1 replaces the list
     * through setFirstPageData. Later pages are filtered against the ids already in the adapter.
     * For example, if a, b and c are shown and page 2 returns c and d, only d is passed to
     * setData.
     */
    private void onReceiveCommentResponse(CommentListResponse response) {
        if (response == null) {
            return;
        }
        mCurrentPackage = response;

        Map<String, Boolean> maxIdsMap = new HashMap<>();
        for (int i = 0; i < mCommentAdapter.getCount(); i++) {
            maxIdsMap.put(mCommentAdapter.getItem(i).id, true);
        }

        if (mCurrentPackage.page == 1) {
            mCommentAdapter.setFirstPageData(mCurrentPackage);
        } else {
            ArrayList<CommentItem> remain = new ArrayList<>(mCurrentPackage.comment_list.size());
            for (CommentItem item: mCurrentPackage.comment_list) {
                if (!maxIdsMap.containsKey(item.id)) remain.add(item);
            }
            mCommentAdapter.setData(remain);
        }


        // Loading stops only when the server returns an empty list. A page whose comments were all
        // duplicates still leaves loading enabled.
        if (mCurrentPackage != null && (mCurrentPackage.comment_list.isEmpty())) {
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * Builds the list header with the group card, the compact group bar and the post body. The
     * group comes from the post, or from the campaign's group_info when the post has none. Without
     * any group, the card is hidden and only the post body is shown. The join state and the final
     * card visibility are set later by configureJoinGroupView.
     */
    private void addHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.view_meow_detail_header, null);
        mGroupInfo = (RelativeLayout) headerView.findViewById(R.id.group_info);
        mSimpleGroupInfo = (RelativeLayout) headerView.findViewById(R.id.simple_group_info);
        TextView joinGroupType = (TextView) headerView.findViewById(R.id.group_type_text);
        TextView simpleJoinGroupType = (TextView) headerView.findViewById(R.id.group_name);
        ImageView groupBg = (ImageView) headerView.findViewById(R.id.group_bg);
        ImageView groupAvatar = (ImageView) headerView.findViewById(R.id.group_avatar);
        GifImageView groupGifAvatar = (GifImageView) headerView.findViewById(R.id.group_gif_avatar);
        ImageView groupIconV = (ImageView) headerView.findViewById(R.id.icon_v);
        TextView groupTypeText = (TextView) headerView.findViewById(R.id.group_type);
        TextView groupDesc = (TextView) headerView.findViewById(R.id.group_desc);
        FrameLayout coverFrame = (FrameLayout) headerView.findViewById(R.id.meow_view_cover_frame);
        mJoinGroup = (ImageView) headerView.findViewById(R.id.join_group);

        // 小组
        Group group = null;
        if (mMeow.group != null) {
            group = mMeow.group;
        } else if (mMeow.campaign != null && mMeow.campaign.group_info != null) {
            group = mMeow.campaign.group_info;
        }
        if (group != null) {
            // 小组信息
            if (mMeow.campaign != null) {
                joinGroupType.setText("来自活动");
                simpleJoinGroupType.setText(mMeow.campaign.title);
            } else {
                simpleJoinGroupType.setText(group.name);
                // cert_kind_id 1 is checked before kind. A kind that is neither content nor meow
                // leaves the label text as it is in the layout.
                if (group.cert_kind_id == 1) {
                    joinGroupType.setText("来自造物主");
                } else if (group.kind == Group.GROUP_KIND_CONTENT) {
                    joinGroupType.setText("来自主题站");
                } else if (group.kind == Group.GROUP_KIND_MEOW) {
                    joinGroupType.setText("来自小组");
                }
            }

            final Group finalGroup = group;
            mSimpleGroupInfo.setOnClickListener(view -> {
                // Anonymous users are sent to login before they can open the group or the
                // campaign.
                if (appUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(this);
                } else {
                    if (mMeow.campaign != null) {
                        CampaignContentActivity.launchCampaignContentActivity(this, mMeow.campaign);
                    } else {
                        MONORouter.startGroupActivity(this, finalGroup, "meow_view_detail");
                    }
                }
            });

            configureJoinGroupView(group.id);

            // configureJoinGroupView delivers its result through a later main-thread callback, so
            // this check sees the visibility declared in the inflated layout, not the joined
            // state.
            if (mGroupInfo.getVisibility() == View.VISIBLE) {
                mJoinGroup.setOnClickListener(view -> {
                    joinGroup(finalGroup);
                });

                if (group.thumb != null) {
                    // The background image is sized to the full screen width and 100dp high.
                    group.thumb.displayImageBySize(groupBg, Resources.getSystem().getDisplayMetrics().widthPixels, ViewUtil.dpToPx(100));
                }

                if (!TextUtils.isEmpty(group.logo_url)) {
                    int logoSize = ViewUtil.dpToPx(60);
                    boolean isMobile = NetUtil.isMobile(this);
                    // An animated GIF logo is loaded only when the device is not on mobile data.
                    // Otherwise a static cropped image is used. The two avatar views swap
                    // visibility so only one of them shows.
                    if (ImageUtils.isGifByUrl(group.logo_url) && !isMobile) {
                        GifImageViewLoader.sharedLoader(this).loadGifCropBySize(groupGifAvatar, String.valueOf(group.id), group.logo_url, logoSize, logoSize);
                        groupGifAvatar.setVisibility(View.VISIBLE);
                        groupAvatar.setVisibility(View.INVISIBLE);
                    } else {
                        ImageLoaderHelper.displayCropImageBySize(group.logo_url, logoSize, logoSize, groupAvatar);
                        groupGifAvatar.setVisibility(View.INVISIBLE);
                        groupAvatar.setVisibility(View.VISIBLE);
                    }
                }

                if (!TextUtils.isEmpty(group.name)) {
                    groupTypeText.setText(group.name);
                }

                groupDesc.setText(group.getGroupSloganDesc());

                // The VIP check comes before the discussion-group check, so a group that matches
                // both gets the VIP icon.
                if (group.isMonoVipGroup()) {
                    groupIconV.setVisibility(View.VISIBLE);
                    groupIconV.setImageResource(R.drawable.icon_v_white);
                } else if (group.isMonoDiscussGroup()) {
                    groupIconV.setVisibility(View.VISIBLE);
                    groupIconV.setImageResource(R.drawable.icon_discuss_group_white);
                } else {
                    groupIconV.setVisibility(View.GONE);
                }
                mGroupInfo.setOnClickListener(view -> MONORouter.startGroupActivity(NoticeMeowDetailActivity.this, finalGroup, "meow_view_detail"));
            }
        } else {
            mGroupInfo.setVisibility(View.GONE);
        }

        // The factory picks the post view for the post's view type. Taps on it are passed to that
        // view's own click handling.
        BaseMeowView meowView = MeowViewFactory.getDetailMeowViewWithType(this, mMeow.getMeowViewType());
        meowView.configureMeow(mMeow, Meow.VIEW_BAR_TYPE_DETAIL);
        meowView.setOnClickListener(view -> {
            meowView.onItemViewClick();
        });
        coverFrame.addView(meowView);

        // Adding the header with null data and isSelectable false keeps taps on it away from the
        // list's item click listener.
        mList.addHeaderView(headerView, null, false);
    }

    /**
     * On success the join button is hidden. A joinStatus of 1 also shows the push-notification
     * prompt for the group. A failure leaves the view unchanged.
     */
    private void joinGroup(final Group group) {
        JoinGroupUtil.joinGroup(this, group, new JoinGroupUtil.JoinGroupListener() {
            @Override
            public void onSuccess(int joinStatus) {
                mJoinGroup.setVisibility(View.GONE);

                if (joinStatus == 1) {
                    JoinGroupUtil.showOpenPushDialog(NoticeMeowDetailActivity.this, group);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * If has_joined is 0, the full card fades in with the join button, and the compact bar is
     * shown only for campaign posts. If the user has already joined, the card is hidden and only
     * the compact bar is shown. An error hides just the join button.
     */
    private void configureJoinGroupView(int groupId) {
        ApiClient.init().checkJoinGroup(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( joinStatus -> {
                    if (joinStatus.has_joined == 0) {
                        mJoinGroup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_in));
                        mJoinGroup.setVisibility(View.VISIBLE);
                        mGroupInfo.setVisibility(View.VISIBLE);
                        if (mMeow != null && mMeow.campaign != null) {
                            mSimpleGroupInfo.setVisibility(View.VISIBLE);
                        } else {
                            mSimpleGroupInfo.setVisibility(View.GONE);
                        }
                    } else {
                        mJoinGroup.setVisibility(View.GONE);
                        mGroupInfo.setVisibility(View.GONE);
                        mSimpleGroupInfo.setVisibility(View.VISIBLE);
                    }
                }, new ErrorHandlerProxy( throwable -> {
                    mJoinGroup.setVisibility(View.GONE);
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btn_camera:
                if (appUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(this);
                } else {
                    PhotoPickerActivity.launchPhotoPickerActivity(this, CropImageView.CropMode.RATIO_1_1.getId());
                }
                break;

            case R.id.btn_setting:
                settingBtnAction();
                break;

            case R.id.comment_image:
                showImageMenu();
                break;

            // The trimmed text decides whether anything is sent, so whitespace-only input does
            // nothing and the button stays clickable.
            case R.id.commentSubmit:
                String content = mContent.getText().toString().trim();
                if (appUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(this);
                } else {
                    if (content.length() > 0) {
                        // The button is disabled until the request finishes, which stops
                        // double-taps from posting twice. sendComment and sendReply make it
                        // clickable again in both outcomes.
                        mCommentSubmit.setClickable(false);
                        if (mCommentId == null || mCommentId.isEmpty()) {
                            sendComment(content);
                        } else {
                            sendReply(content);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Change opens the picker again, and its result comes back through onNewIntent. Delete clears
     * the image URL and shows the camera button again. The listeners read mDialog when they are
     * clicked, which is after create has assigned it.
     */
    private void showImageMenu() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MeowMenuStyle);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View menu = inflater.inflate(R.layout.view_image_menu, null);

        LinearLayout changeBtn = (LinearLayout) menu.findViewById(R.id.btn_change);
        LinearLayout deleteBtn = (LinearLayout) menu.findViewById(R.id.btn_delete);

        changeBtn.setOnClickListener(v -> {
            mDialog.dismiss();

            PhotoPickerActivity.launchPhotoPickerActivity(NoticeMeowDetailActivity.this, CropImageView.CropMode.RATIO_1_1.getId());
        });

        deleteBtn.setOnClickListener(v -> {
            mDialog.dismiss();

            mCommentImageUrl = "";
            mCommentImage.setVisibility(View.GONE);
            mBtnCamera.setVisibility(View.VISIBLE);

        });

        dialogBuilder.setView(menu);
        dialogBuilder.setCancelable(true);
        mDialog = dialogBuilder.create();
        mDialog.show();
    }

    private void settingBtnAction() {
        if (appUserContext.isAnonymityUser()) {
            LoginActivity.launchLoginActivity(this);
        } else {
            // The owner sees delete. Other users see report and dislike. Everyone sees
            // open-in-browser and favourite.
            boolean isOwner = appUserContext.user().equals(mMeow.user);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MeowMenuStyle);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View menu = inflater.inflate(R.layout.view_meow_menu, null);

            LinearLayout btnFav = (LinearLayout) menu.findViewById(R.id.btn_fav);
            LinearLayout btnReport = (LinearLayout) menu.findViewById(R.id.btn_report);
            LinearLayout btnDelete = (LinearLayout) menu.findViewById(R.id.btn_delete);
            LinearLayout btnDown = (LinearLayout) menu.findViewById(R.id.btn_down);
            LinearLayout btnOpenBrowser = (LinearLayout) menu.findViewById(R.id.btn_open_browser);

            if (isOwner) {
                btnReport.setVisibility(View.GONE);
                btnDown.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(v -> {
                    deleteMeow();
                });
            } else {
                btnDown.setVisibility(View.VISIBLE);
                btnReport.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);

                btnReport.setOnClickListener(v -> {
                    reportMeow();
                });
                btnDown.setOnClickListener(v -> downMeowAction());
            }

            btnOpenBrowser.setVisibility(View.VISIBLE);
            btnOpenBrowser.setOnClickListener(v -> {
                openBrowser();
            });

            btnFav.setOnClickListener(v -> favMeow());

            dialogBuilder.setView(menu);
            dialogBuilder.setCancelable(true);
            // mDialog is also used by showImageMenu. Every action from this menu dismisses mDialog
            // first, so it has to point to the dialog created here.
            mDialog = dialogBuilder.create();
            mDialog.show();
        }
    }

    /**
     * Opens the post's web URL in any app that handles ACTION_VIEW.
     */
    private void openBrowser() {
        mDialog.dismiss();

        String url = mMeow.getMeowUrl();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Sends a "like" favourite request. After a successful response, the id is stored as a string
     * only if it is not already in the list. The list keeps at most 200 entries by dropping the
     * oldest, and the cache is written only when something changed.
     */
    private void favMeow() {
        mDialog.dismiss();

        Action action = new Action(mMeow.id, mMeow.getObjectType(), "like");
        ApiClient.init().favoriteAction(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( resp -> {
                    if (resp.isSuccess()) {
                        showTips("收藏成功");
                        if (!mMeowFavedCache.favedMeows.contains(String.valueOf(mMeow.id))) {
                            if (mMeowFavedCache.favedMeows.size() >= 200) mMeowFavedCache.favedMeows.remove(0);
                            mMeowFavedCache.favedMeows.add(String.valueOf(mMeow.id));
                            mCache.put("meowFavedCache", mMeowFavedCache);
                        }
                    }
                }, new ErrorHandlerProxy( throwable -> {
                    LogUtil.e("notice_meow_detail", "favMeow: failure");
                }));
    }

    /**
     * Anonymous users are sent to login. Otherwise a confirmation dialog appears, and only its
     * positive button sends the "down" action.
     */
    private void downMeowAction() {
        mDialog.dismiss();

        if (AppUserContext.sharedContext().isAnonymityUser()) {
            LoginActivity.launchLoginActivity(this);
            return;
        }

        new AlertDialog.Builder(this)
                .setMessage("不喜欢这篇内容吗？")
                .setPositiveButton("不喜欢", (dialog, which) -> {
                    dialog.dismiss();
                    ApiClient.init().downMeow(new Action(mMeow.id, mMeow.getObjectType(), "down"))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe( resultCode -> {
                                if (resultCode.isSuccess()) {
                                    showTips("操作成功");
                                }
                            }, new ErrorHandlerProxy( throwable -> {
                                LogUtil.e("down_meow", "failure");
                            }));
                })
                .setNegativeButton("再想想", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The report request carries a null operation.
     */
    private void reportMeow() {
        mDialog.dismiss();

        ApiClient.init().reportMeow(new Action(mMeow.id, mMeow.getObjectType(), null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( resp -> {
                    if (resp.isSuccess()) {
                        showTips("举报成功");
                    }
                }, new ErrorHandlerProxy( throwable -> {
                    LogUtil.e("meow_detail", "reportMeow: failure");
                }));
    }

    /**
     * The delete URL is built from the id and the object type. An empty URL does nothing. A
     * successful delete closes the screen.
     */
    private void deleteMeow() {
        mDialog.dismiss();

        String url = MonoUrlDispatchUtils.getMeowUrl(mMeow.id, mMeow.getObjectType());
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ApiClient.init().deleteAction(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( resp -> {
                    if (resp.isSuccess()) {
                        showTips("删除成功");
                        finish();
                    }
                }, new ErrorHandlerProxy( throwable -> {
                    LogUtil.e("notice_meow_detail", "deleteMeow: failure");
                }));
    }

    /**
     * Both bang callbacks pass the persisted id list, so commentAction can update it.
     */
    @Override
    public void bangClick(CommentItem comment) {
        commentAction(comment, mCommentIdCache.commentIdList, "bang");
    }

    @Override
    public void unBangClick(CommentItem comment) {
        commentAction(comment, mCommentIdCache.commentIdList, "unbang");
    }

    /**
     * The type is the string that was passed to CommentMenuFragment.show, and it picks between the
     * last long-pressed comment and reply. Any other type does nothing.
     */
    @Override
    public void reportClick(String type) {
        if (appUserContext.isAnonymityUser()) {
            LoginActivity.launchLoginActivity(this);
        } else {
            if (type.equals("comment")) {
                reportAction(mClickedComment.id, CommentItem.OBJECT_TYPE_COMMENT);
            } else if (type.equals("reply")) {
                reportAction(mClickedReply.id, ReplyItem.OBJECT_TYPE_REPLY);
            }
        }
    }

    private void reportAction(String id, int objectType) {
        ApiClient.init().report(new ReportAction(id, objectType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( resp -> {
                    showTips("举报成功");
                }, new ErrorHandlerProxy( throwable -> {
                    LogUtil.e("notice_meow_detail", "reportAction: failure");
                }));
    }

    @Override
    public void deleteClick(String type) {
        if (type.equals("comment")) {
            deleteAction(type, mClickedComment.id);
        } else if (type.equals("reply")) {
            deleteAction(type, mClickedReply.id);
        }
    }

    /**
     * The delete path is the type and the id joined with slashes. For example, type "reply" with
     * id 42 gives "reply/42/". On success the list is updated locally: a comment is removed
     * through the adapter, while a reply is removed from its parent's reply_list and its reply
     * count goes down by 1, never below 0.
     */
    private void deleteAction(String type, String id) {
        String url = String.format("%s/%s/", type, id);
        ApiClient.init().deleteAction(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( resp -> {
                    showTips("删除成功");
                    if (type.equals("comment")) {

                        mCommentAdapter.deleteCommentItem(mClickedComment);

                    } else if (type.equals("reply")) {
                        // The reply is looked up through its parent comment. If that comment is
                        // not loaded, nothing is updated on screen.
                        int replyPosition = mCommentAdapter.getPositionByCommentId(mClickedReply.comment_id);
                        if (replyPosition != -1) {
                            CommentItem commentItem = mCommentAdapter.getItem(replyPosition);
                            commentItem.reply_list.remove(mClickedReply);
                            if (commentItem.replies_num > 0) {
                                commentItem.replies_num -= 1;
                            }
                            mCommentAdapter.notifyDataSetChanged();
                        }
                    }
                }, new ErrorHandlerProxy( error -> {
                    LogUtil.e("notice_meow_detail", "deleteAction: failure");
                }));
    }

    @Override
    public void copyClick(String type) {
        // Any type other than "comment" copies the last clicked reply's text.
        if (type.equals("comment")) {
            TextUtil.copyToClipboard(this, mClickedComment.text, type);
        } else {
            TextUtil.copyToClipboard(this, mClickedReply.text, type);
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

    }

    @Override
    public void onSoftKeyboardClosed() {
        // The box leaves reply mode only when it is empty (untrimmed) and in reply mode. Text that
        // is still in the box keeps the reply target when the keyboard closes.
        if (TextUtils.isEmpty(mContent.getText().toString()) && isReplyClick) {
            resetCommentAction();
        }
    }

    /**
     * A minimal type for Gson to read only the r flag from the post response. All other fields are
     * ignored.
     */
    public class Result {
        public int r;
    }

    /**
     * ButterKnife fills these from activity_meow_comment during onCreate, and they are null before
     * that.
     */
    @BindView(R.id.root_view) FrameLayout mRootView;
    @BindView(R.id.list) ListView mList;
    @BindView(R.id.btn_back) ImageView mBtnBack;
    @BindView(R.id.meow_detail_title) TextView mMeowDetailTitle;
    @BindView(R.id.btn_setting) ImageView mBtnSetting;
    @BindView(R.id.btn_camera) ImageView mBtnCamera;
    @BindView(R.id.comment_layout) RelativeLayout mCommentLayout;
    @BindView(R.id.content) EditText mContent;
    @BindView(R.id.commentSubmit) ImageView mCommentSubmit;
    @BindView(R.id.comment_image) ImageView mCommentImage;
    @BindView(R.id.comment_image_view) RelativeLayout mCommentImageView;
}
