/*
 * Shows the hot comments of the meow passed in the intent and lets the user reply to a comment or
 * to a reply, bang or unbang a comment, and report, delete or copy an entry from a long-press
 * menu. onCreate reads the Meow, wires the adapter, keyboard watcher and submit button, then
 * starts the fetch whose result fills the adapter. The reply target lives in mCommentId and
 * mReplyId: replyComment or replyReply set them and open the input bar, sendReply posts with them,
 * and resetCommentAction clears them. Unsent text is stored in ACache on every edit under a key
 * chosen by that target. Menu callbacks read the item last stored in mClickedComment or
 * mClickedReply.
 */
package com.belvono.mono.ui.comment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.CommentListResponse;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.model.request.ActionString;
import com.belvono.mono.model.request.ReplyAction;
import com.belvono.mono.model.request.ReportAction;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.CommentMenuItemClickListener;
import com.belvono.mono.ui.comment.SoftKeyboardStateWatcher;
import com.belvono.mono.ui.comment.adapter.MeowCommentListAdapter;
import com.belvono.mono.ui.comment.fragment.CommentMenuFragment;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HotCommentsActivity extends BaseActivity implements
        SoftKeyboardStateWatcher.SoftKeyboardStateListener, MeowCommentListAdapter.ReplyTextClickHandler,
        View.OnClickListener, CommentMenuItemClickListener {
    ImageView mBtnBack;

    ListView mList;
    private ACache mCache;
    private UserContentCache mUserContentCache;
    private UserContentCache mCommentIdCache;
    private AppUserContext appUserContext;
    private MeowCommentListAdapter mCommentAdapter;
    private SoftKeyboardStateWatcher mKeyboardWatcher;
    /**
     * Read from the "meow" extra in onCreate; if the extra is missing it stays null and nothing is
     * fetched.
     */
    private Meow mMeow;
    /**
     * True only while the input bar was opened by replyAction; onSoftKeyboardClosed checks it
     * before hiding the bar.
     */
    private boolean isReplyClick;
    EditText mContent;
    ImageView mReplySubmit;
    RelativeLayout mReplyLayout;
    /**
     * Empty means no target. Empty mCommentId makes a draft a comment on the meow; a set
     * mCommentId with an empty mReplyId means a reply to that comment; both set means a reply to a
     * reply.
     */
    private String mCommentId = "";
    private String mReplyId = "";
    /**
     * Adapter index of the replied comment after a successful post, or -1 when that comment is not
     * in the list.
     */
    private int position;
    /**
     * Set by a tap or long-press before the menu opens; the report, delete and copy callbacks read
     * these two fields.
     */
    private ReplyItem mClickedReply;
    private CommentItem mClickedComment;

    /**
     * Passes the Meow as the "meow" extra that onCreate reads back with getSerializableExtra;
     * pushInActivity runs only when the caller is an Activity, not for other contexts.
     */
    public static void launchHotCommentsActivity(Context context, Meow meow) {
        Intent intent = new Intent(context, HotCommentsActivity.class);
        intent.putExtra("meow", meow);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_comments);
        // Must run after setContentView and before any view field is touched, since it fills
        // mBtnBack, mList, mContent, mReplySubmit and mReplyLayout.
        ButterKnife.bind(this);
        if(getIntent() != null) {
            mMeow = (Meow)getIntent().getSerializableExtra("meow");
        }
        mKeyboardWatcher = new SoftKeyboardStateWatcher(mReplyLayout);
        mKeyboardWatcher.addSoftKeyboardStateListener(this);
        mCommentAdapter = new MeowCommentListAdapter(this);
        appUserContext = AppUserContext.sharedContext();
        mCommentAdapter.setReplyClickHandler(this);
        mBtnBack.setOnClickListener(this);
        mList.setAdapter(mCommentAdapter);

        // Anonymous users go to login instead of posting, and trimmed empty text does nothing. The
        // button stays unclickable until sendReply's success or error handler turns it back on, so
        // a second tap can't post twice.
        mReplySubmit.setOnClickListener(v -> {
            String content = mContent.getText().toString().trim();
            if (appUserContext.isAnonymityUser()) {
                LoginActivity.launchLoginActivity(this);
            } else if (content.length() > 0) {
                mReplySubmit.setClickable(false);
                sendReply(content);
            }
        });

        if (mMeow != null) {
            mCommentAdapter.setMeow(mMeow);
            fetchHotCommentsData();
        }

        mCache = ACache.get(this);
        mUserContentCache = (UserContentCache) mCache.getAsObject("commentCache");

        // Restores the meow draft only when it was saved for this meow; an itemId of 0 means no
        // meow draft was stored.
        if (mUserContentCache != null && mUserContentCache.itemId != 0 && mUserContentCache.itemId == mMeow.id) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }

        // 热评 -> 点赞评论 ID 缓存
        mCommentIdCache = (UserContentCache) mCache.getAsObject("commentIdList");
        // On first use an empty list is made so bang and unbang can add to it; the adapter gets
        // this same object, so commentAction's changes reach it.
        if (mCommentIdCache == null) {
            mCommentIdCache = new UserContentCache();
            mCommentIdCache.commentIdList = new ArrayList<>();
        }
        mCommentAdapter.setCommentIdCache(mCommentIdCache);

        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit builds a fresh entry from the trimmed text and writes it under a key
                // picked by the reply target: "commentCache" with the meow id, "commentReplyCache"
                // with the comment id, or "replyCache" plus the reply id. Empty text removes that
                // key instead of storing an empty draft.
                mUserContentCache = new UserContentCache();
                mUserContentCache.content = mContent.getText().toString().trim();
                if (TextUtils.isEmpty(mCommentId)) {
                    mUserContentCache.itemId = mMeow.id;
                    if (mUserContentCache.content.isEmpty()) {
                        mCache.remove("commentCache");
                    } else {
                        mCache.put("commentCache", mUserContentCache);
                    }
                    // Compares the untrimmed length for equality, so the tip shows only when the
                    // text reaches exactly 800 characters here, or 200 in reply mode, matching the
                    // LengthFilter set in replyAction.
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
                    if (mContent.getText().toString().length() == 200) {
                        showTips("输入字数已达最大限制");
                    }
                }
            }
        });

        // 回复评论
        mList.setOnItemClickListener((parent, view, position, id) -> {
            // replyComment ignores a null item, so tapping a row with no CommentItem does nothing.
            mClickedComment = (CommentItem) parent.getItemAtPosition(position);
            replyComment(mClickedComment);
        });

        // 弹出评论菜单
        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            mClickedComment = (CommentItem) parent.getItemAtPosition(position);
            if (mClickedComment == null) {
                // Returning false leaves the long-press unconsumed when the row has no item.
                return false;
            }
            // Delete is offered only to the comment's author. Admin rights come from the meow's
            // group, or else from its campaign's group info, and stay false when mMeow is null.
            boolean showDelete = appUserContext.user().equals(mClickedComment.user);
            boolean isGroupAdmin = false;
            if (mMeow != null) {
                if (mMeow.group != null) {
                    isGroupAdmin = mMeow.group.isGroupAdmin(appUserContext.user());
                } else if (mMeow.campaign != null && mMeow.campaign.group_info != null) {
                    isGroupAdmin = mMeow.campaign.group_info.isGroupAdmin(appUserContext.user());
                }
            }
            CommentMenuFragment.show(getSupportFragmentManager(), this, showDelete, isGroupAdmin, "comment", mClickedComment.id);
            return true;
        });

        // The input bar starts hidden; only replyAction shows it.
        mReplyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mKeyboardWatcher != null) {
            mKeyboardWatcher.removeSoftKeyboardStateListener(this);
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) { }

    @Override
    public void onSoftKeyboardClosed() {
        // Closing the keyboard with nothing typed after a reply action hides the bar and drops the
        // target; any typed text keeps both.
        if (TextUtils.isEmpty(mContent.getText().toString()) && isReplyClick) {
            resetCommentAction();
        }
    }

    @Override
    public void replyTextClicked(ReplyItem reply) {
        mClickedReply = reply;
        replyReply(reply);
    }

    @Override
    public void replyTextLongClicked(ReplyItem reply) {
        mClickedReply = reply;
        boolean showDelete = appUserContext.user().equals(mClickedReply.user);
        boolean isGroupAdmin = false;
        if (mMeow != null) {
            if (mMeow.group != null) {
                isGroupAdmin = mMeow.group.isGroupAdmin(appUserContext.user());
            } else if (mMeow.campaign != null && mMeow.campaign.group_info != null) {
                isGroupAdmin = mMeow.campaign.group_info.isGroupAdmin(appUserContext.user());
            }
        }
        CommentMenuFragment.show(getSupportFragmentManager(), this, showDelete, isGroupAdmin, "reply", mClickedReply.id);
    }

    // 获取喵评论数据
    private void fetchHotCommentsData() {
        // The loading view is stopped on both success and error; the request sends the meow's id
        // and object type, and the response is handled on the main thread.
        ViewUtil.showMONOLoadingViewStyle2(this);
        Map<String, Object> map = new HashMap<>();
        map.put("object_id", mMeow.id);
        map.put("object_type", mMeow.getObjectType());
        ApiClient.init().meowHotComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentListResponse -> {
                    ViewUtil.stopMONOLoadingView(this);
                    onReceiveCommentResponse(commentListResponse);
                }, new ErrorHandlerProxy(throwable -> ViewUtil.stopMONOLoadingView(this)));
    }

    private void onReceiveCommentResponse(CommentListResponse response) {
        if (response == null) {
            return;
        }
        // A missing or empty list leaves the adapter's current data in place.
        if (response.comment_list != null && response.comment_list.size() > 0) {
            mCommentAdapter.setData(response.comment_list);
        }
    }

    private void replyComment(CommentItem commentItem) {
        if (commentItem == null) {
            return;
        }
        mCommentId = commentItem.id;
        // Clearing mReplyId makes both the draft key and sendReply treat this as a reply to the
        // comment itself.
        mReplyId = "";
        String user = commentItem.user.name;
        replyAction(user);

        // replyAction already set the target, so the setText below runs afterTextChanged under
        // this comment's key. Picking a comment with no matching draft clears the box, which also
        // removes the stored "commentReplyCache" entry.
        mUserContentCache = (UserContentCache) mCache.getAsObject("commentReplyCache");
        if (mUserContentCache != null && mUserContentCache.commentId.equals(commentItem.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        } else {
            mContent.setText("");
        }
    }

    // 回复
    private void replyAction(String user) {
        // The author name is HTML-escaped so markup in a name shows as text; String.valueOf turns
        // a null name into "null".
        mContent.setHint(Html.fromHtml("回复<font color=\"#16B8AA\">" + TextUtils.htmlEncode(String.valueOf(user)) + "</font>"));
        // Replaces any filters on the box with a 200-character cap.
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        isReplyClick = true;
        mReplyLayout.setVisibility(View.VISIBLE);
        ViewUtil.showSoftKeyboard(mContent);
    }

    // 回复评论(发表)
    private void sendReply(String content) {
        // An empty mReplyId is sent as null, which is how a reply to the comment itself is posted.
        String replyId = TextUtils.isEmpty(mReplyId) ? null : mReplyId;
        ApiClient.init().replyAction(new ReplyAction(content, replyId, mCommentId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(replyItem -> {
                    mContent.setText("");
                    // The new reply is appended to the parent comment's reply_list only if that
                    // comment is in the adapter.
                    position = mCommentAdapter.getPositionByCommentId(mCommentId);
                    if (position != -1) {
                        CommentItem commentItem = mCommentAdapter.getItem(position);
                        commentItem.reply_list.add(replyItem);
                        mCommentAdapter.notifyDataSetChanged();
                    }
                    showTips("回复成功");
                    mReplySubmit.setClickable(true);
                    ViewUtil.hideSoftKeyboard(mContent);
                    // The setText("") above runs afterTextChanged while the target is still set,
                    // so the draft for this target is removed before the target is cleared here.
                    resetCommentAction();
                }, new ErrorHandlerProxy(throwable -> {
                    // On failure the text and target are kept, so the user can send again once the
                    // button is re-enabled.
                    showTips("回复失败或内容已被删除");
                    mReplySubmit.setClickable(true);
                    EventLogging.reportJsonFailed(this, throwable.toString());
                }));
    }

    // 重置回复状态
    private void resetCommentAction () {
        mCommentId = "";
        mReplyId = "";
        mContent.setHint("说点什么吧");
        isReplyClick = false;
        mReplyLayout.setVisibility(View.GONE);
    }

    // 回复里的回复
    private void replyReply(ReplyItem replyItem) {
        // Ignores a reply without a user. Unlike replyComment, the box is not cleared when no
        // draft matches this reply.
        if (replyItem == null || replyItem.user == null) {
            return;
        }
        mCommentId = replyItem.comment_id;
        mReplyId = replyItem.id;
        String user = replyItem.user.name;
        replyAction(user);

        mUserContentCache = (UserContentCache) mCache.getAsObject("replyCache" + mReplyId);
        if (mUserContentCache != null && mUserContentCache.replyId.equals(replyItem.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }
    }

    // 点赞|取消点赞
    @Override
    public void bangClick(CommentItem commentItem) {
        // Passes the shared id list so commentAction updates the object the adapter holds and the
        // one written to the cache.
        commentAction(commentItem, mCommentIdCache.commentIdList, "bang");
    }

    @Override
    public void unBangClick(CommentItem commentItem) {
        commentAction(commentItem, mCommentIdCache.commentIdList, "unbang");
    }

    // 点赞 or 取消点赞
    private void commentAction(CommentItem commentItem, ArrayList<String> list, String action) {
        // The id list and bang_num change only after the server succeeds. Bang drops the oldest id
        // at index 0 once 50 are stored, so 50 ids become 49 and then 50 again after the add.
        // Unbang removes the id by value, keeps bang_num from going below zero, and refreshes the
        // list only when the count changed. Both write the whole cache object back under
        // "commentIdList".
        ApiClient.init().bang(new ActionString(commentItem.id, CommentItem.OBJECT_TYPE_COMMENT, action))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    switch (action) {
                        case "bang":
                            // 缓存评论点赞 ID
                            if(list.size() >= 50) {
                                list.remove(0);
                            }
                            list.add(commentItem.id);
                            mCache.put("commentIdList", mCommentIdCache);
                            commentItem.bang_num++;
                            mCommentAdapter.notifyDataSetChanged();
                            break;
                        case "unbang":
                            list.remove(commentItem.id);
                            mCache.put("commentIdList", mCommentIdCache);
                            if (commentItem.bang_num > 0) {
                                commentItem.bang_num--;
                                mCommentAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }, new ErrorHandlerProxy(throwable -> showTips("操作失败")));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    // 评论举报
    @Override
    public void reportClick(String metaType) {
        // metaType is the tag given to CommentMenuFragment.show, "comment" or "reply"; any other
        // value does nothing.
        if (appUserContext.isAnonymityUser()) {
            LoginActivity.launchLoginActivity(this);
        } else if (metaType.equals("comment")) {
            reportAction(mClickedComment.id, CommentItem.OBJECT_TYPE_COMMENT);
        } else if (metaType.equals("reply")) {
            reportAction(mClickedReply.id, ReplyItem.OBJECT_TYPE_REPLY);
        }
    }

    private void reportAction(String id, int type) {
        ApiClient.init().report(new ReportAction(id, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    // A tip is shown only when the result reports success; errors are only logged.
                    if (resultCode.isSuccess())
                        showTips("举报成功");
                }, new ErrorHandlerProxy(throwable -> LogUtil.e("hot_comments", "report : failure")));
    }

    // 删除
    @Override
    public void deleteClick(String type) {
        if (type.equals("comment")) {
            deleteAction(type, mClickedComment.id);
        } else if (type.equals("reply")) {
            deleteAction(type, mClickedReply.id);
        }
    }

    private void deleteAction(String type, String mId) {
        // Builds a path such as "comment/abc/" from the type and id.
        String deleteUrl = String.format("%s/%s/", type, mId);
        // The clicked items are copied into locals so a long-press during the request can't change
        // which item the success handler removes.
        CommentItem clickedComment = mClickedComment;
        ReplyItem clickedReply = mClickedReply;
        ApiClient.init().deleteAction(deleteUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    showTips("删除成功");

                    if (type.equals("comment")) {
                        mCommentAdapter.deleteCommentItem(clickedComment);
                    } else if (type.equals("reply")) {
                        // A deleted reply is found through its parent comment's comment_id,
                        // removed from reply_list by equals, and replies_num is kept from going
                        // below zero.
                        int position = mCommentAdapter.getPositionByCommentId(clickedReply.comment_id);
                        if (position != -1) {
                            CommentItem commentItem = mCommentAdapter.getItem(position);
                            commentItem.reply_list.remove(clickedReply);
                            if (commentItem.replies_num > 0) {
                                commentItem.replies_num--;
                            }
                            mCommentAdapter.notifyDataSetChanged();
                        }
                    }
                }, new ErrorHandlerProxy(throwable -> LogUtil.e("hot_comments", "deleteAction: failure")));
    }

    // 复制
    @Override
    public void copyClick(String type) {
        // Any type other than "comment" copies the clicked reply's text.
        String toCopy = type.equals("comment") ? mClickedComment.text : mClickedReply.text;
        TextUtil.copyToClipboard(this, toCopy, type);
    }
}
