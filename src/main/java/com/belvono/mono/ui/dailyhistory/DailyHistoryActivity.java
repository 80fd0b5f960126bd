/*
 * Screen that lists recently read tea items fetched from "/tea/history/" and opens the
 * past-package view for a tapped item. onCreate builds the list with an empty adapter and then
 * requests data. The response body is parsed with Gson into a TeaHistoryItem, and its recent_tea
 * list is fed to the adapter. Any failure shows a tip and a reload button, and clicking that
 * button repeats the request. The screen slides in from the bottom and slides out to the bottom.
 */
package com.belvono.mono.ui.dailyhistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.TeaHistoryItem;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.user.PastPackageLineActivity;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

public class DailyHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private FrameLayout mRootView;
    private ListView mListView;
    private DailyHistoryListAdapter mAdapter;

    /**
     * context must be an Activity, because it is cast to apply the slide-in transition; any other
     * Context throws ClassCastException.
     */
    public static void launchDailyHistoryActivity(Context context) {
        Intent i = new Intent(context, DailyHistoryActivity.class);
        context.startActivity(i);

        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom_second, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_history);

        // initView must run first, because initData attaches the adapter to the ListView that
        // initView looks up.
        initView();
        initData();

        ViewUtil.setMONOReloadingListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData();
            }
        });

        // Initial load; the reload listener registered above reuses this same request path.
        requestData();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finish() so that the slide-out-bottom exit animation is applied.
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();

        // The transition is set right after super.finish() so that it applies to this activity's
        // exit.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    private void initView() {
        mRootView = (FrameLayout) findViewById(R.id.root_view);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);

        ViewUtil.setMONOBackButton(this);
    }

    private void initData() {
        // The adapter starts with no data; items arrive through setData once a request succeeds.
        mAdapter = new DailyHistoryListAdapter(this, null);
        mListView.setAdapter(mAdapter);
    }

    private void showLoadingView() {
        ViewUtil.showMONOLoadingViewStyle2(this);
    }

    private void hideLoadingView() {
        ViewUtil.stopMONOLoadingView(this);
    }

    private void requestData() {
        // Each attempt hides any earlier reload button and shows the spinner, so a retry does not
        // leave a stale button visible.
        ViewUtil.hideMONOReloadingButton(this);

        showLoadingView();

        // No query parameters are sent; both callbacks hide the spinner before deciding the
        // outcome.
        ApiClient.sharedClient().get("/tea/history/", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideLoadingView();

                requestFailed();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hideLoadingView();

                // An empty body or any status other than 200 counts as a failure, even when it
                // arrives through onSuccess.
                if (!TextUtils.isEmpty(s) && i == 200) {
                    requestSuccess(s);
                } else {
                    requestFailed();
                }
            }
        });
    }

    private void requestFailed () {
        showTips("获取失败");

        ViewUtil.showMONOReloadingButton(this);
    }

    private void requestSuccess(String s) {
        TeaHistoryItem teaHistoryItem = new Gson().fromJson(s, TeaHistoryItem.class);

        // A null parse result or a missing recent_tea list is treated like a failed request.
        if (teaHistoryItem != null && teaHistoryItem.recent_tea != null) {
            mAdapter.setData(teaHistoryItem.recent_tea);
            // notifyDataSetChanged makes the ListView redraw with the new items.
            mAdapter.notifyDataSetChanged();
        } else {
            requestFailed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read back from the adapter at the tapped position, and its id selects the
        // past package to open.
        TeaItem teaItem = (TeaItem) parent.getAdapter().getItem(position);

        PastPackageLineActivity.launchPastPackage(this, teaItem.id);
    }
}
