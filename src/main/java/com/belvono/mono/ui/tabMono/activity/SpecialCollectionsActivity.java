/*
 * Shows a paged list of collections for one id passed in the launching intent, and opens a
 * collection's content when a collection row is tapped. The first page is fetched on creation.
 * Scrolling to the end fetches the next page using the cursor from the last response.
 * Pull-to-refresh and the reload button fetch from the start and replace the list. Every fetch
 * goes through one method that tracks a loading flag, a last-page flag and a request generation,
 * so only the newest response updates the list and the spinners.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.user.adapter.RecommendCollectAdapter;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SpecialCollectionsActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.collections_list)
    ListView mSpecialCollectionsListView;
    @BindView(R.id.collections_refresh)
    PullToRefreshView mPullRefreshView;
    @BindView(R.id.root_frameLayout)
    FrameLayout mRootView;
    @BindView(R.id.back_button)
    ImageView mBackButton;

    /**
     * True while a fetch is in flight; end-of-list scrolling does not start another fetch while it
     * is set.
     */
    private boolean isLoading = false;
    private boolean mIsLastPage = false;
    /**
     * Incremented for each request; a response from an earlier request is ignored.
     */
    private int mRequestGeneration;
    /**
     * Paging cursor from the last response. It is sent only when loading more; a refresh sends
     * null to start over.
     */
    private String mStart;
    private int mId;
    public static final String COLLECTIONS_ID = "collections_id";
    private RecommendCollectAdapter mCollectAdapter;
    /**
     * Shared with the adapter, so it is cleared and appended to in place rather than replaced.
     */
    private List<Entity> mEntityList = new ArrayList<>();

    public static void launchSpecialCollectionsActivity(Context context, int id) {
        Intent intent = new Intent(context, SpecialCollectionsActivity.class);
        intent.putExtra(COLLECTIONS_ID, id);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections_special);
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        mId = getIntent().getIntExtra(COLLECTIONS_ID, -1);
        // Without a valid id nothing is fetched and initView never runs, so the list gets no
        // adapter or listeners.
        if (-1 != mId) {
            fetchSpecialCollections(false);
            // initView runs after the fetch starts. The response is delivered on the main thread
            // only after onCreate returns, so the adapter exists by then.
            initView();
        }
    }

    private void fetchSpecialCollections(final boolean isLoadMore) {
        final int generation = ++mRequestGeneration;
        isLoading = true;
        ViewUtil.showMONOLoadingViewStyle2(this);
        ApiClient.init()
                .specialCollections(mId, isLoadMore ? mStart : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collectionList -> {
                    if (generation != mRequestGeneration) {
                        return;
                    }
                    mPullRefreshView.setRefreshing(false);
                    ViewUtil.hideMONOReloadingButton(this);
                    ViewUtil.stopMONOLoadingView(this);
                    if (null != collectionList) {
                        mStart = collectionList.start;
                        mIsLastPage = collectionList.is_last_page;
                        // A refresh replaces the list and a load-more appends to it. For example,
                        // 20 rows plus a next page of 20 gives 40 rows, while a refresh returning
                        // 20 leaves 20.
                        if (!isLoadMore) {
                            mEntityList.clear();
                        }
                        List<Entity> entityList = collectionList.entity_list;
                        if (entityList != null && entityList.size() > 0) {
                            mEntityList.addAll(entityList);
                        }
                        mCollectAdapter.notifyDataSetChanged();
                    }
                    // Cleared even when the response is null, so scrolling can request again.
                    isLoading = false;
                }, new ErrorHandlerProxy(t -> {
                    // A failed stale request leaves the spinners and the loading flag alone,
                    // because the newer request owns them.
                    if (generation != mRequestGeneration) {
                        return;
                    }
                    mPullRefreshView.setRefreshing(false);
                    ViewUtil.stopMONOLoadingView(this);
                    ViewUtil.showMONOReloadingButton(this);
                    isLoading = false;
                }));
    }

    private void initView() {
        mBackButton.setOnClickListener(this);
        mCollectAdapter = new RecommendCollectAdapter(mEntityList);
        mSpecialCollectionsListView.setAdapter(mCollectAdapter);
        mSpecialCollectionsListView.setOnItemClickListener((parent, view, position, id) -> {
            // The size check skips taps on positions past the end of mEntityList; entities that
            // are not collections are ignored.
            if (null != mEntityList && mEntityList.size() > position) {
                Entity entity = mEntityList.get(position);
                if (null != entity && entity.isCollection()) {
                    CollectionContentActivity.launchCollectionContentActivity(this, entity.collection.id, -1);
                }
            }
        });
        mSpecialCollectionsListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int totalItemsCount, int lastVisibleItem) {
                // No fetch starts while another is in flight or after the server has reported the
                // last page.
                if (!isLoading && !mIsLastPage) {
                    fetchSpecialCollections(true);
                }
            }
        });
        mPullRefreshView.setOnRefreshListener(() -> {
            mPullRefreshView.setRefreshing(true);
            fetchSpecialCollections(false);
        });
        ViewUtil.setMONOReloadingListener(this, v -> {
            mPullRefreshView.setRefreshing(true);
            fetchSpecialCollections(false);
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            onBackPressed();
        }
    }
}
