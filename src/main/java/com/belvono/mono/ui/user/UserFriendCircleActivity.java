/*
 * Shows the feed of followed users as a pull-to-refresh list that loads more pages as the user
 * scrolls. A full-screen loading view is shown before the first GET to /follow_feed/ and removed
 * when the success or failure callback runs. Each successful response stores its "start" cursor,
 * which the next load-more request sends back. The isLoading flag is set before each request and
 * cleared in both callbacks, which keeps the scroll listener from starting a second load-more
 * while one is pending.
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
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.user.adapter.UserProfileFeedAdapter;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFriendCircleActivity extends BaseActivity implements PullToRefreshView.OnRefreshListener{
    @BindView(R.id.root_view) FrameLayout mRootView;
    @BindView(R.id.user_feed) ListView mUserFriendFeedListView;
    @BindView(R.id.pull_to_refresh) PullToRefreshView mPullToRefreshView;
    @BindView(R.id.feed_list_title) TextView mFeedTitle;
    private UserProfileFeedAdapter mListAdapter;
    /**
     * Paging cursor from the last successful response; it is null when that response had no
     * "start" or a null one.
     */
    private String mStart;
    private EndlessScrollListener mEndlessScrollListener;
    /**
     * Set when a request is sent and cleared in either callback; only the scroll listener reads
     * it.
     */
    private boolean isLoading;

    public static void launchUserFriendCircleActivity(Activity context){
        Intent intent = new Intent(context,UserFriendCircleActivity.class);
        context.startActivity(intent);
        pushInActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_entity_list);
        ButterKnife.bind(this);
        // The loading view covers the root until the first request's callback stops it; later
        // callbacks call the stop again.
        ViewUtil.showMONOLoadingView(this,mRootView,getResources().getColor(R.color.loading_color_gray));
        // The fetch is sent before initView creates the adapter and scroll listener that its
        // callback uses, so it relies on the response arriving afterwards.
        fetchUserFollowedFeed(false);
        initView();
    }

    private void initView(){
        // On API 19 and later the root view is padded down by the status-bar height so the content
        // starts below the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mRootView.setPadding(0,getStatusBarHeight(),0,0);
        }

        ViewUtil.showStatusBarTint(this);
        mPullToRefreshView.setOnRefreshListener(this);


        mFeedTitle.setText("好友动态");
        mListAdapter = new UserProfileFeedAdapter(this,false);
        mUserFriendFeedListView.setAdapter(mListAdapter);
        mEndlessScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Only a pending request blocks load-more in this method; the canLoadMore flag,
                // which an empty page sets to false, is not checked here.
                if(isLoading){
                    return;
                }
                fetchUserFollowedFeed(true);
            }
        };
        //无分隔线
        mUserFriendFeedListView.setDivider(null);
        mUserFriendFeedListView.setDividerHeight(0);
        // With no divider, zero divider height and no list padding, rows sit edge to edge with no
        // gap between them.
        mUserFriendFeedListView.setPadding(0,0,0,0);
        //设置滚动监听
        mUserFriendFeedListView.setOnScrollListener(mEndlessScrollListener);
    }

    private void fetchUserFollowedFeed(final boolean isLoadMore){
        isLoading =true;
        RequestParams param = null;
        // Without a stored cursor the request goes out with no parameters, even when loading more.
        if(isLoadMore && !TextUtils.isEmpty(mStart)){
            param = new RequestParams();
            param.put("start",mStart);
        }
        getClient().get("/follow_feed/", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ViewUtil.stopMONOLoadingView(mRootView);
                isLoading =false;
                mPullToRefreshView.setRefreshing(false);
                try{
                    // The cursor is replaced on every successful response, so a null "start"
                    // clears it and the next load-more is sent without a cursor.
                    mStart = response.isNull("start") ? null : (String) response.get("start");
                    String data = response.get("data").toString();
                    List<Entity> entityData = new Gson().fromJson(data,new TypeToken<List<Entity>>(){}.getType());
                    // A non-empty first page or refresh clears the adapter and resets the listener
                    // before setData; a non-empty later page goes to setData without clearing; an
                    // empty or null page sets canLoadMore to false.
                    if(entityData !=null && entityData.size() >0) {
                        if (!isLoadMore) {
                            mListAdapter.clear();
                            mEndlessScrollListener.resetOnRefresh();
                        }
                        mListAdapter.setData(entityData);
                        mListAdapter.notifyDataSetChanged();
                    }else{
                        mEndlessScrollListener.canLoadMore = false;
                    }

                }catch(JSONException e){
                    // A malformed response, such as one without "data", is only logged; the
                    // loading view, the spinner and isLoading were already cleared above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failure stops the loading view and clears the flags just as success does, so the
                // user can pull or scroll to retry with the list and cursor unchanged.
                ViewUtil.stopMONOLoadingView(mRootView);
                isLoading =false;
                mPullToRefreshView.setRefreshing(false);
            }
        });
    }


    @OnClick(R.id.btn_back)
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onRefresh() {
        // Turns the spinner on before fetching the first page again; the success or failure
        // callback turns it off.
        mPullToRefreshView.setRefreshing(true);
        fetchUserFollowedFeed(false);
    }
}
