/*
 * Shows a list of updated special content items. When launched with is_updated it fetches them
 * from the server, and otherwise it reads them from the response cached in AppContentPreference. A
 * fetched list has the cached items appended after it. appendData then removes duplicates and caps
 * the list at 200, and that trimmed list is saved back as the new cache, so each fetch merges into
 * the cache. The date header follows the first visible row while scrolling. The "key" extra
 * decides whether back leads to the app's default activity.
 */
package com.belvono.mono.ui.special;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.SpecialUpdateContentItem;
import com.belvono.mono.model.SpecialUpdateResponse;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.ui.special.adapter.SpecialUpdateListAdapter;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题更新页面
 */
public class SpecialUpdateListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    //UI
    private ListView mListView;
    private SpecialUpdateListAdapter mAdapter;
    private TextView mDateView;
    private View mSpecialManageView;


    //去重后的更新内容列表
    private List<SpecialUpdateContentItem> mTempList;


    //请求成功后的数据响应
    private SpecialUpdateResponse mUpdateResponse;

    /**
     * Set while a request is in flight and cleared in both callbacks, so a repeat tap on reload
     * starts no second request.
     */
    private boolean isLoading = false;

    //返回时回到首页
    private boolean isBackToMain = false;


    //需要从网络请求更新内容
    private boolean isUpdated = false;


    private AppContentPreference appContentPreference;

    /**
     * isBackToMain adds NEW_TASK and CLEAR_TOP and is also sent as the "key" extra. Unlike the
     * other launchers here, this one never calls pushInActivity.
     */
    public static void launchSpecialUpdateListActivity(Context context, boolean isUpdated, boolean isBackToMain) {
        Intent intent = new Intent();
        intent.setClass(context, SpecialUpdateListActivity.class);
        if (isBackToMain) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("is_updated", isUpdated);

        intent.putExtra("key", isBackToMain);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_update_layout);


        // Fetched before initData, because reloadAction reads the cached response right away.
        appContentPreference = AppContentPreference.sharedContext();

        if (getIntent() != null) {
            isBackToMain = getIntent().getBooleanExtra("key", false);
            isUpdated = getIntent().getBooleanExtra("is_updated", false);
        }

        // initView must come first, because initData sets the adapter and scroll listener on the
        // ListView found there.
        initView();

        initData();

    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mDateView = (TextView) findViewById(R.id.date_view);
        mSpecialManageView = findViewById(R.id.special_manage_view);

        //加载失败重试
        ViewUtil.setMONOReloadingListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadAction();
            }
        });
        mSpecialManageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySpecialListActivity.launchMySpecialList(SpecialUpdateListActivity.this, "");
            }
        });

        mListView.setOnItemClickListener(this);

        ViewUtil.setMONOBackButtonForMeizu(this);
    }

    /**
     * update_time holds seconds as a string and is scaled to milliseconds, so "1500000000" becomes
     * 1500000000000.
     */
    private void updateDateView(int firstVisibleItemIndex) {
        SpecialUpdateContentItem contentItem = (SpecialUpdateContentItem) mAdapter.getItem(firstVisibleItemIndex);
        long date = Long.parseLong(contentItem.update_time) * 1000;
        String date_str = DateUtil.getFormatDate(date);
        String formatStr = DateUtil.formatTimeDistanceNow(date);
        mDateView.setText(date_str + " " + formatStr);
    }


    private void initData() {
        // The adapter starts with null data. Rows only arrive through appendData.
        mAdapter = new SpecialUpdateListAdapter(this, null);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reads the first visible item only once the adapter holds rows, since onScroll
                // also fires while the list is empty.
                if (mAdapter.getCount() > 0) {
                    updateDateView(firstVisibleItem);
                }
            }
        });

        reloadAction();
    }

    @Override
    public void onBackPressed() {
        //是否返回首页
        if (isBackToMain) {
            // When launched with isBackToMain, back routes to the default activity before
            // finishing. Otherwise back just finishes with no transition animation.
            MONORouter.backToAppDefaultActivity(this);
        } else {
            overridePendingTransition(0, 0);
        }
        finish();
    }

    private void reloadAction() {
        // Clears the rows before either path, so a retry does not stack the new rows on top of the
        // old ones.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        if (isUpdated) {
            requestAtPage();
        } else {
            // This is the path without a fetch: only the cached list is shown, and no request is
            // made.
            SpecialUpdateResponse cachedResponse = appContentPreference.getSpecialUpdateResponse();
            if (cachedResponse != null && cachedResponse.updates_list != null) {
                appendData(cachedResponse.updates_list);
            }
        }

    }


    private void requestAtPage() {
        if (!isLoading) {
            ViewUtil.hideMONOReloadingButton(this);
            isLoading = true;
            ViewUtil.showMONOLoadingViewStyle2(this);
            ApiClient.sharedClient().get("/special/get_updated_item/", null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ViewUtil.stopMONOLoadingView(SpecialUpdateListActivity.this);

                    //请求失败，直接reload之前缓存的数据
                    if (appContentPreference.getSpecialUpdateResponse() != null) {
                        // On failure the cached list is still shown, and the reload button or tip
                        // then comes from requestFailed.
                        appendData(appContentPreference.getSpecialUpdateResponse().updates_list);
                    }

                    isLoading = false;
                    requestFailed();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    ViewUtil.stopMONOLoadingView(SpecialUpdateListActivity.this);
                    isLoading = false;

                    // An empty body or any status other than 200 counts as a failure, even in the
                    // success callback.
                    if (TextUtils.isEmpty(responseString) || statusCode != 200) {
                        requestFailed();
                    } else {
                        requestSuccess(responseString);
                    }
                }
            });
        }
    }

    private void requestSuccess(String responseString) {
        //有新内容时合并本地缓存的内容；没有新内容时展示本地缓存的内容
        try {
            mUpdateResponse = new Gson().fromJson(responseString, SpecialUpdateResponse.class);
        } catch (JsonParseException e) {
            // mUpdateResponse keeps its earlier value here. On a first load that value is null, so
            // requestFailed shows the reload button.
            requestFailed();
            return;
        }
        List<SpecialUpdateContentItem> originList = new ArrayList<>();
        // With no new items the cached list is shown. Otherwise the cached items are added after
        // the new ones, so new [A,B] and cached [B,C] give [A,B,B,C], which appendData reduces to
        // [A,B,C].
        if (mUpdateResponse != null) {
            //没有新内容
            if (mUpdateResponse.updates_list == null || mUpdateResponse.updates_list.isEmpty()) {
                if (appContentPreference.getSpecialUpdateResponse() != null && appContentPreference.getSpecialUpdateResponse().updates_list != null) {
                    originList = appContentPreference.getSpecialUpdateResponse().updates_list;
                }
            } else {
                //将本地缓存的内容追加到新内容之后
                if (appContentPreference.getSpecialUpdateResponse() != null && appContentPreference.getSpecialUpdateResponse().updates_list != null) {
                    // addAll changes the parsed response's own list, which is then saved below.
                    mUpdateResponse.updates_list.addAll(appContentPreference.getSpecialUpdateResponse().updates_list);
                }
                originList = mUpdateResponse.updates_list;
            }
        }

        appendData(originList);

        if (mUpdateResponse != null) {
            // The cache is overwritten with the deduplicated list of at most 200 items that
            // appendData just built. With no new items this rewrites the same cached content.
            mUpdateResponse.updates_list = mTempList;
            appContentPreference.saveSpecialUpdate(mUpdateResponse);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void appendData(List<SpecialUpdateContentItem> originList) {

        //去重，保留原有顺序
        mTempList = new ArrayList<>();
        // Walks the list backwards and inserts each item at the front unless indexOf, which relies
        // on the item's equals, already finds it. Each duplicate is kept at its last position, in
        // list order.
        for (int i = originList.size() - 1; i >= 0; i--) {
            SpecialUpdateContentItem contentItem = originList.get(i);
            if (mTempList.indexOf(contentItem) < 0) {
                mTempList.add(0, contentItem);
            }
        }

        if (mTempList.size() > 200) {
            // Keeps the first 200, so fetched items win over cached ones when trimming. subList
            // returns a view of the larger list.
            mTempList = mTempList.subList(0, 200);
        }

        mAdapter.appendData(mTempList);
    }

    private void requestFailed() {
        // A null mUpdateResponse means nothing has parsed yet, so the reload button is shown.
        // Otherwise only a short tip appears and the current rows stay.
        if (mUpdateResponse == null) {
            ViewUtil.showMONOReloadingButton(this);
        } else {
            showTips("请求失败");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only SimpleItemView rows react to clicks. Other row types are ignored.
        if (view instanceof SimpleItemView) {
            SimpleItemView itemView = (SimpleItemView) view;
            itemView.onItemViewClick();
        }
    }
}
