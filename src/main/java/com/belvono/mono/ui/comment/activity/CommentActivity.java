/*
 * Shows the comments for one item, identified by the "item_id" intent extra, and lets a signed-in
 * user post comments, reply to a comment or to a reply, report, delete and toggle zan on comments.
 * Pages come from getClient() as CommentListResponse objects and are merged into CommentAdapter,
 * with an EndlessScrollListener asking for later pages. The shared fields mCommentId and mReplyId
 * pick the target of the next submit and also the ACache key that the draft text is saved under.
 * Zan state lives in a cached id list that drops its oldest entry once it holds 50. initView must
 * run before any request, because every response handler uses the views, adapter and listener it
 * sets up.
 */
package com.belvono.mono.ui.comment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.CommentCountChangeManager;
import com.belvono.mono.ui.comment.adapter.CommentAdapter;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.tabMono.activity.TipActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.DeviceHelper;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements CommentAdapter.ReplyTextClickHandler {

    private InputMethodManager imm;
    private ListView mListView;
    private CommentAdapter mAdapter;
    private EndlessScrollListener mScrollListener;
    /**
     * Last successfully parsed page. Its page number drives loadMore and its comment_count is
     * reported on back press. It stays null until the first parse succeeds.
     */
    private CommentListResponse mCurrentPackage;
    /**
     * Read from the intent in initView. It is -1 when the extra is absent, and then no page is
     * fetched.
     */
    private long itemId;
    private EditText content;
    private ImageView commentSubmit;
    private AppUserContext appUserContext;
    private ImageView headIcon;
    private TextView commentCount;
    private ACache mCache;
    private UserContentCache mUserContentCache;
    /**
     * Id of the comment the next submit replies to. Null or empty means a new top-level comment is
     * posted to the item instead.
     */
    private String mCommentId;
    /**
     * Set only together with mCommentId, by replyTextClicked. When non-empty, the reply URL nests
     * under this reply as well as the comment.
     */
    private String mReplyId;
    /**
     * Written by sendReply's success handler. The item-click listener uses its own parameter of
     * the same name, not this field.
     */
    private int position;
    /**
     * Reloaded from the "commentIdList" cache key on every list-item click. configureBtnZan and
     * the zan requests read and change its commentIdList, so a row must be clicked before its zan
     * button can be bound.
     */
    private UserContentCache mCommentIdCache;
    /**
     * Ids of comments with a zan request in flight. A second tap on the same comment is ignored
     * until that request's success or failure handler removes the id.
     */
    private final ArrayList<String> mZanPendingIds = new ArrayList<>();

    /**
     * Requests page pageNO of comments for itemId. The loading view is shown first and hidden in
     * both callbacks. On failure the adapter is left as it was; on success parsing and merging are
     * handed to onReceivePackageResponse.
     */
    private void fetchCommentData(int pageNO) {

        ViewUtil.showMONOLoadingViewStyle2(this);

        getClient().get("/item/" + itemId + "/comment/normal_list/", new RequestParams("page", pageNO),
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e("fetchCommentData", "failed");
                        ViewUtil.stopMONOLoadingView(CommentActivity.this);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        onReceivePackageResponse(responseString);
                        ViewUtil.stopMONOLoadingView(CommentActivity.this);
                    }
        });
    }

    private void loadMore() {
        // Example: after page 2 has been parsed, page is 2, so page 3 is requested. Before any
        // response has arrived, page 1 is requested.
        int nextPage = (mCurrentPackage == null) ? 1 : mCurrentPackage.page + 1;
        fetchCommentData(nextPage);
    }

    private void onReceivePackageResponse(String responseString) {
        try {
            // Gson fills comment_count, page and comment_list by field name. If parsing throws,
            // the assignment never happens and mCurrentPackage keeps its previous page.
            mCurrentPackage = new Gson().fromJson(responseString, CommentListResponse.class);
            // Hash
            Map<String, Boolean> idMap = new HashMap<>();
            // Collects the ids already in the adapter, so that an item returned again on a later
            // page is not shown twice.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                CommentItem item = mAdapter.getItem(i);
                idMap.put(item.id, true);
            }
            // Append New Item
            if (mCurrentPackage.page == 1) {
                // Page 1 replaces the whole list. This is why the page-1 refetch after a failed
                // comment parse resets the list instead of adding to it.
                mAdapter.setData(mCurrentPackage.comment_list);
            } else {
                // Example: the adapter holds ids a, b and c, and page 2 returns c and d; only d is
                // appended.
                ArrayList<CommentItem> itemsToAdd = new ArrayList<>(mCurrentPackage.comment_list.size());
                for (CommentItem item : mCurrentPackage.comment_list) {
                    if (!idMap.containsKey(item.id)) {
                        itemsToAdd.add(item);
                    }
                }
                mAdapter.appendData(itemsToAdd);
            }
            // No more pages
            if (mCurrentPackage == null || mCurrentPackage.comment_list.isEmpty()) {
                // An empty page stops the endless scroll listener from asking for more. Nothing in
                // this class sets canLoadMore back to true.
                mScrollListener.canLoadMore = false;
            }
            // The header is only updated when the count is positive, so a zero count leaves the
            // earlier text in place.
            if (mCurrentPackage.comment_count > 0) {
                commentCount.setText("评论 " + mCurrentPackage.comment_count);
            }
        } catch (JsonSyntaxException e) {
            // A malformed body is reported and otherwise ignored, so neither the list nor the
            // header changes.
            EventLogging.reportJsonFailed(CommentActivity.this);
        }
    }

    /**
     * Posts {"text": comment} as JSON to /item/{itemId}/comment/. On success the parsed comment is
     * added to the adapter and the list scrolls to position 0.
     */
    public void sendComment(String comment) {
        ViewUtil.stopMONOLoadingView(CommentActivity.this);
        String url = "/item/" + itemId + "/comment/";
        JSONObject params = new JSONObject();
        try {
            params.put("text", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // check length
        if (comment == null || comment.trim().length() < 1) {
            return;
        }

        getClient().postJSON(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Re-enables the submit button that the click handler disabled before calling this
                // method, so the user can retry.
                ViewUtil.stopMONOLoadingView(CommentActivity.this);
                showTips("评论失败");
                commentSubmit.setClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ViewUtil.stopMONOLoadingView(CommentActivity.this);
                // Clearing the input fires the TextWatcher. With no reply target it sees empty
                // text and removes the "commentCache" draft.
                content.setText("");
                showTips("评论成功");
                try {
                    CommentItem commentItem = new Gson().fromJson(responseString, CommentItem.class);
                    mAdapter.addData(commentItem);
                } catch (JsonSyntaxException e) {
                    // If the new comment can't be parsed, page 1 is reloaded, which replaces the
                    // adapter data with the server's list.
                    fetchCommentData(1);
                    EventLogging.reportJsonFailed(CommentActivity.this);
                }
                mListView.setSelection(0);
                commentSubmit.setClickable(true);
            }
        });
    }

    /**
     * Delivered by EventBus because onCreate registers this activity. Reloads the circular avatar
     * only when the event carries a non-empty avatar_url; otherwise the current image stays.
     */
    public void onEvent(AppUserContext.UserEvent event) {
        User user = event.getUser();
        if (user == null || null == user.avatar_url || user.avatar_url.length() <= 0) {
            return;
        }

        headIcon = (ImageView) findViewById(R.id.headIcon);

        String headIconUrl = user.avatar_url;
        if (headIconUrl != null && headIconUrl.length() > 0) {
            Picasso.with(this).load(headIconUrl).transform(new CircleTransform()).into(headIcon);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with EventBus before initView, so a user event can update the avatar while the
        // screen is open. onDestroy unregisters it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_layout);
        EventBus.getDefault().register(this);

        // On the first visit, TipActivity is opened on top with type 3.
        if (AppMiscPreference.sharedContext().isFirstTimeGotoComment()) {
            Intent intent = new Intent(CommentActivity.this, TipActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        }

        View backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.this.onBackPressed();
            }
        });
        // The back button is made visible only when DeviceHelper.isMeizu() is true; otherwise it
        // keeps the visibility set by the layout.
        if (DeviceHelper.isMeizu()) {
            backBtn.setVisibility(View.VISIBLE);
        }

        initView();
    }

    /**
     * The order inside matters. The adapter and scroll listener are set up before
     * fetchCommentData, because its response handler uses both. itemId is read before the draft is
     * restored, because the restore compares against it.
     */
    private void initView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mListView = (ListView) findViewById(R.id.mList);
        mAdapter = new CommentAdapter(this);
        ViewStub emptyView = (ViewStub) findViewById(R.id.empty_view);
        commentCount = (TextView) findViewById(R.id.comment_count);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
        mAdapter.setmReplyClickHandler(this);
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once the listener asks for a page above 20, further loading is turned off and no
                // request is made.
                if (page > 20) {
                    this.canLoadMore = false;
                } else {
                    loadMore();
                }
            }
        };
        mListView.setOnScrollListener(mScrollListener);


        headIcon = (ImageView) findViewById(R.id.headIcon);

        appUserContext = AppUserContext.sharedContext();
        String headIconUrl = appUserContext.user().avatar_url;
        if (headIconUrl != null && headIconUrl.length() > 0) {
            Picasso.with(this).load(headIconUrl).transform(new CircleTransform()).into(headIcon);
        }

        commentSubmit = (ImageView) findViewById(R.id.commentSubmit);
        content = (EditText) findViewById(R.id.content);
        // Top-level comments are limited to 800 characters. replyComment and replyTextClicked
        // switch the filter to 200 for replies.
        InputFilter[] filters = {new InputFilter.LengthFilter(800)};
        content.setFilters(filters);

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user name is taken to mean the user is not logged in, so tapping the
                // input opens LoginActivity.
                if (appUserContext.user().name.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(CommentActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so whitespace-only input does nothing and the button
                // stays clickable.
                String comment = content.getText().toString().trim();
                if (appUserContext.user().name.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(CommentActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (comment.length() > 0) {
                        // The button stays disabled until the send callback re-enables it, which
                        // blocks double submits.
                        commentSubmit.setClickable(false);
                        // Example: mCommentId "c1" with mReplyId "r9" posts to
                        // /comment/c1/reply/r9/reply/; mCommentId "c1" with an empty mReplyId
                        // posts to /comment/c1/reply/.
                        if (null != mCommentId && !mCommentId.isEmpty()) {
                            String url;
                            if (null != mReplyId && !mReplyId.isEmpty()) {
                                url = "/comment/" + mCommentId + "/reply/" + mReplyId + "/reply/";
                            } else {
                                url = "/comment/" + mCommentId + "/reply/";
                            }
                            sendReply(comment, url);
                        } else {
                            sendComment(comment);
                        }
                    }
                }
            }
        });

        if (getIntent() != null) {
            itemId = getIntent().getLongExtra("item_id", -1);
            if (itemId != -1) {
                fetchCommentData(1);
            }
        }

        mCache = ACache.get(this);
        // The cached top-level draft is restored only if it was saved for this same item. A cached
        // itemId of 0 counts as belonging to no item.
        mUserContentCache = (UserContentCache) mCache.getAsObject("commentCache");
        if (null != mUserContentCache) {
            if (mUserContentCache.itemId != 0 && mUserContentCache.itemId == itemId) {
                content.setText(mUserContentCache.content);
                content.setSelection(mUserContentCache.content.length());
            }
        }

        // 缓存
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit builds a fresh cache object and stores it under the key for the
                // current target: "replyCache" plus mReplyId for a reply to a reply, the single
                // "commentReplyCache" slot for a reply to a comment, and "commentCache" for a
                // top-level comment. Empty trimmed text removes that key instead of storing it.
                mUserContentCache = new UserContentCache();
                if (null != mCommentId && !mCommentId.isEmpty()) {
                    if (null != mReplyId && !mReplyId.isEmpty()) {
                        mUserContentCache.replyId = mReplyId;
                        mUserContentCache.content = content.getText().toString().trim();
                        if (mUserContentCache.content.isEmpty()) {
                            mCache.remove("replyCache" + mReplyId);
                        } else {
                            mCache.put("replyCache" + mReplyId, mUserContentCache);
                        }
                    } else {
                        mUserContentCache.commentId = mCommentId;
                        mUserContentCache.content = content.getText().toString().trim();
                        if (mUserContentCache.content.isEmpty()) {
                            mCache.remove("commentReplyCache");
                        } else {
                            mCache.put("commentReplyCache", mUserContentCache);
                        }
                    }
                    // Tip shown when the reply text reaches exactly the 200 limit set by the
                    // filter, which stops it from growing past that.
                    if (content.getText().toString().length() == 200) {
                        showTips("输入字数已达最大限制");
                    }
                } else {
                    mUserContentCache.itemId = itemId;
                    mUserContentCache.content = content.getText().toString().trim();
                    if (mUserContentCache.content.isEmpty()) {
                        mCache.remove("commentCache");
                    } else {
                        mCache.put("commentCache", mUserContentCache);
                    }
                    // The same tip at exactly the 800-character top-level limit.
                    if (content.getText().toString().length() == 800) {
                        showTips("输入字数已达最大限制");
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Falls back to an empty list, so configureBtnZan always has a non-null
                // commentIdList to check.
                mCommentIdCache = (UserContentCache) mCache.getAsObject("commentIdList");
                if (mCommentIdCache == null) {
                    mCommentIdCache = new UserContentCache();
                    mCommentIdCache.commentIdList = new ArrayList<>();
                }
                final CommentAdapter.ViewHolder holder = (CommentAdapter.ViewHolder) view.getTag();
                final CommentItem item = (CommentItem) parent.getItemAtPosition(position);

                // 没有编辑框展示的情况下，刷新一下Adapter
                if ((holder.my_control_bar.getVisibility() == View.GONE &&
                        holder.control_bar.getVisibility() == View.GONE)) {
                    mAdapter.notifyDataSetChanged();
                }

                // The toggle is posted to this thread's looper, so it runs after the current click
                // handling has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // For a logged-in user, their own comment (matching user_id) toggles
                        // my_control_bar with delete and zan buttons. Any other comment toggles
                        // control_bar with report, reply and zan. Listeners are bound again on
                        // each click so they act on this row's item.
                        if (!appUserContext.user().is_anonymous) {
                            if (appUserContext.user().user_id.equals(item.user.user_id)) {
                                if (holder.my_control_bar.getVisibility() == View.VISIBLE) {
                                    holder.my_control_bar.setVisibility(View.GONE);
                                } else {
                                    holder.my_control_bar.setVisibility(View.VISIBLE);
                                }
                                holder.delete_comment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Uses the position captured when the row was clicked;
                                        // deleteComment removes the adapter row at that index.
                                        deleteComment(item, position);
                                    }
                                });
                                configureBtnZan(item, holder.btn_my_zan);
                            } else {
                                if (holder.control_bar.getVisibility() == View.VISIBLE) {
                                    holder.control_bar.setVisibility(View.GONE);
                                } else {
                                    holder.control_bar.setVisibility(View.VISIBLE);
                                }
                                holder.btn_report.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        holder.control_bar.setVisibility(View.GONE);
                                        reportComment(item);
                                    }
                                });
                                holder.btn_reply.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        replyComment(item);
                                    }
                                });
                                configureBtnZan(item, holder.btn_zan);
                            }
                        } else if (appUserContext.user().name.isEmpty()) {
                            Intent intent = new Intent();
                            intent.setClass(CommentActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the icon from whether the comment's id is in the cached list. On click it changes
     * bang_num and refreshes the list before the server answers, and the request's failure handler
     * undoes the change. Example: bang_num 5 and id not in the list shows 6 at once, then
     * zanComment posts; on failure it goes back to 5.
     */
    private void configureBtnZan(final CommentItem item, ImageView btn_zan) {
        boolean isZanComment = mCommentIdCache.commentIdList.contains(item.id);
        if (isZanComment) {
            btn_zan.setImageResource(R.drawable.btn_zan_after_selector_liked);
        } else {
            btn_zan.setImageResource(R.drawable.btn_zan_selector_like);
        }
        btn_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a request for this comment is still pending, so bang_num
                // can't drift from repeated taps.
                if (mZanPendingIds.contains(item.id)) {
                    return;
                }
                mZanPendingIds.add(item.id);
                if (mCommentIdCache.commentIdList.contains(item.id)) {
                    item.bang_num--;
                    deleteZanComment(item, mCommentIdCache.commentIdList);
                } else {
                    item.bang_num++;
                    zanComment(item, mCommentIdCache.commentIdList);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Passes the latest comment_count for itemId to CommentCountChangeManager, but only once a
        // page has been parsed. BaseActivity.popOutActivity runs after the normal back handling.
        if (mCurrentPackage != null) {
            CommentCountChangeManager.instance().changeCount(itemId, mCurrentPackage.comment_count);
        }
        super.onBackPressed();
        BaseActivity.popOutActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so the bus stops delivering user events to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gson target for one page response. Its field names must match the JSON keys.
     */
    public class CommentListResponse {
        public int comment_count;
        public int page;
        public ArrayList<CommentItem> comment_list;
    }

    /**
     * Posts {"text": reply} as JSON to the URL built by the submit handler. A 400 failure shows a
     * tip that the content no longer exists; any failure re-enables the submit button.
     */
    private void sendReply(String reply, String url) {
        JSONObject params = new JSONObject();
        try {
            params.put("text", reply);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // check length
        if (reply == null || reply.trim().length() < 1) {
            return;
        }

        getClient().postJSON(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (statusCode == 400) {
                    showTips("回复的内容已经不存在了");
                }
                commentSubmit.setClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Clearing the input fires the TextWatcher, which removes the saved draft for the
                // current reply target.
                content.setText("");

                // For a reply to a reply, mCommentId holds that reply's comment_id, so the new
                // reply is added to the parent comment's reply_list. A result of -1 means that
                // comment isn't loaded, and nothing is added.
                position = mAdapter.getPositionByCommentId(mCommentId);
                if (position != -1) {
                    CommentItem item = mAdapter.getItem(position);
                    item.reply_list.add(new Gson().fromJson(responseString, ReplyItem.class));
                    mAdapter.notifyDataSetChanged();
                }

                showTips("回复成功");
                commentSubmit.setClickable(true);
                // mCommentId and mReplyId are not cleared here, so the next submit goes to the
                // same target.
                imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
            }
        });
    }

    /**
     * Clears both target ids, sets a hint with the HTML-escaped user name in a colored font,
     * applies the 200 filter and forces the keyboard up. mCommentId is set before setText, so the
     * watcher files the text under this comment. There is one comment-reply draft slot, so opening
     * a different comment clears the input, and the watcher then deletes the other comment's
     * draft.
     */
    private void replyComment(CommentItem commentItem) {
        mCommentId = "";
        mReplyId = "";
        content.setHint(Html.fromHtml("回复" + "<font color=\"#16B8AA\">" + TextUtils.htmlEncode(String.valueOf(commentItem.user.name)) + "</font>"));
        InputFilter[] filters = {new InputFilter.LengthFilter(200)};
        content.setFilters(filters);
        imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
        mCommentId = commentItem.id;
        mUserContentCache = (UserContentCache) mCache.getAsObject("commentReplyCache");
        if (mUserContentCache != null && mUserContentCache.commentId.equals(mCommentId)) {
            content.setText(mUserContentCache.content);
            content.setSelection(mUserContentCache.content.length());
        } else {
            content.setText("");
        }
    }

    @Override
    public void replyTextClicked(ReplyItem replyItem) {
        mCommentId = "";
        mReplyId = "";
        content.setHint(Html.fromHtml("回复" + "<font color=\"#16B8AA\">" + TextUtils.htmlEncode(String.valueOf(replyItem.user.name)) + "</font>"));
        InputFilter[] filters = {new InputFilter.LengthFilter(200)};
        content.setFilters(filters);
        imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
        mReplyId = replyItem.id;
        mCommentId = replyItem.comment_id;
        mUserContentCache = (UserContentCache) mCache.getAsObject("replyCache" + mReplyId);
        if (mUserContentCache != null && mUserContentCache.replyId.equals(mReplyId)) {
            content.setText(mUserContentCache.content);
            content.setSelection(mUserContentCache.content.length());
        } else {
            content.setText("");
        }
    }

    /**
     * Form post with no parameters. Success shows a tip and failure is silent; the caller has
     * already hidden the control bar.
     */
    private void reportComment(final CommentItem commentItem) {
        String url = "/comment/" + commentItem.id + "/report/";
        getClient().postForm(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                showTips("举报成功");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * DELETE to /comment/{id}/bang/. Success removes the id and saves the whole mCommentIdCache
     * back under "commentIdList". Failure undoes the earlier decrement by adding 1 back to
     * bang_num and refreshes the list.
     */
    private void deleteZanComment(final CommentItem commentItem, final ArrayList<String> commentIdList) {
        String url = "/comment/" + commentItem.id + "/bang/";
        getClient().delete(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                commentIdList.remove(commentItem.id);
                mCache.put("commentIdList", mCommentIdCache);
                mZanPendingIds.remove(commentItem.id);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mZanPendingIds.remove(commentItem.id);
                commentItem.bang_num++;
                mAdapter.notifyDataSetChanged();
                showTips("操作失败");
            }
        });
    }

    /**
     * POST to /comment/{id}/bang/. Failure undoes the earlier increment by subtracting 1 from
     * bang_num.
     */
    private void zanComment(final CommentItem commentItem, final ArrayList<String> commentIdList) {
        String url = "/comment/" + commentItem.id + "/bang/";
        getClient().postForm(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Example: with 50 ids stored, the oldest at index 0 is dropped before the new id
                // is appended, so the list stays at 50.
                if (commentIdList.size() >= 50) {
                    commentIdList.remove(0);
                }
                commentIdList.add(commentItem.id);
                mCache.put("commentIdList", mCommentIdCache);
                mZanPendingIds.remove(commentItem.id);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mZanPendingIds.remove(commentItem.id);
                commentItem.bang_num--;
                mAdapter.notifyDataSetChanged();
                showTips("操作失败");
            }
        });
    }

    /**
     * DELETE to /comment/{id}/. Success removes the adapter row at the position captured when it
     * was clicked; failure is silent. mCurrentPackage.comment_count is not changed here.
     */
    private void deleteComment(final CommentItem commentItem, final int position) {
        String url = "/comment/" + commentItem.id + "/";
        getClient().delete(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                showTips("删除成功");
                mAdapter.deleteCommentItem(position);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
