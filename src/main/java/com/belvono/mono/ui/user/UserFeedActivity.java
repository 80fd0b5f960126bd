/*
 * Shows the signed-in user's own feed as a pull-to-refresh list that loads more pages as the user
 * scrolls. Each fetch sends a GET to /personal_feed/{userId}/ and stores the response's "start"
 * cursor in mStart, which the next load-more request sends back. A refresh fetches without a
 * cursor, and when its page is non-empty it replaces the list. The isLoading flag is shared
 * between the scroll listener and the response handler, so scrolling cannot start a second
 * load-more while one is pending. Both callbacks turn off the pull-to-refresh spinner.
 */
package com.belvono.mono.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.user.adapter.UserProfileFeedAdapter;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedActivity extends BaseActivity implements PullToRefreshView.OnRefreshListener{

    /**
     * Id of the user held by AppUserContext when the screen is created; it becomes the path
     * segment of every feed request.
     */
    private String mUserId;
    private UserProfileFeedAdapter mUserFeedAdapter;
    private EndlessScrollListener mFeedScrollListener;
    /**
     * Paging cursor from the last successful response; it is null when that response had no
     * "start" or a null one.
     */
    private String mStart;

    @BindView(R.id.root_view) FrameLayout mRootView;
    @BindView(R.id.feed_list_title) TextView mUserFeedTitle;
    @BindView(R.id.pull_to_refresh) PullToRefreshView mPullToRefreshView;
    @BindView(R.id.user_feed_list_view) ListView mUserFeedListView;

    /**
     * True from when a request is sent until its success or failure callback runs; the scroll
     * listener reads it to skip load-more while a request is pending.
     */
    private boolean isLoading = false;

    public static void launchUserFeedActivity(Activity context) {
        Intent intent = new Intent(context, UserFeedActivity.class);
        context.startActivity(intent);
        pushInActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_personal_feed);
        ButterKnife.bind(this);

        AppUserContext mAppUserContext = AppUserContext.sharedContext();
        mUserId = mAppUserContext.user().user_id;

        // The first fetch is sent before initView, but its callback uses the adapter and scroll
        // listener, so it relies on the response arriving after initView has created them.
        fetchUserPersonalFeed(false);

        initView();
    }

    private void initView() {

        // On API 19 and later the root view is padded down by the status-bar height so the content
        // starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRootView.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        mPullToRefreshView.setOnRefreshListener(this);

        mUserFeedAdapter = new UserProfileFeedAdapter(this, true);
        mUserFeedListView.setAdapter(mUserFeedAdapter);
        mFeedScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Returns without a request while one is pending, or once an empty page has set
                // canLoadMore to false.
                if(isLoading || !canLoadMore) {
                    return;
                }
                fetchUserPersonalFeed(true);
            }
        };
        mUserFeedListView.setOnScrollListener(mFeedScrollListener);

        ViewUtil.showStatusBarTint(this);

        //set the profile feed title
        mUserFeedTitle.setText("我的动态");
    }

    /**
     * isLoadMore false means a first load or refresh, whose non-empty result replaces the list;
     * true means the next page, requested with the stored cursor.
     */
    private void fetchUserPersonalFeed( final boolean isLoadMore) {
        isLoading = true;
        RequestParams param = null;
        // Without a stored cursor the request goes out with no parameters, even when loading more.
        if(isLoadMore && !TextUtils.isEmpty(mStart)) {
            param = new RequestParams();
            param.put("start", mStart);
        }
        getClient().get("/personal_feed/" + mUserId + "/", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                isLoading = false;
                mPullToRefreshView.setRefreshing(false);
                try {
                    // The cursor is replaced on every successful response, so a response with a
                    // null "start" clears it and the next load-more is sent without a cursor.
                    mStart = response.isNull("start") ? null : (String) response.get("start");
                    String data = response.get("data").toString();
                    List<Entity> entityData = new Gson().fromJson(data, new TypeToken<List<Entity>>() {
                    }.getType());

                    // Example: a refresh returning three entities clears the adapter, resets the
                    // scroll listener and passes the three to setData; a load-more returning
                    // entities skips the clear and the reset.
                    if(entityData != null && entityData.size() > 0) {
                        if (!isLoadMore) {
                            mUserFeedAdapter.clear();
                            mFeedScrollListener.resetOnRefresh();
                        }
                        mUserFeedAdapter.setData(entityData);
                        mUserFeedAdapter.notifyDataSetChanged();
                    } else{
                        // A null or empty page stops endless loading until a refresh brings a
                        // non-empty page and resets the listener.
                        mFeedScrollListener.canLoadMore = false;
                    }
                } catch (JSONException e) {
                    // A response without "data" ends here; isLoading and the spinner were already
                    // cleared, so the old list stays and the user can retry.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure clears the same flags as success so scrolling or pulling can retry; the
                // list and the cursor are left unchanged.
                isLoading = false;
                mPullToRefreshView.setRefreshing(false);
            }
        });

    }

    @OnClick(R.id.btn_back)
    public void onBackClick(View v){
        onBackPressed();
    }

    @Override
    public void onRefresh() {
        // A refresh asks for the first page and, unlike load-more, does not check isLoading first.
        fetchUserPersonalFeed(false);
    }
}
