/*
 * Shows one category's entities, optionally narrowed to a tag, in a RecyclerView that pages as the
 * user scrolls. The first request sets up the layout manager, adapter, item-click and scroll
 * listeners, and it does so only when the first page has entities. Later pages come from loadMore,
 * which sends back the "start" cursor from the previous response. The isLoading flag and the
 * listener's canLoadMore flag allow only one page request at a time and none after the last page.
 */
package com.belvono.mono.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.tabMono.adapter.ExploreRecyclerAdapter;
import com.belvono.mono.ui.tabMono.view.RecyclerViewItemClickListener;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryGroupActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.feed_list_title)
    TextView mTitle;

    @BindView(R.id.btn_back)
    ImageView mBackButton;

    @BindView(R.id.more_detail_recyclerview)
    RecyclerView mRecyclerView;

    /**
     * True while a page request is in flight; both the success and the error handlers of loadMore
     * clear it. It is package-visible so the anonymous scroll listener can read it.
     */
    boolean isLoading;

    private RecyclerEndlessScrollListener mScrollListener;
    private ExploreRecyclerAdapter mAdapter;
    /**
     * Paging cursor copied from each successful response and sent as "start" on the next request.
     */
    private int mStart;
    private int mCategoryId;
    private int mTagId;

    public static void launchCategoryGroupActivity(Context ctx, int categoryId,String title,int tagId) {
        Intent intent = new Intent(ctx, CategoryGroupActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("tag_id",tagId);
        ctx.startActivity(intent);

        if (ctx instanceof Activity) {
            pushInActivity((Activity) ctx);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_more_detail);
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        // A tag_id of -1 means no tag filter, and the requests then omit the "tag_id" parameter.
        mCategoryId = getIntent().getIntExtra("category_id", -1);
        mTagId = getIntent().getIntExtra("tag_id",-1);
        String title = getIntent().getStringExtra("title");
        mTitle.setText(title);
        mBackButton.setOnClickListener(this);

        fetchCategoryGroupData();
    }

    /**
     * No "start" is sent, so this asks for the first page. If that page is null or empty, nothing
     * is attached: there is no adapter and no scroll listener, so loadMore can never be triggered.
     * A failure shows a toast-style tip.
     */
    private void fetchCategoryGroupData() {
        Map<String,Object> params = new HashMap<>();
        if (mTagId != -1){
            params.put("tag_id",mTagId);
        }
        params.put("kind", 5);
        ApiClient.init().categoryInfo(mCategoryId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mod -> {
                            if (mod != null && mod.entity_list != null && mod.entity_list.size() > 0) {
                                mStart = mod.start;
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                                mRecyclerView.setLayoutManager(linearLayoutManager);
                                mAdapter = new ExploreRecyclerAdapter(mod.entity_list, 3);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                                        new RecyclerViewItemClickListener(this, 3, mod.entity_list)));
                                mScrollListener = new RecyclerEndlessScrollListener(linearLayoutManager) {
                                    @Override
                                    public void onLoadMore(int page) {
                                        if (!isLoading && canLoadMore) {
                                            loadMore();
                                        }
                                    }
                                };
                                mRecyclerView.addOnScrollListener(mScrollListener);

                                // The first page can also be the last one; clearing canLoadMore
                                // here stops onLoadMore from ever calling loadMore.
                                if (mod.is_last_page) {
                                    mScrollListener.canLoadMore = false;
                                }
                            }
                        },
                        new ErrorHandlerProxy(e -> showTips("加载失败，请检查网络是否正常")));
    }

    /**
     * isLoading is set before the request so scroll callbacks arriving in the meantime are
     * skipped. An empty or null page ends paging. On error only isLoading is reset, so the next
     * scroll retries the same start.
     */
    final void loadMore() {
        isLoading = true;
        Map<String,Object> params = new ArrayMap<>();
        if (mTagId != -1){
            params.put("tag_id",mTagId);
        }
        params.put("start", mStart);
        params.put("kind", 5);
        ApiClient.init().categoryInfo(mCategoryId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(module -> {
                            if (module == null || module.entity_list == null || module.entity_list.size() <= 0) {
                                mScrollListener.canLoadMore = false;
                            } else {
                                mStart = module.start;
                                mAdapter.setData(module.entity_list);
                                if (module.is_last_page) {
                                    mScrollListener.canLoadMore = false;
                                }
                            }
                            isLoading = false;
                        },
                        new ErrorHandlerProxy(e -> isLoading = false));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
