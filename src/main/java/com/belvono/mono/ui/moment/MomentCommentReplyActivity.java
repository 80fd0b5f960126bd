/*
 * Shows one comment on a moment as a list header above its paged replies. It lets the user reply
 * to the comment or to a single reply, bang or unbang the comment, and report, delete or copy a
 * reply. launchMomentCommentReplyActivity passes the comment and moment as Gson JSON extras.
 * onCreate decodes them and either calls initView directly or, for notice launches, first
 * refetches the moment and continues only if its status is "P". initView starts the first page
 * fetch and wires scrolling, the keyboard and the submit button, then configureView restores
 * drafts from ACache and attaches the header and adapter. mReplyId picks the reply target: null or
 * empty means the comment, otherwise that reply.
 */
package com.belvono.mono.ui.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Moment;
import com.belvono.mono.model.MomentResponse;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.ReplyListResponse;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.model.request.ActionString;
import com.belvono.mono.model.request.ReplyAction;
import com.belvono.mono.model.request.ReportAction;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.CommentMenuItemClickListener;
import com.belvono.mono.ui.comment.SoftKeyboardStateWatcher;
import com.belvono.mono.ui.comment.adapter.CommentReplyAdapter;
import com.belvono.mono.ui.comment.fragment.CommentMenuFragment;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.moment.view.MomentDetailView;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the menu callback target that CommentMenuFragment reports to for the long-pressed reply,
 * and as the keyboard listener used to leave reply-to-reply mode.
 */
public class MomentCommentReplyActivity extends BaseActivity implements CommentMenuItemClickListener, SoftKeyboardStateWatcher.SoftKeyboardStateListener {

    @BindView(R.id.reply_title) TextView mReplyTitle;
    @BindView(R.id.replyList) ListView mReplyList;
    @BindView(R.id.content) EditText mContent;
    @BindView(R.id.replySubmit) ImageView mReplySubmit;
    @BindView(R.id.btn_back) ImageView mBtnBack;
    @BindView(R.id.reply_layout) RelativeLayout mReplyLayout;
    /**
     * Both header views are assigned in getListViewHeadView and later updated by commentAction
     * after a bang or unbang succeeds.
     */
    private ImageView mBang;
    private TextView mBangCount;

    private CommentReplyAdapter mAdapter;
    /**
     * Last received page; its page number is what loadMore adds one to.
     */
    private ReplyListResponse mReplyListResponse;

    private CommentItem mComment;
    /**
     * Set by both tap and long press; the report, delete and copy callbacks all act on it, so they
     * depend on a long press having set it first.
     */
    private ReplyItem mClickedReply;
    private Moment mMoment;
    /**
     * True while a reply is the target; onSoftKeyboardClosed reads it to decide whether to fall
     * back to the comment.
     */
    private boolean isReplyReplyClick;
    /**
     * Draft holder, rebuilt on every edit and reloaded when the target changes.
     */
    private UserContentCache mUserContentCache;
    private String mReplyId;
    private ACache mCache;
    /**
     * Local list of comment ids this device has banged, persisted under "momentCommentIdList" and
     * capped at 50 entries.
     */
    private UserContentCache mCommentIdCache;
    private EndlessScrollListener mScrollListener;
    private AppUserContext appUserContext;

    //keyboard
    private SoftKeyboardStateWatcher mKeyboardWatcher;

    private boolean mIsNotice;

    /**
     * The comment and moment cross as JSON strings and are rebuilt with Gson in onCreate; the
     * slide animation is pushed only when the context is an Activity.
     */
    public static void launchMomentCommentReplyActivity(Context context, CommentItem data, Moment moment, boolean isNoticeComment) {
        Intent intent = new Intent(context, MomentCommentReplyActivity.class);
        Gson gson = new Gson();
        intent.putExtra("comment_item", gson.toJson(data));
        intent.putExtra("moment", gson.toJson(moment));
        intent.putExtra("is_notice", isNoticeComment);
        context.startActivity(intent);
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity)context;
            BaseActivity.pushInActivity(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply);
        ButterKnife.bind(this);
        mBtnBack.setOnClickListener(v -> onBackPressed());
        appUserContext = AppUserContext.sharedContext();

        mIsNotice = getIntent().getBooleanExtra("is_notice", false);
        String comment = getIntent().getStringExtra("comment_item");
        String moment = getIntent().getStringExtra("moment");
        Gson gson = new Gson();
        mComment = gson.fromJson(comment, CommentItem.class);
        mMoment = gson.fromJson(moment, Moment.class);

        // In notice mode no views are set up yet; initView runs later, from
        // onReceiveMomentResponse, once the refetched moment is confirmed.
        if (mIsNotice) {
            mReplyTitle.setText("评论回复");
            fetchMomentInfo(mMoment.uk);
        } else
            initView();
    }

    /**
     * The result arrives on the main thread in onReceiveMomentResponse; on a network error the
     * loading view is hidden and a tip is shown.
     */
    private void fetchMomentInfo(String moment_uk) {
        ViewUtil.showMONOLoadingViewStyle2(this);
        if (!TextUtils.isEmpty(moment_uk)) {
            ApiClient.init().momentInfo(moment_uk)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onReceiveMomentResponse,
                            new ErrorHandlerProxy(throwable -> {
                                ViewUtil.stopMONOLoadingView(this);
                                showTips("网络错误,请稍后再试");
                            }));
        }
    }

    /**
     * A result code of 1 or a status other than "P" both count as deleted; a null response or null
     * moment only hides the loading view.
     */
    private void onReceiveMomentResponse(MomentResponse response) {
        ViewUtil.stopMONOLoadingView(this);
        if (response != null) {
            if (response.r == 1) {
                momentNotFound();
                return;
            }
            if (response.moment != null) {
                if ("P".equals(response.moment.status)) {
                    mMoment = response.moment;
                    initView();
                } else {
                    momentNotFound();
                }
            }
        }
    }

    /**
     * Shows the tip, then leaves the screen through the normal back path.
     */
    private void momentNotFound() {
        showTips("广播已被删除");
        onBackPressed();
    }

    /**
     * The first page is requested before mAdapter is created, which works because the response is
     * delivered later on the main thread, after this method has finished.
     */
    private void initView() {
        //获取初始数据
        if (mComment != null && mComment.id != null) {
            fetchReplyListData(1);
        }
        mAdapter = new CommentReplyAdapter(this);
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                // Once the listener's page counter passes 20, paging is switched off instead of
                // requesting more.
                if (page > 20) {
                    canLoadMore = false;
                    return;
                }
                loadMore();
            }
        };
        mReplyList.setOnScrollListener(mScrollListener);

        mKeyboardWatcher = new SoftKeyboardStateWatcher(mReplyLayout);
        mKeyboardWatcher.addSoftKeyboardStateListener(this);

        // Anonymous users are sent to login whatever they typed; blank trimmed text does nothing.
        // The button stays unclickable until sendReply's success or error handler re-enables it.
        mReplySubmit.setOnClickListener((View view) -> {
            String content = mContent.getText().toString().trim();
            if (appUserContext.isAnonymityUser()) {
                LoginActivity.launchLoginActivity(this);
            } else if (content.length() > 0) {
                mReplySubmit.setClickable(false);
                sendReply(content);
            }
        });

        configureView();
    }

    /**
     * The comment draft lives in a single cache slot, so it is restored only when its commentId
     * matches this comment.
     */
    private void configureView() {
        //获取本地缓存
        this.mCache = ACache.get(this);
        this.mUserContentCache = (UserContentCache)mCache.getAsObject("momentCommentReplyCache");
        if (mUserContentCache != null && mUserContentCache.commentId.equals(mComment.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }

        //获取已经bang过的评论id
        mCommentIdCache = (UserContentCache)mCache.getAsObject("momentCommentIdList");
        // With nothing stored, an empty list is used so contains checks in the header never see
        // null.
        if (mCommentIdCache == null) {
            mCommentIdCache = new UserContentCache();
            mCommentIdCache.momentCommentIdList = new ArrayList<>();
        }

        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Saves a draft on every edit. A reply target uses a per-reply key (reply "r9" gives
            // "momentReplyCacher9"); the comment target uses the single "momentCommentReplyCache"
            // slot. Empty trimmed text deletes the entry instead of storing it.
            @Override
            public void afterTextChanged(Editable editable) {
                mUserContentCache = new UserContentCache();
                if (null != mReplyId && mReplyId.length() > 0) {
                    mUserContentCache.replyId = mReplyId;
                    mUserContentCache.content = mContent.getText().toString().trim();
                    if (mUserContentCache.content.isEmpty())
                        mCache.remove("momentReplyCache" + mReplyId);
                    else
                        mCache.put("momentReplyCache" + mReplyId, mUserContentCache);
                } else {
                    mUserContentCache.commentId = mComment.id;
                    mUserContentCache.content = mContent.getText().toString().trim();
                    if (mUserContentCache.content.isEmpty())
                        mCache.remove("momentCommentReplyCache");
                    else
                        mCache.put("momentCommentReplyCache", mUserContentCache);
                }

                // Fires only when the untrimmed length is exactly 200; the limit itself is not
                // enforced here.
                if (mContent.getText().toString().length() == 200) {
                    showTips("输入字数已达最大限制");
                }
            }
        });
        // adapterView.getAdapter() is the header-wrapping adapter, so position i already accounts
        // for the header row.
        mReplyList.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> {
            //回复回复
            ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
            mClickedReply = (ReplyItem)listAdapter.getItem(i);
            replyReply(mClickedReply);
        });
        // Returning false for a null item leaves the long press unhandled. isMine compares the
        // current user with the reply's author to decide which menu entries the fragment offers.
        mReplyList.setOnItemLongClickListener((AdapterView<?> adapterView, View view, int i, long l) -> {
            mClickedReply = (ReplyItem)adapterView.getAdapter().getItem(i);
            if (mClickedReply == null)
                return false;
            boolean isMine = appUserContext.user().equals(mClickedReply.user);
            CommentMenuFragment.show(getSupportFragmentManager(), this, isMine, false, "reply", mClickedReply.id);
            return true;
        });

        // The header is added before setAdapter, which ListView requires on older platform
        // versions, and is passed as not selectable so tapping it does not trigger the item click
        // handler.
        mReplyList.addHeaderView(getListViewHeadView(mComment), null, false);
        mAdapter.setMeowAndComment(null, mComment);
        mReplyList.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the keyboard listener; the watcher is null when notice mode left before
        // initView ran.
        if (null != mKeyboardWatcher)
            mKeyboardWatcher.removeSoftKeyboardStateListener(this);
    }

    /**
     * Requests one page of replies for this comment; errors only hide the loading view, so paging
     * simply stalls.
     */
    private void fetchReplyListData(int pageNumber) {
        ViewUtil.showMONOLoadingViewStyle2(this);
        Map<String, Object> options = new HashMap<>();
        options.put("page", pageNumber);
        options.put("comment_id", mComment.id);

        ApiClient.init().replyList(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReceiveReplyResponse,
                        new ErrorHandlerProxy(throwable -> {
                            ViewUtil.stopMONOLoadingView(this);
                        }));
    }

    /**
     * Next page is the last received page plus one, or 1 when none has arrived (last page 3
     * requests 4).
     */
    private void loadMore() {
        int loadPage = 1;
        if (mReplyListResponse != null) {
            int page = mReplyListResponse.page;
            loadPage += page;
        }
        fetchReplyListData(loadPage);
    }

    /**
     * Collects the ids already shown so that later pages skip replies already present, such as one
     * posted locally through sendReply.
     */
    private void onReceiveReplyResponse(ReplyListResponse response) {
        ViewUtil.stopMONOLoadingView(this);
        mReplyListResponse = response;
        Map<String, Boolean> ids = new HashMap<>();

        //Record already exist ids
        for (int index = 0; index < mAdapter.getCount(); index++) {
            ReplyItem item = mAdapter.getItem(index);
            ids.put(item.id, true);
        }

        // Page 1 replaces the list outright; later pages append only unseen ids.
        if (mReplyListResponse.page == 1) {
            mAdapter.setData(mReplyListResponse.reply_list);
        } else {
            ArrayList<ReplyItem> array = new ArrayList<ReplyItem>(mReplyListResponse.reply_list.size());
            for (ReplyItem item : mReplyListResponse.reply_list) {
                if (!ids.containsKey(item.id)) {
                    array.add(item);
                }
            }
            mAdapter.appendData(array);
        }

        //Stop paging once a page comes back empty
        if (mReplyListResponse == null || mReplyListResponse.reply_list.isEmpty()) {
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * An empty mReplyId sends null as the parent reply, which targets the comment itself.
     */
    private void sendReply(String content) {
        boolean isReplyReply = mReplyId != null && !mReplyId.isEmpty();
        ApiClient.init().replyAction(new ReplyAction(content, isReplyReply ? mReplyId : null, mComment.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ReplyItem replyItem) -> {
                    // Clearing the text first triggers afterTextChanged with the current target,
                    // which deletes that draft before resetReplyAction reloads the comment draft.
                    mContent.setText("");
                    ViewUtil.hideSoftKeyboard(mContent);
                    mAdapter.addData(replyItem);
                    mReplyList.setSelection(mAdapter.getCount() - 1);
                    showTips("回复成功");
                    resetReplyAction();
                    mReplySubmit.setClickable(true);
                }, new ErrorHandlerProxy((Throwable throwable) -> {
                    showTips("回复失败或内容已被删除");
                    mReplySubmit.setClickable(true);
                }));
    }

    /**
     * Sets mReplyId to "" rather than null; every check treats both as the comment target. The
     * commenter's name is HTML-encoded before it goes into the hint.
     */
    private void resetReplyAction() {
        mReplyId = "";
        isReplyReplyClick = false;
        mContent.setHint(Html.fromHtml("回复<font color=\"#16B8AA\">" + TextUtils.htmlEncode(String.valueOf(mComment.user.name)) + "</font>"));
        mUserContentCache = (UserContentCache)mCache.getAsObject("momentCommentReplyCache");
        if (mUserContentCache != null && mUserContentCache.commentId.equals(mComment.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }
    }

    //评论区
    public View getListViewHeadView(CommentItem commentItem) {
        LayoutInflater mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.view_comment_reply_header_layout, null);

        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        TextView userName = (TextView)view.findViewById(R.id.user_name);
        TextView text_time = (TextView)view.findViewById(R.id.time);
        LinkTextView text_comment = (LinkTextView)view.findViewById(R.id.comment);
        TextView text_user_info = (TextView)view.findViewById(R.id.user_info);
        mBangCount = (TextView)view.findViewById(R.id.bangCount);
        ImageView commentImage = (ImageView)view.findViewById(R.id.comment_image);
        mBang = (ImageView)view.findViewById(R.id.bang);
        // The moment itself is shown above the comment only in notice mode.
        if (mIsNotice && mMoment != null) {
            configDetailMeowView(view);
        }

        // The avatar is loaded only when the URL is non-empty.
        String avataUrl = commentItem.user.avatar_url;
        if (avataUrl != null && avataUrl.length() > 0) {
            ImageLoaderHelper.loadAvatarImage(avataUrl, icon);
        }
        icon.setOnClickListener((View _view) -> {
            MONORouter.startUserLineActivity(this, commentItem.user);
        });

        // The bang icon reflects the local id list, not server state.
        if (mCommentIdCache.momentCommentIdList.contains(commentItem.id))
            mBang.setImageResource(R.drawable.icon_info_bang_green);
        else
            mBang.setImageResource(R.drawable.icon_info_bang);
        // Each tap toggles according to the local list: a listed id sends unbang, any other id
        // sends bang.
        mBang.setOnClickListener((View _view) -> {
            if (mCommentIdCache.momentCommentIdList.contains(commentItem.id)) {
                unBangClick(commentItem);
            } else
                bangClick(commentItem);
        });

        userName.setText(commentItem.user.name);
        text_user_info.setText(commentItem.user.getUserInfo());
        // create_time is in seconds and is multiplied by 1000 to get milliseconds.
        text_time.setText(DateUtil.formatTwoDistance(commentItem.create_time * 1000L, System.currentTimeMillis()));
        // Check if the comment contains links
        if (commentItem.hasLink()) {
            // Linked text gets a link-aware movement method; its listener also returns the input
            // to the comment target.
            CharSequence item = commentItem.getReplacementText(this, commentItem.text);
            text_comment.setText(item);
            text_comment.setLinksClickable(true);
            text_comment.setListener(() -> resetReplyAction());
            text_comment.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
            text_comment.invalidate();
        } else
            text_comment.setText(commentItem.text);

        mBangCount.setText(String.valueOf(commentItem.bang_num));

        // The image is hidden when there is no image or its raw URL is empty; otherwise it is
        // shown as a 125dp square that opens the gallery.
        if (commentItem.img == null || TextUtils.isEmpty(commentItem.img.raw)) {
            commentImage.setVisibility(View.GONE);
        } else {
            int width = ViewUtil.dpToPx(125);
            commentItem.img.displayImageBySize(commentImage, width, width);
            commentImage.setOnClickListener((View v) -> {
                PhotoSlideActivity.launchGallery(this, commentItem.img.raw);
            });
            commentImage.setVisibility(View.VISIBLE);
        }

        // Tapping the header returns the input to replying to the comment.
        view.setOnClickListener((View v) -> {
            resetReplyAction();
        });
        return view;
    }

    private void bangClick(CommentItem commentItem) {
        commentAction(commentItem, "bang");
    }

    private void unBangClick(CommentItem commentItem) {
        commentAction(commentItem, "unbang");
    }

    /**
     * Local state changes only after the server succeeds.
     */
    private void commentAction(final CommentItem commentItem, String actionType) {
        ApiClient.init().bang(new ActionString(commentItem.id, CommentItem.OBJECT_TYPE_COMMENT, actionType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ResultCode result) -> {
                    switch (actionType) {
                        case "bang":
                            // Caps the list at 50 by dropping the oldest id first: with 50 stored,
                            // index 0 is removed and the new id is added, leaving 50.
                            if (mCommentIdCache.momentCommentIdList.size() >= 50)
                                mCommentIdCache.momentCommentIdList.remove(0);
                            mCommentIdCache.momentCommentIdList.add(commentItem.id);
                            mCache.put("momentCommentIdList", mCommentIdCache);
                            commentItem.bang_num++;
                            mBangCount.setText(String.valueOf(commentItem.bang_num));
                            mBang.setImageResource(R.drawable.icon_info_bang_green);
                            break;
                        case "unbang":
                            // remove(Object) drops the id by value. The count and icon change only
                            // when bang_num is above zero, so a zero count keeps the green icon.
                            mCommentIdCache.momentCommentIdList.remove(commentItem.id);
                            mCache.put("momentCommentIdList", mCommentIdCache);
                            if (commentItem.bang_num > 0) {
                                commentItem.bang_num--;
                                mBangCount.setText(String.valueOf(commentItem.bang_num));
                                mBang.setImageResource(R.drawable.icon_info_bang);
                            }
                            break;
                        default:
                            break;
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    showTips("操作失败");
                }));
    }

    /**
     * Inserts a moment detail view at the top of the header's meow_frame.
     */
    private void configDetailMeowView(View view) {
        LinearLayout mMeowFrame = (LinearLayout)view.findViewById(R.id.meow_frame);
        MomentDetailView detialView = new MomentDetailView(this);
        detialView.inflateMomentView();
        detialView.bindMomentData(mMoment);
        mMeowFrame.addView(detialView, 0);
    }

    //回复回复相关
    private void replyReply(ReplyItem replyItem) {
        if (replyItem == null)
            return;
        mReplyId = replyItem.id;
        replyAction(replyItem.user.name);
        mUserContentCache = (UserContentCache)mCache.getAsObject("momentReplyCache" + mReplyId);
        if (mUserContentCache != null && mUserContentCache.replyId.equals(replyItem.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }
    }

    private void replyAction(String user_name) {
        mContent.setHint(Html.fromHtml("回复<font color=\"#16B8AA\">" + user_name + "</font>"));
        isReplyReplyClick = true;
        ViewUtil.showSoftKeyboard(mContent);
    }

    /**
     * Anonymous users are sent to login instead of reporting.
     */
    @Override
    public void reportClick(String entityType) {
        if (appUserContext.isAnonymityUser()) {
            LoginActivity.launchLoginActivity(this);
            return;
        }
        reportAction(mClickedReply.id, ReplyItem.OBJECT_TYPE_REPLY);
    }

    private void reportAction(String id, int objectType) {
        ApiClient.init().report(new ReportAction(id, objectType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReceiveReportResult,
                        new ErrorHandlerProxy(throwable -> LogUtil.e("moment_comment", "reportAction: failure")));
    }

    private void onReceiveReportResult(ResultCode result) {
        showTips("举报成功");
    }

    @Override
    public void deleteClick(String entityType) {
        deleteAction(entityType, mClickedReply.id);
    }

    /**
     * Builds a relative path from entity type and id; type "reply" with id "42" gives "reply/42/".
     */
    private void deleteAction(String type, String id) {
        String url = String.format("%s/%s/", type, id);
        ApiClient.init().deleteAction(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReceiveDeleteResponse,
                        new ErrorHandlerProxy(throwable -> LogUtil.e("moment_comment", "deleteAction: failure")));
    }

    /**
     * The reply is removed locally only after the server confirms the delete.
     */
    private void onReceiveDeleteResponse(ResultCode result) {
        showTips("删除成功");
        // remove the deleted reply from the list
        mAdapter.deleteReplyItem(mClickedReply);
    }

    @Override
    public void copyClick(String entityType) {
        // Copies the long-pressed reply's text, labelled with the entity type the menu passes in.
        TextUtil.copyToClipboard(this, mClickedReply.text, entityType);
    }

    //SoftKeyboardListener
    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

    }

    /**
     * Closing the keyboard with an empty box while a reply is the target reverts to replying to
     * the comment.
     */
    @Override
    public void onSoftKeyboardClosed() {
        if (TextUtils.isEmpty(mContent.getText().toString()) && isReplyReplyClick)
            resetReplyAction();
    }
}
