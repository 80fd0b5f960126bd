/*
 * Shows one moment, fetched by the key passed in the launch intent, as a list header above its
 * paged comments, and lets the user comment, reply, bang, report, copy and delete. onCreate reads
 * the key and calls fetchMomentInfo; only a moment with status "P" reaches initView, which wires
 * the list, the input box and saved drafts, then requests page 1. The fields mCommentId and
 * mReplyId set the target of the input box: both empty means a new comment on the moment,
 * mCommentId alone a reply to a comment, and both set a reply to a reply. Long-press menus record
 * the pressed item in mClickedComment or mClickedReply, which the menu callbacks later read.
 * Drafts are kept in ACache under a separate key for each kind of target.
 */
package com.belvono.mono.ui.moment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.belvono.mono.model.Moment;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.model.event.MomentEvent;
import com.belvono.mono.model.request.ActionString;
import com.belvono.mono.model.request.CommentActionString;
import com.belvono.mono.model.request.ReplyAction;
import com.belvono.mono.model.request.ReportAction;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.CommentMenuItemClickListener;
import com.belvono.mono.ui.comment.SoftKeyboardStateWatcher;
import com.belvono.mono.ui.comment.fragment.CommentMenuFragment;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.moment.adapter.MomentCommentListAdapter;
import com.belvono.mono.ui.moment.view.MomentDetailView;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the adapter's reply and bang handler, the click listener for its own buttons, the
 * comment menu's listener and the keyboard state listener, so all of these callbacks share the
 * fields below.
 */
public class MomentDetailActivity extends BaseActivity implements MomentCommentListAdapter.ReplyTextClickHandler, View.OnClickListener, CommentMenuItemClickListener, SoftKeyboardStateWatcher.SoftKeyboardStateListener{

    @BindView(R.id.root_view)
    FrameLayout mRootView;
    @BindView(R.id.btn_back)
    ImageView mBtnBack;
    @BindView(R.id.btn_setting)
    ImageView mBtnSetting;
    @BindView(R.id.moment_detail_title)
    TextView mMomentDetailTitle;

    @BindView(R.id.list)
    ListView mList;

    /**
     * Holds the most recently built menu dialog so its item handlers can dismiss it; deleteMoment
     * dismisses it too, so it expects settingBtnAction to have built the dialog first.
     */
    private AlertDialog mDialog;
    private ACache mCache;
    /**
     * Current draft; replaced on every text change and by the cache reads in replyComment and
     * replyReply, so resetCommentAction restores the moment draft only when this last held one for
     * this moment.
     */
    private UserContentCache mUserContentCache;
    /**
     * Ids of comments the user has banged, stored under "momentCommentIdList"; commentAction keeps
     * the list at 50 entries or fewer by dropping the oldest before it adds one.
     */
    private UserContentCache mCommentIdCache;
    /**
     * Item last tapped or long-pressed; reportClick, deleteClick and copyClick read these, so the
     * matching one must be set before the menu opens.
     */
    private CommentItem mClickedComment;
    private ReplyItem mClickedReply;
    private AppUserContext appUserContext;
    private MomentCommentListAdapter mCommentAdapter;
    private EndlessScrollListener mScrollListener;
    /**
     * Last comment page received; loadMore derives the next page number from it.
     */
    private CommentListResponse mCurrentPackage;
    @BindView(R.id.comment_image)
    ImageView mCommentImage;
    /**
     * Image picked for a new comment, set in onNewIntent; null or empty means the comment is sent
     * without an image.
     */
    private String mCommentImageUrl;
    private int position;
    /**
     * isBackToMain comes from the launch extra and reroutes the back press; isReplyClick stays
     * true while the box targets a reply, so closing the keyboard on an empty box returns to
     * comment mode.
     */
    private boolean isBackToMain, isReplyClick;
    @BindView(R.id.commentlayout)
    RelativeLayout mCommentLayout;

    @BindView(R.id.btn_camera)
    ImageView mBtnCamera;
    @BindView(R.id.comment_image_layout)
    RelativeLayout mCommentImageView;
    @BindView(R.id.content)
    EditText mContent;
    @BindView(R.id.commentSubmit)
    ImageView mCommentSubmit;

    // comment data
    private Moment mMoment;
    /**
     * Empty strings, not null, mean "no target"; the checks use TextUtils.isEmpty or test null and
     * empty together, so either value counts as no target.
     */
    private String mCommentId = "";
    private String mReplyId = "";

    /**
     * Created in initView only, so it stays null when the moment never loads; onDestroy checks for
     * that.
     */
    private SoftKeyboardStateWatcher mKeyboardWatcher;

    /**
     * Passes the moment key as the "uk" extra and, when the caller is an Activity, registers it
     * with BaseActivity.pushInActivity; a caller that is not an Activity skips that step.
     */
    public static void launchMomentDetailActivity(Context context, String momentUk){
        Intent intent = new Intent(context, MomentDetailActivity.class);
        intent.putExtra("uk", momentUk);
        context.startActivity(intent);

        if(context instanceof Activity){
            BaseActivity.pushInActivity((Activity) context);
        }

    }

    /**
     * Variant that sets NEW_TASK and CLEAR_TOP and adds back_to_main=true, so a back press from
     * the detail screen leads to the app's default activity rather than to whatever screen came
     * before.
     */
    public static void launchMomentDetailActivityBTM(Context context, String momentUk){
        Intent intent = new Intent(context, MomentDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("uk", momentUk);
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail);
        // Binding has to come after setContentView so the BindView fields resolve against the
        // inflated layout.
        ButterKnife.bind(this);

        mBtnBack.setOnClickListener(this);
        this.appUserContext = AppUserContext.sharedContext();
        mMomentDetailTitle.setText("广播");
        // Without an intent no request is made and the screen stays empty.
        if(getIntent() != null){
            String uk = getIntent().getStringExtra("uk");
            isBackToMain = getIntent().getBooleanExtra("back_to_main", false);
            fetchMomentInfo(uk);
        }
    }

    private void fetchMomentInfo(String momentUk){
        // Loading overlay on the root view; the success and error callbacks both stop it.
        ViewUtil.showMONOLoadingView(this, mRootView, getResources().getColor(R.color.loading_color_gray));
        if(!TextUtils.isEmpty(momentUk)){
            // The request runs on the io scheduler and is observed on the main thread, so the
            // callbacks can touch views directly.
            ApiClient.init().momentInfo(momentUk)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(returnData -> {
                        ViewUtil.stopMONOLoadingView(mRootView);
                        if(returnData != null){
                            // r == 1 is treated as "not found" and is checked before the moment
                            // field is read at all.
                            if(returnData.r == 1){
                                momentNotFound();
                                return;
                            }

                            if(returnData.moment != null){
                                // Only status "P" is shown; any other status goes to
                                // momentNotFound, and a null moment only stops the loading
                                // overlay.
                                if("P".equals(returnData.moment.status)){
                                    mMoment = returnData.moment;
                                    initView();
                                } else {
                                    momentNotFound();
                                }
                            }
                        }

                    }, new ErrorHandlerProxy(e -> {
                        ViewUtil.stopMONOLoadingView(mRootView);
                        showTips("网络错误,请稍后再试");
                    }));
        }
    }

    /**
     * Shows the tip and then leaves through onBackPressed, so screens opened with back_to_main
     * also land on the default activity.
     */
    private void momentNotFound(){
        showTips("广播已被删除");
        onBackPressed();
    }

    private void initView(){
        mCommentAdapter = new MomentCommentListAdapter(this);
        mCommentAdapter.setReplyClickHandler(this);
        // The settings button is shown to anonymous users and to the moment's author;
        // settingBtnAction sends anonymous users to login when they tap it.
        if(appUserContext.isAnonymityUser() || appUserContext.user().equals(mMoment.action_user)){
            mBtnSetting.setOnClickListener(this);
            mBtnSetting.setVisibility(View.VISIBLE);
        } else {
            mBtnSetting.setVisibility(View.GONE);
        }

        mKeyboardWatcher = new SoftKeyboardStateWatcher(mCommentLayout);
        mKeyboardWatcher.addSoftKeyboardStateListener(this);

        mCache = ACache.get(this);
        // The saved moment draft is restored only if it belongs to this moment_id, with the cursor
        // placed at its end.
        mUserContentCache = (UserContentCache) mCache.getAsObject("momentCommentCache");
        if(mUserContentCache != null && mUserContentCache.momentId != null && mUserContentCache.momentId.equals(mMoment.moment_id)){
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }

        // Loads the saved list of banged comment ids, or starts an empty one when nothing has been
        // saved yet.
        mCommentIdCache = (UserContentCache) mCache.getAsObject("momentCommentIdList");
        if (mCommentIdCache == null){
            mCommentIdCache = new UserContentCache();
            mCommentIdCache.momentCommentIdList = new ArrayList<>();
        }

        // The header is added here, before setAdapter below, which older ListView versions require
        // for header views.
        if(mMoment != null){
            addHeaderView();
        }

        // A page count above 20 from the listener turns off canLoadMore instead of loading, which
        // caps endless scrolling.
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(page > 20){
                    canLoadMore = false;
                } else {
                    MomentDetailActivity.this.loadMore();
                }
            }
        };
        mList.setOnScrollListener(mScrollListener);
        mList.setAdapter(mCommentAdapter);
        // Starts in comment mode: the image area is visible, the thumbnail is hidden until an
        // image is picked, and the camera button is shown.
        mCommentImageView.setVisibility(View.VISIBLE);
        mCommentImage.setVisibility(View.GONE);
        mBtnCamera.setVisibility(View.VISIBLE);
        mBtnCamera.setOnClickListener(this);
        // Comments allow 800 characters; replyAction lowers this to 200 and resetCommentAction
        // raises it back.
        mContent.setFilters(new InputFilter[]{new InputFilter
                .LengthFilter(800)});

        if(mMoment != null){
            mCommentAdapter.setMoment(mMoment);
            fetchMomentCommentData(1);
        }
        mCommentAdapter.setCommentIdCache(mCommentIdCache);
        mCommentSubmit.setOnClickListener(this);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change builds a fresh draft from the trimmed text and stores it under a key
                // chosen by the current target: "momentCommentCache" for a comment, the single
                // slot "momentCommentReplyCache" for a reply to a comment, and "momentReplyCache"
                // plus the reply id for a reply to a reply. Trimmed text that is empty removes the
                // key instead. For example, typing "hi" while replying to reply "r9" stores the
                // draft under "momentReplyCache" plus "r9".
                mUserContentCache = new UserContentCache();
                mUserContentCache.content = mContent.getText().toString().trim();

                if(TextUtils.isEmpty(mCommentId)){
                    mUserContentCache.momentId = mMoment.moment_id;

                    if(mUserContentCache.content.isEmpty()){
                        mCache.remove("momentCommentCache");
                    } else {
                        mCache.put("momentCommentCache", mUserContentCache);
                    }

                    // The limit tip fires when the untrimmed length equals the 800 filter cap, the
                    // largest value the filter allows.
                    if(mContent.getText().toString().length() == 800){
                        showTips("输入字数已达最大限制");
                    }

                } else {
                    if(TextUtils.isEmpty(mReplyId)){
                        mUserContentCache.commentId = mCommentId;

                        if(mUserContentCache.content.isEmpty()){
                            mCache.remove("momentCommentReplyCache");
                        } else {
                            mCache.put("momentCommentReplyCache", mUserContentCache);
                        }
                    } else {
                        mUserContentCache.replyId = mReplyId;

                        if(mUserContentCache.content.isEmpty()){
                            mCache.remove("momentReplyCache" + mReplyId);
                        } else {
                            mCache.put("momentReplyCache" + mReplyId, mUserContentCache);
                        }
                    }

                    // Same tip for replies, whose filter cap is 200.
                    if(mContent.getText().toString().length() == 200){
                        showTips("输入字数已达最大限制");
                    }
                }
            }
        });

        // 点击回复
        mList.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the header view gives a null item here, and replyComment returns on null.
            CommentItem comment = (CommentItem) parent.getItemAtPosition(position);
            mClickedComment = comment;
            replyComment(comment);
        });

        // 长按评论
        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            // The header gives a null item; returning false means no menu opens and the long press
            // is left unconsumed.
            CommentItem mComment = (CommentItem) parent.getItemAtPosition(position);
            mClickedComment = mComment;
            if(mComment == null){
                return false;
            }
            // Edit and delete rights in the menu go only to the comment's author.
            boolean canModify = appUserContext.user().equals(mClickedComment.user);
            CommentMenuFragment.show(getSupportFragmentManager(), MomentDetailActivity.this, canModify, false, "comment", mClickedComment.id);
            return true;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The photo picker's result arrives as a new intent; it is accepted only with a non-empty
        // URL and the 1:1 crop mode that the camera button requests.
        String imgUrl = intent.getStringExtra("image_url");
        int cropType = intent.getIntExtra("crop_type", -1);
        if(!TextUtils.isEmpty(imgUrl) && cropType == CropImageView.CropMode.RATIO_1_1.getId()){
            mCommentImageUrl = imgUrl;
            ImageLoaderHelper.loadNormalImage(imgUrl, this.mCommentImage);
            mCommentImage.setVisibility(View.VISIBLE);
            // The thumbnail becomes tappable to open the change/delete menu, and the camera button
            // is hidden, so a comment carries at most one image.
            this.mCommentImage.setOnClickListener(this);
            mBtnCamera.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that initView added.
        if(mKeyboardWatcher != null){
            mKeyboardWatcher.removeSoftKeyboardStateListener(this);
        }
    }

    /**
     * Targets a comment: sets mCommentId, clears mReplyId, switches the box to reply mode, then
     * restores the single comment-reply draft only if it was saved for this same comment, and
     * clears the box otherwise. The ids are set before setText, so the watcher fired by setText
     * writes to the reply key and not the moment key; clearing the box therefore removes the
     * "momentCommentReplyCache" slot.
     */
    private void replyComment(CommentItem comment) {
        if (comment == null){
            return;
        }

        mCommentId = comment.id;
        mReplyId = "";
        replyAction(comment.user.name);
        mUserContentCache = (UserContentCache) mCache.getAsObject("momentCommentReplyCache");
        if(mUserContentCache != null && mUserContentCache.commentId.equals(comment.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        } else {
            mContent.setText("");
        }
    }

    @Override
    public void replyTextLongClicked(ReplyItem replyItem) {
        mClickedReply = replyItem;
        boolean canModify = appUserContext.user().equals(mClickedReply.user);
        CommentMenuFragment.show(getSupportFragmentManager(), MomentDetailActivity.this, canModify, false, "reply", mClickedReply.id);
    }

    @Override
    public void replyTextClicked(ReplyItem replyItem) {
        mClickedReply = replyItem;
        replyReply(replyItem);
    }

    /**
     * Targets a reply to a reply by setting both ids. Unlike replyComment, it leaves the box text
     * unchanged when no draft exists for this reply id.
     */
    private void replyReply(ReplyItem reply){
        if (reply == null){
            return;
        }

        mCommentId = reply.comment_id;
        mReplyId = reply.id;

        replyAction(reply.user.name);
        mUserContentCache = (UserContentCache) mCache.getAsObject("momentReplyCache" + mReplyId);
        if(mUserContentCache != null && mUserContentCache.replyId.equals(reply.id)) {
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }
    }

    /**
     * The name is HTML-escaped before it is put into the coloured font tag, so markup in a name
     * shows as plain text; String.valueOf turns a null name into "null". Reply mode caps input at
     * 200 characters, hides the image area so replies carry no image, sets isReplyClick and opens
     * the keyboard.
     */
    private void replyAction(String name) {
        mContent.setHint(Html.fromHtml("回复<font color=\"#16B8AA\">" + TextUtils.htmlEncode(String.valueOf(name)) + "</font>"));
        mContent.setFilters(new InputFilter[]{new InputFilter
                .LengthFilter(200)});
        mCommentImageView.setVisibility(View.GONE);

        isReplyClick = true;
        ViewUtil.showSoftKeyboard(mContent);
    }

    /**
     * Sends a bang or unbang for the comment, then updates local state only on success, ignoring
     * the response body. Any other actionType string changes nothing locally.
     */
    private void commentAction(CommentItem comment, ArrayList<String> idList, String actionType){

        ApiClient.init().bang(new ActionString(comment.id, CommentItem.OBJECT_TYPE_COMMENT, actionType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(returnData -> {
                    switch (actionType){
                        case "bang":
                            // Drops the oldest id before appending, so the list stays at 50
                            // entries or fewer: with 50 ids the first is removed, leaving 49, and
                            // the new one brings it back to 50.
                            if (idList.size() >= 50){
                                idList.remove(0);
                            }

                            idList.add(comment.id);
                            // The whole id cache is saved after every change, so it survives
                            // reopening the screen.
                            mCache.put("momentCommentIdList",mCommentIdCache);
                            comment.bang_num++;
                            mCommentAdapter.notifyDataSetChanged();
                            break;
                        case "unbang":
                            idList.remove(comment.id);
                            mCache.put("momentCommentIdList",mCommentIdCache);
                            // The count is never decremented below zero.
                            if(comment.bang_num > 0) {
                                comment.bang_num--;
                                mCommentAdapter.notifyDataSetChanged();
                            }
                            break;
                    }

                },new ErrorHandlerProxy(e -> showTips("操作失败")));
    }

    /**
     * Posts a new comment on the moment, attaching the picked image URL only when there is one.
     * Both callbacks make the submit button clickable again, since onClick disabled it before the
     * call.
     */
    private void sendComment(String content) {
        ViewUtil.showMONOLoadingViewStyle2(MomentDetailActivity.this);
        CommentActionString actionString = new CommentActionString(mMoment.moment_id, Moment.OBJECT_TYPE_MOMENT, content);
        if(!TextUtils.isEmpty(mCommentImageUrl)){
            actionString.img_url = mCommentImageUrl;
        }
        ApiClient.init().commentAction(actionString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comment -> {
                    ViewUtil.stopMONOLoadingView(MomentDetailActivity.this);
                    // Clearing the box fires the watcher; with mCommentId empty, this removes the
                    // saved moment draft.
                    mContent.setText("");
                    mCommentImageUrl = "";
                    mCommentImage.setVisibility(View.GONE);
                    mBtnCamera.setVisibility(View.VISIBLE);
                    showTips("评论成功");
                    mCommentAdapter.addData(comment);
                    // Position 0 is the moment header, so this scrolls back to the top.
                    mList.setSelection(0);
                    mCommentSubmit.setClickable(true);
                    ViewUtil.hideSoftKeyboard(mContent);
                }, new ErrorHandlerProxy(e -> {
                    ViewUtil.stopMONOLoadingView(MomentDetailActivity.this);
                    showTips("评论失败");
                    mCommentSubmit.setClickable(true);
                    EventLogging.reportJsonFailed(MomentDetailActivity.this, e.toString());
                }));
    }

    /**
     * The reply id is sent only when one is set, and null otherwise, so a reply to a comment
     * carries only the comment id.
     */
    private void sendReply(String content) {
        boolean applyReplyId = (mReplyId != null && !mReplyId.isEmpty());
        ReplyAction replyAction = new ReplyAction(content, applyReplyId? mReplyId:null, mCommentId);
        ApiClient.init().replyAction(replyAction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    // The box is cleared before resetCommentAction while the ids are still set, so
                    // the watcher deletes this reply's draft key rather than the moment draft.
                    mContent.setText("");
                    // Finds the parent comment in the adapter and appends the returned reply to
                    // it; when the comment is not in the list (-1), the list is left unchanged.
                    position = mCommentAdapter.getPositionByCommentId(mCommentId);
                    if (position != -1) {
                        CommentItem item = mCommentAdapter.getItem(position);
                        item.reply_list.add(reply);
                        mCommentAdapter.notifyDataSetChanged();
                    }
                    showTips("回复成功");
                    mCommentSubmit.setClickable(true);
                    ViewUtil.hideSoftKeyboard(mContent);
                    resetCommentAction();
                }, new ErrorHandlerProxy(e -> {
                    showTips("回复失败或内容已被删除");
                    mCommentSubmit.setClickable(true);
                }));
    }

    /**
     * Returns the input box to moment-comment mode. The ids are cleared first so that the setText
     * below lands in the moment draft key.
     */
    private void resetCommentAction() {
        // reset comment data
        mCommentId = "";
        mReplyId = "";
        mContent.setHint("说点什么吧");
        mCommentImageUrl = "";

        // reset view
        isReplyClick = false;
        mCommentImageView.setVisibility(View.VISIBLE);
        mCommentImage.setVisibility(View.GONE);
        mBtnCamera.setVisibility(View.VISIBLE);
        mContent.setFilters(new InputFilter[]{new InputFilter
                .LengthFilter(800)});
        // The moment draft is restored only when mUserContentCache still holds a draft for this
        // moment; after reply-mode edits it holds a reply draft, so the box is left as it is.
        if (mUserContentCache != null && mUserContentCache.momentId != null && mUserContentCache.momentId.equals(mMoment.moment_id)){
            mContent.setText(mUserContentCache.content);
            mContent.setSelection(mUserContentCache.content.length());
        }
    }

    /**
     * Requests one page of the moment's comments with hot=0. On error only the overlay stops and
     * mCurrentPackage stays the same, so the next loadMore asks for the same page again.
     */
    private void fetchMomentCommentData(int page){
        ViewUtil.showMONOLoadingViewStyle2(this);

        Map<String, Object> options = new HashMap<>();
        options.put("page", page);
        options.put("object_id", mMoment.moment_id);
        options.put("object_type", Moment.OBJECT_TYPE_MOMENT);
        options.put("hot", 0);

        ApiClient.init().meowComment(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(returnData -> {
                    onReceiveCommentResponse(returnData);
                    ViewUtil.stopMONOLoadingView(this);
                }, new ErrorHandlerProxy(e-> ViewUtil.stopMONOLoadingView(this)));
    }

    /**
     * Collects the ids already in the adapter so the incoming page can be filtered against them.
     */
    private void onReceiveCommentResponse(CommentListResponse returnData){
        mCurrentPackage = returnData;

        Map<String, Boolean> map = new HashMap<>();
        for(int m = 0; m < mCommentAdapter.getCount(); m++){
            map.put(mCommentAdapter.getItem(m).id, true);
        }

        // Page 1 fills the empty list. Later pages, and page 1 asked again by the scroll listener
        // before the first answer came, pass on only comments whose id is not already in the
        // adapter, so a comment returned twice is handed over once.
        if(mCurrentPackage.page == 1 && mCommentAdapter.getCount() == 0){
            mCommentAdapter.setData(mCurrentPackage.comment_list);
        } else {
            ArrayList<CommentItem> notInMapList = new ArrayList<CommentItem>(mCurrentPackage.comment_list.size());
            for(CommentItem comment : mCurrentPackage.comment_list) {
                if(!map.containsKey(comment.id)) {
                    notInMapList.add(comment);
                }
            }
            mCommentAdapter.setData(notInMapList);
        }

        // An empty page turns off canLoadMore, which ends endless scrolling.
        if(mCurrentPackage == null || mCurrentPackage.comment_list.isEmpty()){
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * The next page is the last received page plus one, or 1 before any page has arrived; for
     * example, after page 3 it asks for page 4.
     */
    private void loadMore(){
        int nextPage = 1;
        if(mCurrentPackage != null){
            nextPage = 1 + mCurrentPackage.page;
        }

        fetchMomentCommentData(nextPage);
    }

    /**
     * Inflates the moment view, binds mMoment to it and adds it as the list's first row.
     */
    private void addHeaderView(){
        MomentDetailView momentView = new MomentDetailView(this);
        momentView.inflateMomentView();
        momentView.bindMomentData(mMoment);
        mList.addHeaderView(momentView);
    }

    /**
     * Both bang handlers pass the shared id list, which commentAction then changes and saves.
     */
    @Override
    public void bangClick(CommentItem commentItem) {
        commentAction(commentItem, mCommentIdCache.momentCommentIdList,"bang");
    }

    @Override
    public void unBangClick(CommentItem commentItem) {
        commentAction(commentItem, mCommentIdCache.momentCommentIdList,"unbang");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.comment_image:
                showImageMenu();
                break;
            case R.id.btn_camera:
                // Anonymous users are sent to login instead of the picker.
                if(appUserContext.isAnonymityUser()){
                    LoginActivity.launchLoginActivity(this);
                    return;
                }
                // The crop mode id requested here is the one onNewIntent checks before it accepts
                // the returned image.
                PhotoPickerActivity.launchPhotoPickerActivity(this, CropImageView.CropMode.RATIO_1_1.getId());
                break;
            case R.id.btn_setting:
                settingBtnAction();
                break;
            case R.id.commentSubmit:
                // Whitespace-only input trims to empty and is ignored. The button stays
                // unclickable until the request callback re-enables it, which prevents double
                // sends.
                String content = mContent.getText().toString().trim();
                if(appUserContext.isAnonymityUser()){
                    LoginActivity.launchLoginActivity(this);
                    return;
                }
                if (content.length() > 0) {
                    mCommentSubmit.setClickable(false);
                    // No comment target means a new comment; otherwise the text is sent as a
                    // reply.
                    if (mCommentId == null || mCommentId.isEmpty()) {
                        sendComment(content);
                    } else {
                        sendReply(content);
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // For screens opened with back_to_main, goes to the default activity, removes this one
        // from BaseActivity's stack and finishes it; otherwise the normal back behaviour applies.
        if(isBackToMain){
            MONORouter.backToAppDefaultActivity(this);
            BaseActivity.popOutActivity(this);
            MomentDetailActivity.this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("InflateParams")
    private void showImageMenu(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MeowMenuStyle);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_image_menu, null);
        LinearLayout changeLayout = (LinearLayout)view.findViewById(R.id.btn_change);
        LinearLayout deleteLayout = (LinearLayout)view.findViewById(R.id.btn_delete);

        changeLayout.setOnClickListener(v -> {
            mDialog.dismiss();
            PhotoPickerActivity.launchPhotoPickerActivity(MomentDetailActivity.this, CropImageView.CropMode.RATIO_1_1.getId());
        });
        deleteLayout.setOnClickListener(v -> {
            mDialog.dismiss();
            mCommentImageUrl = "";
            mCommentImage.setVisibility(View.GONE);
            mBtnCamera.setVisibility(View.VISIBLE);
        });

        builder.setView(view);
        builder.setCancelable(true);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Closes the settings menu, then asks for confirmation; only the positive button calls delete.
     */
    private void deleteMoment(){
        mDialog.dismiss();

        new AlertDialog.Builder(MomentDetailActivity.this)
                .setMessage("确定要删除这条广播吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    delete();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Deletes by uk. On success it posts a MomentEvent carrying moment_id and DELETE_MOMENT for
     * other subscribers, then finishes. An unsuccessful result shows nothing, and errors are only
     * logged.
     */
    private void delete(){
        ApiClient.init().deleteMoment(mMoment.uk)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(returnData -> {
                    if(returnData.isSuccess()){
                        showTips("删除成功");
                        EventBus.getDefault().post(new MomentEvent(mMoment.moment_id, MomentEvent.DELETE_MOMENT));
                        finish();
                    }
                },new ErrorHandlerProxy(e -> LogUtil.e("moment_detail", "delete: failure")));
    }

    /**
     * Anonymous users are sent to login. The author gets the menu with every item hidden except
     * delete; for anyone else the button is hidden.
     */
    private void settingBtnAction(){
        if(appUserContext.isAnonymityUser()){
            LoginActivity.launchLoginActivity(this);
            return;
        }

        if(appUserContext.user().equals(mMoment.action_user)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MeowMenuStyle);
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_meow_menu, null);
            LinearLayout favLayout = (LinearLayout)view.findViewById(R.id.btn_fav);
            LinearLayout reportLayout = (LinearLayout)view.findViewById(R.id.btn_report);
            LinearLayout deleteLayout = (LinearLayout)view.findViewById(R.id.btn_delete);
            LinearLayout downLayout = (LinearLayout)view.findViewById(R.id.btn_down);

            favLayout.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            downLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);

            deleteLayout.setOnClickListener(v -> deleteMoment());
            builder.setView(view);
            builder.setCancelable(true);
            mDialog = builder.create();
            mDialog.show();
        } else {
            mBtnSetting.setVisibility(View.GONE);
        }
    }

    @Override
    public void reportClick(String type) {
        if(appUserContext.isAnonymityUser()){
            LoginActivity.launchLoginActivity(this);
            return;
        }

        if (type.equals("comment")) {
            reportAction(mClickedComment.id, CommentItem.OBJECT_TYPE_COMMENT);
        } else if(type.equals("reply")){
            reportAction(mClickedReply.id, ReplyItem.OBJECT_TYPE_REPLY);
        }
    }

    private void reportAction(String objectId, int objectType){
        ApiClient.init().report(new ReportAction(objectId, objectType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(returnData -> {
                    showTips("举报成功");
                }, new ErrorHandlerProxy(e -> LogUtil.e("moment_detail", "reportAction: failure")));
    }

    @Override
    public void deleteClick(String type) {
        // The delete path is built as type/id/, for example "comment/42/".
        if(type.equals("comment")){
            deleteAction(type, mClickedComment.id);
        } else if(type.equals("reply")){
            deleteAction(type, mClickedReply.id);
        }
    }

    private void deleteAction(String type, String id){
        String url = String.format("%s/%s/", type, id);
        ApiClient.init().deleteAction(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(returnData -> {
                    showTips("删除成功");
                    // A deleted comment is removed from the adapter; a deleted reply is taken out
                    // of its parent comment's reply list, and replies_num is decremented but never
                    // below zero.
                    if (type.equals("comment")) {
                        mCommentAdapter.deleteCommentItem(mClickedComment);
                    } else if (type.equals("reply")) {
                        int commentPosition = mCommentAdapter.getPositionByCommentId(mClickedReply.comment_id);
                        if (commentPosition != -1) {
                            CommentItem item = mCommentAdapter.getItem(commentPosition);
                            item.reply_list.remove(mClickedReply);
                            if (item.replies_num > 0) {
                                item.replies_num--;
                            }
                            mCommentAdapter.notifyDataSetChanged();
                        }
                    }
                }, new ErrorHandlerProxy(e -> LogUtil.e("moment_detail", "deleteAction: failure")));
    }

    @Override
    public void copyClick(String type) {
        // Any type other than "comment" copies the recorded reply's text.
        String text = type.equals("comment")? mClickedComment.text:mClickedReply.text;
        TextUtil.copyToClipboard(this, text, type);
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeight) {

    }

    @Override
    public void onSoftKeyboardClosed() {
        // Closing the keyboard on an empty box while in reply mode goes back to comment mode; text
        // that is still present keeps the reply target.
        if(TextUtils.isEmpty(mContent.getText().toString()) && isReplyClick){
            resetCommentAction();
        }
    }

}
