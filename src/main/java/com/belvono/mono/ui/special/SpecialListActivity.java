/*
 * Shows the specials of one category, paging through the server's category endpoint. The launch
 * extras give the category id and English name. The EndlessScrollListener calls loadMore, which
 * asks for the page after the one in the last parsed response. Each successful response replaces
 * mSpecialCategory, fills the header views and hands its list to the adapter. An empty or missing
 * list, or a page count past 20, stops further loading.
 */
package com.belvono.mono.ui.special;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class SpecialListActivity extends BaseActivity {

    private ListView mList;
    private SpecialListAdapter mListAdapter;
    private SpecialCategory mSpecialCategory;
    private int mCategoryId;
    private String category_ename;

    private TextView mCategoryTitle;
    private TextView mCategoryEname;
    private TextView mCategoryName;

    private EndlessScrollListener mScrollListener;

    /**
     * Passes the id and English name as extras that onCreate reads back. ctx must be an Activity,
     * because it is cast for pushInActivity.
     */
    public static void launchSpecialListActivity(Context ctx, int category_id, String category_ename) {
        Intent intent = new Intent(ctx, SpecialListActivity.class);
        intent.putExtra("category_id", category_id);
        intent.putExtra("category_ename", category_ename);
        ctx.startActivity(intent);
        pushInActivity((Activity)ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_list);

        if (getIntent() != null) {
            // A missing id falls back to 0, which then goes into the request path as
            // /special/category/0/specials/.
            mCategoryId = getIntent().getIntExtra("category_id", 0);
            category_ename = getIntent().getStringExtra("category_ename");
        }

        mListAdapter = new SpecialListAdapter(this);
        mList = (ListView) findViewById(R.id.special_list);
        mCategoryTitle = (TextView) findViewById(R.id.ename_title);
        mCategoryEname = (TextView) findViewById(R.id.category_ename);
        mCategoryName = (TextView) findViewById(R.id.category_name);

        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once the listener reports a page above 20, canLoadMore is cleared and no request
                // is made, which caps paging.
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
                // Every row is cast to SpecialItemView, so the adapter's row views must be of that
                // type.
                SpecialItemView item = (SpecialItemView) view;
                item.onItemViewClick();
            }
        });

        // Page numbers start at 1, and the first page is requested as soon as the views are wired.
        fetchSpecialListData(1);

        ViewUtil.setMONOBackButtonForMeizu(this);
    }

    private void fetchSpecialListData(int pageNo) {
        final String url = "/special/category/" + mCategoryId + "/specials/";
        ViewUtil.showMONOLoadingViewStyle2(SpecialListActivity.this);
        // pageNo goes as the "page" query parameter. The loading view shown just above is stopped
        // in both callbacks.
        getClient().get(url, new RequestParams("page", pageNo), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fetchSpecialListData", "failed");
                ViewUtil.stopMONOLoadingView(SpecialListActivity.this);
                // A failure leaves mSpecialCategory as it was, so the next loadMore asks for the
                // same next page again.
                Toast.makeText(SpecialListActivity.this, "加载失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ViewUtil.stopMONOLoadingView(SpecialListActivity.this);
                onReceiveSpecialResponse(responseString);
            }
        });
    }

    private void onReceiveSpecialResponse(String responseString) {
        Gson gson = new Gson();
        try {
            // Parse errors are dropped without any message. An empty body makes Gson return null,
            // which the check below skips.
            mSpecialCategory = gson.fromJson(responseString, SpecialCategory.class);
        } catch (JsonParseException e) {
            return;
        }

        if (mSpecialCategory != null) {
            if (category_ename != null && !category_ename.isEmpty()) {
                mCategoryTitle.setVisibility(View.VISIBLE);
                mCategoryEname.setText(category_ename);
                // The first character of the English name becomes the large title initial, so
                // "Design" shows "D".
                String firstChar = String.valueOf(category_ename.charAt(0));
                mCategoryTitle.setText(firstChar);
            }
            // Joins the name and the count with a space, so category_name "旅行" with special_num 12
            // reads "旅行 12".
            String categoryName = mSpecialCategory.category_name + " " + mSpecialCategory.special_num;
            mCategoryName.setText(categoryName);

            // This response's list, null included, goes to the adapter as it is. An empty or null
            // list also turns off further paging.
            mListAdapter.setData(mSpecialCategory.special_list);
            if (mSpecialCategory.special_list == null || mSpecialCategory.special_list.isEmpty()) {
                mScrollListener.canLoadMore = false;
            }
        }
    }

    private void loadMore() {
        // With no response yet it asks for page 1. Otherwise it asks for the next page, so a last
        // page of 3 asks for 4.
        int pageNo = 1;
        if (mSpecialCategory!= null) {
            pageNo = mSpecialCategory.page + 1;
        }
        fetchSpecialListData(pageNo);
    }
}
