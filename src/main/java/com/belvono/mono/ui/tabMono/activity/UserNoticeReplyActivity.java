/*
 * Shows a notice's comment with its replies, the meow it belongs to, and an input box for
 * replying. onCreate reads the meow id, comment type and comment id from the launching intent and
 * starts two independent network fetches. The meow result sets up the input box, the draft cache
 * and the meow card, and the comment result fills the comment header and the reply rows. Tapping a
 * reply row switches the target reply and restores that reply's draft, and submitting posts
 * through sendReply, which appends the returned reply and rebuilds the rows. Drafts are kept in an
 * ACache under keys built from mCommentId and mReplyId, so those two fields decide both where a
 * reply is sent and where its draft is stored.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.model.request.ReplyAction;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.meow.SimpleMeowView;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserNoticeReplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: the meow id and comment type travel as ints and the comment id as a
     * string, matching the getters used in onCreate.
     */
    public static final String OBJECT_ID = "object_id";
    public static final String COMMENT_TYPE = "comment_type";
    public static final String COMMENT_ID = "comment_id";

    @BindView(R.id.root_view)
    LinearLayout mRootView;

    @BindView(R.id.meow_layout)
    LinearLayout mMeowLayout;

    @BindView(R.id.btn_back)
    ImageView mBackButton;

    @BindView(R.id.icon)
    ImageView mUserAvatar;

    @BindView(R.id.user_name)
    TextView mUserName;

    @BindView(R.id.time)
    TextView mTime;

    @BindView(R.id.user_info)
    TextView mUserInfo;

    @BindView(R.id.comment)
    LinkTextView mComment;

    @BindView(R.id.comment_image)
    ImageView mCommentImage;

    @BindView(R.id.ll_reply)
    LinearLayout mReplyLayout;

    @BindView(R.id.headIcon)
    ImageView mHeadIcon;

    @BindView(R.id.content)
    EditText mContent;

    @BindView(R.id.commentSubmit)
    ImageView mCommentSubmit;

    private AppUserContext appUserContext;
    private Meow mMeow;
    private CommentItem mCommentItem;
    /**
     * Comment the reply is posted under; it starts as the intent's comment id and is replaced by a
     * tapped reply's comment_id.
     */
    private String mCommentId;
    /**
     * Id of the reply being answered; null until a reply row is tapped and never cleared
     * afterwards, so later sends also target that reply.
     */
    private String mReplyId;
    private ACache mCache;
    /**
     * Draft of the input box, rebuilt on every text change and read back from mCache when a meow
     * or a reply is shown.
     */
    private UserContentCache mUserContentCache;

    /**
     * Starts this screen with the three extras and plays the push-in transition that
     * popOutActivity in onClick reverses.
     */
    public static void launchUserNoticeReplyActivity(Activity ctx, int meowId, String commentId, int commentType) {
        Intent intent = new Intent(ctx, UserNoticeReplyActivity.class);
        intent.putExtra(OBJECT_ID, meowId);
        intent.putExtra(COMMENT_ID, commentId);
        intent.putExtra(COMMENT_TYPE, commentType);
        ctx.startActivity(intent);
        BaseActivity.pushInActivity(ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_reply_detail);

        ButterKnife.bind(this);
        appUserContext = AppUserContext.sharedContext();
        // Opened here, not with the meow, as a reply row can be tapped before the meow arrives, or
        // when it never does.
        mCache = ACache.get(this);

        String commentId = getIntent().getStringExtra(COMMENT_ID);
        mCommentId = commentId;
        // -1 marks a missing extra, and the meow is fetched only when both the id and the type are
        // present.
        int meowId = getIntent().getIntExtra(OBJECT_ID, -1);
        int commentType = getIntent().getIntExtra(COMMENT_TYPE, -1);

        if (meowId != -1 && commentType != -1) {

            // Map the comment type to the URL prefix of the meow
            String type;
            switch (commentType) {
                case Meow.OBJECT_TYPE_USER_MEOW:
                    type = "p";
                    break;
                case Meow.OBJECT_TYPE_GROUP_MEOW:
                    type = "g";
                    break;
                case Meow.OBJECT_TYPE_CAMPAIGN_MEOW:
                    type = "c";
                    break;
                default:
                    return;
            }
            // For example, a user meow with id 42 gives the url "p/meow/42/".
            String url = String.format(Locale.CHINA, "%s/meow/%d/", type, meowId);

            getDetailMeowInfo(url);
        }

        // The comment is fetched whether or not the meow request was made, so the comment and its
        // replies can show without the meow.
        if (!TextUtils.isEmpty(commentId)) {

            getSingleCommentInfo(commentId);
        }

        initClickListener();

    }

    private void getSingleCommentInfo(String commentId) {



        // The request runs on the io scheduler and its result arrives on the main thread, so the
        // callback can touch views directly; a failure is only logged and leaves the comment views
        // as laid out.
        ApiClient.init().singleCommentInfo(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        commentItem -> {
                            mCommentItem = commentItem;

                            initCommentView();

                        },
                        throwable -> {
                            Log.e("user_notice_reply", "getSingleCommentInfo: failure");
                        }
                );
    }

    private void getDetailMeowInfo(String url) {

        // Same threading as getSingleCommentInfo; on failure initMeowView never runs, so the input
        // box gets no length filter, watcher or submit listener.
        ApiClient.init().meowInfoByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        meow -> {
                            mMeow = meow;
                            initMeowView();

                        },
                        throwable -> {
                            Log.e("user_notice_reply", "getDetailMeowInfo: failure");
                        }
                );
    }

    /**
     * Runs only after the meow arrives, so mMeow is set when mMeow.id is read below; it sets up
     * the input box, restores the meow-level draft and inserts the meow card.
     */
    private void initMeowView() {
        String headIconUrl = appUserContext.user().avatar_url;
        if (headIconUrl != null && headIconUrl.length() > 0) {
            ImageLoaderHelper.loadAvatarImage(headIconUrl, mHeadIcon);
        }

        // 800 is the limit while no reply is targeted; replyAction replaces this filter with one
        // of 200.
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(800)});
        mContent.setOnClickListener(v -> {
            if (this.appUserContext.isAnonymityUser()) {
                LoginActivity.launchLoginActivity(this);
            }
        });
        // Anonymous users are sent to login instead of posting. The button is made unclickable
        // before the request so a second tap cannot send twice, and both callbacks in sendReply
        // make it clickable again.
        mCommentSubmit.setOnClickListener(v -> {
            String content = mContent.getText().toString().trim();
            if (this.appUserContext.isAnonymityUser()) {
                LoginActivity.launchLoginActivity(this);
            } else if (content.length() > 0) {
                mCommentSubmit.setClickable(false);
                if (mCommentId != null && !mCommentId.isEmpty()) {
                    sendReply(content);
                }
            }
        });

        // The draft is restored before the watcher is attached, so this setText does not write the
        // same draft back into the cache.
        mUserContentCache = (UserContentCache) mCache.getAsObject("commentCache");
        // An itemId of 0 counts as no draft, and a draft is reused only for the same meow.
        if (mUserContentCache != null && (mUserContentCache).itemId != 0 && (mUserContentCache).itemId == mMeow.id) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The cache key follows the current target: "commentCache" when there is no
                // comment id, "commentReplyCache" for a comment, or "replyCache" plus the reply id
                // for a reply. Empty text deletes the key rather than storing an empty draft.
                mUserContentCache = new UserContentCache();
                mUserContentCache.content = mContent.getText().toString().trim();
                if (TextUtils.isEmpty(mCommentId)) {
                    mUserContentCache.itemId = mMeow.id;
                    if (mUserContentCache.content.isEmpty()) {
                        mCache.remove("commentCache");
                    } else {
                        mCache.put("commentCache", mUserContentCache);
                    }
                    // The untrimmed length is compared, so the tip shows when the box holds
                    // exactly the 800 characters the filter allows.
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
                    // Once a reply is tapped, replyAction sets the filter to 200.
                    if (mContent.getText().toString().length() == 200) {
                        showTips("输入字数已达最大限制");
                    }
                }
            }
        });

        if (mMeow != null) {
            MeowViewFactory factory = new MeowViewFactory();
            // The card's view class is chosen from the meow's view type, and index 0 places it
            // above the other children of mMeowLayout.
            SimpleMeowView meowView = factory.getMeowViewWithType(this, mMeow.getMeowViewType());
            meowView.configure(mMeow, Meow.VIEW_BAR_TYPE_DETAIL);

            meowView.setOnClickListener(v -> meowView.onItemViewClick());

            mMeowLayout.addView(meowView, 0);
        }
    }

    /**
     * Fills the comment header from mCommentItem, then builds the reply rows; a missing user
     * leaves the avatar, name and info views as laid out.
     */
    private void initCommentView() {
        if (mCommentItem != null) {
            User user = mCommentItem.user;
            if (user != null) {
                if (!TextUtils.isEmpty(user.avatar_url)) {
                    ImageLoaderHelper.loadAvatarImage(user.avatar_url, mUserAvatar);
                } else {
                    // Fallback avatar for a user without one.
                    ImageLoaderHelper.loadAvatarImage("drawable://2130838130", mUserAvatar);
                }

                if (!TextUtils.isEmpty(user.name)) {
                    mUserName.setText(user.name);
                }

                mUserInfo.setText(user.getUserInfo());
            }

            if (!TextUtils.isEmpty(mCommentItem.text)) {
                if (mCommentItem.hasLink()) {
                    mComment.setText(mCommentItem.getReplacementText(this, mCommentItem.text));
                    mComment.setLinksClickable(true);
                    mComment.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                    mComment.invalidate();
                } else {
                    mComment.setText(mCommentItem.text);
                }
            }

            // create_time is in seconds and is scaled to milliseconds to match currentTimeMillis;
            // for example 90 becomes 90,000.
            mTime.setText(DateUtil.formatTwoDistance(mCommentItem.create_time * 1000L, System.currentTimeMillis()));


            initReplyListView();
        }
    }

    /**
     * Rebuilds every reply row from reply_list. Removing all views first lets sendReply call this
     * again after appending without duplicating rows, and a null or empty list hides the layout.
     */
    private void initReplyListView() {
        if (mCommentItem.reply_list != null && mCommentItem.reply_list.size() > 0) {
            mReplyLayout.setVisibility(View.VISIBLE);
            mReplyLayout.removeAllViews();

            for (ReplyItem replyItem : mCommentItem.reply_list) {
                View replyItemView = View.inflate(this, R.layout.view_item_reply_layout, null);

                ImageView replyUserAvatar = ButterKnife.findById(replyItemView, R.id.user_avatar);
                TextView replyUserName = ButterKnife.findById(replyItemView, R.id.user_name);
                LinearLayout rReplyView = ButterKnife.findById(replyItemView, R.id.reply_reply_view);
                ImageView meowMasterIcon = ButterKnife.findById(replyItemView, R.id.icon_meow_master);
                TextView rReplyUserName = ButterKnife.findById(replyItemView, R.id.reply_user_name);
                LinkTextView reply = (LinkTextView) replyItemView.findViewById(R.id.reply);

                // Each row's lambda captures its own replyItem, so tapping a row targets that
                // reply.
                replyItemView.setOnClickListener(v -> onReplyClick(replyItem));

                // Type 2 with a mentioned user shows the extra row naming that user; every other
                // case hides the row.
                if (replyItem.reply_type == 2 && replyItem.mentioned_user != null) {
                    rReplyView.setVisibility(View.VISIBLE);
                    rReplyUserName.setText(replyItem.mentioned_user.name);
                } else {
                    rReplyView.setVisibility(View.GONE);
                }

                replyUserName.setText(replyItem.user.name);

                if (!TextUtils.isEmpty(replyItem.user.avatar_url)) {
                    ImageLoaderHelper.loadAvatarImage(replyItem.user.avatar_url, replyUserAvatar);
                }

                if (replyItem.hasLink()) {
                    reply.setText(replyItem.getReplacementText(this));
                    reply.setLinksClickable(true);
                    // The link text gets its own listener so a tap on it also selects this reply.
                    reply.setListener(() -> onReplyClick(replyItem));
                    reply.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                    reply.invalidate();
                } else {
                    reply.setText(replyItem.text);
                }

                mReplyLayout.addView(replyItemView);
            }

        } else {
            mReplyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the target to the tapped reply. mReplyId is set before the box text is replaced, so
     * the watcher files that text under this reply's cache key.
     */
    private void onReplyClick(ReplyItem replyItem) {
        mCommentId = replyItem.comment_id;
        mReplyId = replyItem.id;

        replyAction(replyItem.user.name);

        mUserContentCache = (UserContentCache) mCache.getAsObject("replyCache" + mReplyId);
        // The replyId check guards against an entry under this key that belongs to another reply;
        // with no match the box is cleared, which through the watcher also removes this reply's
        // cache key.
        if (mUserContentCache != null && mUserContentCache.replyId.equals(mReplyId)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        } else {
            mContent.setText("");
        }
    }

    /**
     * Shows a hint naming the user being answered. The name is HTML-encoded so any markup in it
     * appears as plain text inside the Html hint, and the limit drops to 200.
     */
    private void replyAction(String user_name) {
        mContent.setHint(Html.fromHtml("回复<font color=\"#16B8AA\">" + TextUtils.htmlEncode(user_name) + "</font>"));
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        ViewUtil.showSoftKeyboard(mContent);
    }

    private void sendReply(String reply) {
        // With no reply targeted, null is sent as the reply id so the reply goes under the comment
        // itself.
        boolean hasReplyId = (mReplyId != null && !mReplyId.isEmpty());

        ApiClient.init().replyAction(new ReplyAction(reply, hasReplyId ? mReplyId : null, mCommentId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        replyItem -> {
                            // Clearing the box fires the watcher, which deletes the draft for the
                            // current target; the returned reply is then appended and all rows are
                            // rebuilt.
                            mContent.setText("");
                            mCommentItem.reply_list.add(replyItem);
                            initReplyListView();
                            showTips("回复成功");
                            mCommentSubmit.setClickable(true);

                            ViewUtil.hideSoftKeyboard(mContent);
                        },
                        throwable -> {
                            // The button is made clickable again on failure too, and the typed
                            // text stays in the box for another try.
                            showTips("回复失败或内容已被删除");
                            mCommentSubmit.setClickable(true);
                        }
                );
    }

    private void initClickListener() {
        mBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; it finishes the screen and plays
        // the pop-out transition.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                BaseActivity.popOutActivity(this);
                break;
            default:
                break;
        }
    }
}
