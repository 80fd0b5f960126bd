/*
 * Lists the specials a given user subscribes to, paging from that user's subscribes endpoint. The
 * User passed as a serializable extra supplies the title and the request path. The
 * EndlessScrollListener calls loadMore, which asks for the page after the last parsed one, up to
 * page 20. An empty page leaves the adapter as it is and only stops loading, and an empty adapter
 * shows the empty view. Back finishes without a transition animation.
 */
package com.belvono.mono.ui.special;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.SpecialCategory;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.homeline.item_view.SpecialItemView;
import com.belvono.mono.ui.special.adapter.SpecialListAdapter;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

public class UserSpecialListActivity extends BaseActivity {

    private ListView mList;
    private SpecialListAdapter mListAdapter;
    private SpecialCategory mSpecialCategory;

    private User mUser;

    private EndlessScrollListener mScrollListener;

    /**
     * The User travels as a serializable "user" extra. context must be an Activity, because it is
     * cast for pushInActivity.
     */
    public static void launchUserSpecialList(Context context, User user) {
        Intent intent = new Intent(context, UserSpecialListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        context.startActivity(intent);
        pushInActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_special_list);

        mListAdapter = new SpecialListAdapter(this);
        mList = (ListView) findViewById(R.id.special_list);

        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        mList.setEmptyView(emptyView);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame);
        frameLayout.setBackgroundColor(Color.WHITE);

        if (getIntent() != null) {
            // Assumes the launch carried extras with a "user" entry. mUser is read for the title
            // just below and for every request path.
            mUser = (User) getIntent().getExtras().getSerializable("user");
        }

        TextView username = (TextView) findViewById(R.id.my_special_num);
        // The title is the user's name followed by " 的专题".
        username.setText(mUser.name + " 的专题");

        ViewUtil.setMONOBackButtonForMeizu(this);

        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The same 20-page cap as the category list: past it, canLoadMore is cleared
                // instead of loading.
                if (page > 20) {
                    canLoadMore = false;
                } else {
                    loadMore();
                }
            }
        };
        mList.setOnScrollListener(mScrollListener);

        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires the adapter's rows to be SpecialItemView.
                SpecialItemView item = (SpecialItemView) view;
                item.onItemViewClick();
            }
        });

        // Page numbers start at 1, and the first page is requested once the list is wired.
        fetchSpecialListData(1);
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(0, 0);
        finish();
    }

    private void fetchSpecialListData(int pageNo) {
        // The path embeds user_id, so every page comes from the same user's subscriptions.
        final String url="/special/user/" + mUser.user_id + "/subscribes/";
        ViewUtil.showMONOLoadingViewStyle2(UserSpecialListActivity.this);
        getClient().get(url, new RequestParams("page", pageNo), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fetchSpecialListData", "failed");
                ViewUtil.stopMONOLoadingView(UserSpecialListActivity.this);
                // A failure keeps mSpecialCategory and canLoadMore unchanged, so a later loadMore
                // retries the same next page.
                Toast.makeText(UserSpecialListActivity.this, "加载失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ViewUtil.stopMONOLoadingView(UserSpecialListActivity.this);
                onReceiveSpecialResponse(responseString);
            }
        });
    }

    private void onReceiveSpecialResponse(String responseString) {
        Gson gson = new Gson();
        try {
            mSpecialCategory = gson.fromJson(responseString, SpecialCategory.class);
        } catch (JsonParseException e) {
            return;
        }

        if (mSpecialCategory != null) {
            // Only a non-empty page reaches setData. An empty or null list just stops paging and
            // keeps the rows already shown.
            if (mSpecialCategory.special_list != null && !mSpecialCategory.special_list.isEmpty()) {
                mListAdapter.setData(mSpecialCategory.special_list);
            } else {
                mScrollListener.canLoadMore = false;
            }
        }
    }

    private void loadMore() {
        // Before any response it asks for page 1. Otherwise it asks for the parsed page plus one,
        // so page 2 leads to page 3.
        int pageNo = 1;
        if (mSpecialCategory!= null) {
            pageNo = mSpecialCategory.page + 1;
        }
        fetchSpecialListData(pageNo);
    }
}
