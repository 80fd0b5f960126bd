/*
 * Shows the signed-in user's subscribed specials in a paged ListView, with a footer link that
 * leads to more topics. onCreate wires the adapter, an empty view, the footer and an endless
 * scroll listener, then requests page 1. Each page goes through fetchSpecialListData and
 * onReceiveSpecialResponse, which stores the parsed SpecialCategory in mSpecialCategory. loadMore
 * reads that stored page number to pick the next page, so the stored response drives paging.
 */
package com.belvono.mono.ui.special;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.SpecialCategory;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.homeline.item_view.SpecialItemView;
import com.belvono.mono.ui.special.adapter.SpecialListAdapter;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

public class MySpecialListActivity extends BaseActivity {
    private ListView mList;
    private SpecialListAdapter mListAdapter;
    private EndlessScrollListener mScrollListener;
    private SpecialCategory mSpecialCategory;

    private RelativeLayout mExploreTopics;

    /**
     * Launch extra read in onCreate; the value "tab" makes the footer act as a back button, and
     * any other value opens the explorer screen.
     */
    private String key;

    /*** Class method *****************************************************************************/

    public static void launchMySpecialList(Context context, String key) {
        Intent i = new Intent(context, MySpecialListActivity.class);
        i.putExtra("key", key);
        context.startActivity(i);
        BaseActivity.pushInActivity((Activity) context);
    }

    /*** Activity life cycle **********************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_special_list);

        // init
        mListAdapter = new SpecialListAdapter(this);
        if (getIntent() != null) {
            key = getIntent().getStringExtra("key");
        }

        mList = (ListView) findViewById(R.id.special_list);
        // set empty view
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        mList.setEmptyView(emptyView);

        // set back button for meizu style
        ViewUtil.setMONOBackButtonForMeizu(this);

        // Pages above 20 switch paging off for good, so the list stops requesting after that many
        // scroll-triggered loads; below that, the listener's own page number is ignored and
        // loadMore derives it from the last response.
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (page > 20) {
                    canLoadMore = false;
                    return;
                }
                loadMore();
            }
        };

        // 添加footerView
        addFooterView();
        mExploreTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (key.equals("tab")) {
                    onBackPressed();
                } else {
                    SpecialExplorerActivity.actionStart(MySpecialListActivity.this);
                }
            }
        });
        mList.setOnScrollListener(mScrollListener);
        mList.setAdapter(mListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((SpecialItemView) view).onItemViewClick();
            }
        });

        // Only the first page is requested directly; later pages come from the scroll listener.
        fetchSpecialListData(1);
    }

    @Override
    public void onBackPressed() {
        // Undoes the pushInActivity done by launchMySpecialList before the activity finishes.
        BaseActivity.popOutActivity(this);
        this.finish();
    }

    private void addFooterView() {
        mExploreTopics = (RelativeLayout) View.inflate(this, R.layout.activity_my_special_list_footer_view, null);
        // Full width and a fixed 75dp height; AbsListView.LayoutParams is the type a ListView
        // expects for its footer children.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            ViewUtil.dpToPx(75));
        mExploreTopics.setLayoutParams(params);
        mList.addFooterView(mExploreTopics);
    }

    /*** HTTP Module ******************************************************************************/

    private void fetchSpecialListData(int pageNo) {
        String url = "/special/my_subscribes/";
        ViewUtil.showMONOLoadingViewStyle2(this);
        // Every page request, including scroll-triggered ones, shows the loading view, which both
        // callbacks stop.
        getClient().get(url, new RequestParams("page", pageNo), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fetchSpecialListData", "failed");
                ViewUtil.stopMONOLoadingView(MySpecialListActivity.this);
                Toast.makeText(MySpecialListActivity.this, "加载失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ViewUtil.stopMONOLoadingView(MySpecialListActivity.this);
                onReceiveSpecialResponse(responseString);
            }
        });
    }

    private void onReceiveSpecialResponse(String responseString) {
        // If Gson throws, the method returns before assigning, so mSpecialCategory keeps the
        // previous page; loadMore would then ask for that same next page again.
        try {
            mSpecialCategory = new Gson().fromJson(responseString, SpecialCategory.class);
        } catch (JsonParseException e) {
            return;
        }
        if (mSpecialCategory == null) {
            return;
        }

        // An empty or missing special_list is taken as the end of the data and switches paging
        // off; nothing is passed to the adapter in that case.
        if (mSpecialCategory.special_list == null
            || mSpecialCategory.special_list.isEmpty()) {
            mScrollListener.canLoadMore = false;
        } else {
            // When the response has an updated list, it is handed to the adapter first and the
            // regular list second.
            if (mSpecialCategory.updated_special_list == null
                || mSpecialCategory.updated_special_list.isEmpty()) {
                mListAdapter.setData(mSpecialCategory.special_list);
            } else {
                mListAdapter.setData(mSpecialCategory.updated_special_list);
                mListAdapter.setData(mSpecialCategory.special_list);
            }
        }
    }

    private void loadMore() {
        // Falls back to page 1 when no response has been parsed yet; otherwise, for example, a
        // stored page of 3 requests page 4.
        int page = 1;
        if (mSpecialCategory != null) {
            page = mSpecialCategory.page + 1;
        }
        fetchSpecialListData(page);
    }
}
