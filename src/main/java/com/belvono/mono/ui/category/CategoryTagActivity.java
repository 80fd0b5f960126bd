/*
 * Lists the content for one tag within a category in a pinned-header expandable list, loading
 * further pages as the user scrolls. The tag and category id come from the intent. The first
 * response replaces the adapter's data, while each later page hands only its meows to the adapter,
 * using a string "start" cursor. After every response all groups are expanded. Paging stops when a
 * response has no meows or is marked as the last page. Child clicks are forwarded to BaseMeowView
 * rows.
 */
package com.belvono.mono.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.CategoryResponse;
import com.belvono.mono.model.Tag;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.category.adapter.CategoryResponseAdapter;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.search.PinnedHeaderExpandableListView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryTagActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {

    private CategoryResponseAdapter mAdapter;
    private EndlessScrollListener mScrollListener;

    /**
     * onCreate reads mTag.name and mTag.id without a null check, so the "tag" extra is required;
     * launchCategoryTagActivity always supplies it.
     */
    private Tag mTag;
    private int mCategoryId;

    /**
     * String cursor taken from each response, including the last, and sent as "start" by loadMore.
     */
    private String mStart;
    private boolean isLoading;

    @BindView(R.id.root_view)
    LinearLayout mRootView;

    @BindView(R.id.btn_back)
    ImageView mBtnBack;

    @BindView(R.id.tag_name)
    TextView mTagName;

    @BindView(R.id.list)
    PinnedHeaderExpandableListView mList;

    public static void launchCategoryTagActivity(Context ctx, Tag tag, int categoryId) {
        Intent i = new Intent(ctx, CategoryTagActivity.class);
        i.putExtra("tag", tag);
        i.putExtra("category_id", categoryId);
        ctx.startActivity(i);
        if (ctx instanceof Activity) {
            pushInActivity((Activity) ctx);
        }

        EventLogging.onEvent(ctx, "category_tag_view", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_tag);
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        mBtnBack.setOnClickListener(this);
        mTag = (Tag) getIntent().getSerializableExtra("tag");
        // Defaults to 0 when the extra is absent.
        mCategoryId = getIntent().getIntExtra("category_id", 0);
        mTagName.setText(mTag.name);

        // The adapter gets the category and tag before it is attached and before any data arrives.
        mAdapter = new CategoryResponseAdapter(this);
        mAdapter.setCategoryInfo(mCategoryId, mTag.name);
        mAdapter.setTagId(mTag.id);
        // canLoadMore belongs to EndlessScrollListener; onReceiveCategoryTagResponse clears it to
        // end paging.
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isLoading && canLoadMore) {
                    loadMore();
                }
            }
        };
        mList.setOnScrollListener(mScrollListener);
        mList.setOnChildClickListener(this);
        mList.setAdapter(mAdapter);

        fetchCategoryTagData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogging.onResume(this, "CategoryTagPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "CategoryTagPage");
    }

    /**
     * Without "start" the server returns the first page, which replaces the adapter data. A
     * failure only shows a tip and leaves the list empty.
     */
    private void fetchCategoryTagData() {
        Map<String, Object> params = new HashMap<>();
        params.put("tag_id", mTag.id);

        ApiClient.init().categoryTagInfo(mCategoryId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            onReceiveCategoryTagResponse(response, false);
                        },
                        new ErrorHandlerProxy(e -> showTips("加载失败，请检查网络是否正常")));
    }

    /**
     * isLoading blocks overlapping requests. On error it is reset without touching mStart, so the
     * next scroll retries the same page.
     */
    private void loadMore() {
        isLoading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("tag_id", mTag.id);
        params.put("start", mStart);
        ApiClient.init().categoryTagInfo(mCategoryId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            onReceiveCategoryTagResponse(response, true);
                            isLoading = false;
                        },
                        new ErrorHandlerProxy(e -> isLoading = false));
    }

    /**
     * A null response ends paging. For a first load the whole response replaces the data; for a
     * load-more only response.meows is passed. Groups are re-expanded every time so new groups
     * also appear open. Example: a non-last page with an empty meows list still sets canLoadMore
     * to false.
     */
    private void onReceiveCategoryTagResponse(CategoryResponse response, boolean isLoadmore) {
        if (response != null) {
            if (!isLoadmore) {
                mAdapter.setData(response);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setMeowsResponse(response.meows);
                mAdapter.notifyDataSetChanged();
            }
            mStart = response.start;
            if (mList != null) {
                int groupCount = mAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    mList.expandGroup(i);
                }
            }
            if (response.meows == null || response.meows.isEmpty() || response.is_last_page) {
                mScrollListener.canLoadMore = false;
            }
        } else {
            mScrollListener.canLoadMore = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Returning false leaves the click unconsumed, so the list's own handling still runs after the
     * row's onItemViewClick.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView,
                                View view,
                                int groupPosition,
                                int childPosition,
                                long id) {
        if (view instanceof BaseMeowView) {
            ((BaseMeowView) view).onItemViewClick();
        }
        return false;
    }
}
