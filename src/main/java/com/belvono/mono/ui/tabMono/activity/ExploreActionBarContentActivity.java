/*
 * Shows a paged, pull-to-refresh list of media items of the one type passed in the launching
 * intent. The static launcher stores the type as an extra. onCreate binds the views, and initView
 * reads the type, sets the title, wires the adapter and listeners, and starts the first fetch.
 * fetchExploreData is the one path to the network for the first load, pull-to-refresh, reload and
 * scroll paging. Its callbacks run on the main thread and update the shared paging state in
 * mStart, mIsLastPage and isLoading.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.MeowPoolResponse;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.meow.SimpleMeowView;
import com.belvono.mono.ui.tabMono.adapter.MeowListAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExploreActionBarContentActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.root_view) FrameLayout mRootView;
    @BindView(R.id.back_button) ImageView mBackButton;
    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.pull_to_refresh) PullToRefreshView mPullToRefreshView;
    @BindView(R.id.action_detail_list_view) ScrollToGoneListView mActionDetailListView;

    /**
     * Intent extra key read in initView; only the three type values below give a non-empty title.
     */
    public static final String ACTION_TYPE = "action_type";
    public static final int ACTION_TYPE_VIDEO= 7;
    public static final int ACTION_TYPE_MUSIC= 8;
    public static final int ACTION_TYPE_GALLERY= 9;

    private int mActionMeowType;
    /**
     * Set at the start of every fetch and cleared in both the success and error callbacks; the
     * scroll listener checks it so paging does not start a second request while one is running.
     */
    private boolean isLoading = false;
    /**
     * Offset returned by the last successful response, sent back on the next load-more request.
     */
    private int mStart;
    private boolean mIsLastPage;

    private MeowListAdapter mMeowListAdapter;

    public static void launchExploreActionBarContentActivity(Context ctx, int type) {
        Intent intent = new Intent(ctx, ExploreActionBarContentActivity.class);
        intent.putExtra(ACTION_TYPE, type);
        ctx.startActivity(intent);
        // pushInActivity takes an Activity, so it is skipped when launched from a non-Activity
        // context such as the application context.
        if (ctx instanceof Activity) {
            pushInActivity((Activity) ctx);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_detail_action_content);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        ViewUtil.showStatusBarTint(this);
        mPullToRefreshView.setOnRefreshListener(() -> {
            mPullToRefreshView.setRefreshing(true);
            fetchExploreData(false);
        });
        // The reload button shown after a failed fetch restarts from the first page rather than
        // resuming paging.
        ViewUtil.setMONOReloadingListener(this, view -> fetchExploreData(false));
        mBackButton.setOnClickListener(this);
        // -1 means the extra was missing; the title, adapter, scroll paging and first fetch are
        // then all skipped.
        mActionMeowType = getIntent().getIntExtra(ACTION_TYPE, -1);
        if (mActionMeowType != -1) {
            // Starts empty, so a type other than 7, 8 or 9 leaves the title blank.
            String title = "";
            if (mActionMeowType == ACTION_TYPE_VIDEO) {
                title = "看视频";
            } else if (mActionMeowType == ACTION_TYPE_MUSIC) {
                title = "听音乐";
            } else if (mActionMeowType == ACTION_TYPE_GALLERY) {
                title = "看图册";
            }
            mTitleTextView.setText(title);
            mMeowListAdapter = new MeowListAdapter();
            mActionDetailListView.setAdapter(mMeowListAdapter);
            // Fetches the next page only when no request is running and the last response did not
            // mark the last page; once is_last_page comes back true, further scrolling requests
            // nothing.
            EndlessScrollListener scrollListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!isLoading && !mIsLastPage) {
                        fetchExploreData(true);
                    }
                }
            };
            scrollListener.setIfNeedReportRead(true);
            mActionDetailListView.setOnScrollListener(scrollListener);
            // Only rows that are SimpleMeowView handle taps themselves; any other row view ignores
            // the click.
            mActionDetailListView.setOnItemClickListener((parent, view, position, id) -> {
                if (view instanceof SimpleMeowView) {
                    ((SimpleMeowView) view).onItemViewClick();
                }
            });
            fetchExploreData(false);
        }
    }

    private void fetchExploreData(boolean isLoadMore) {
        isLoading = true;
        ViewUtil.showMONOLoadingViewStyle2(this);
        // On load-more the saved offset is boxed and sent; on first load, refresh or reload, null
        // is passed in its place. The request runs on the io scheduler and its result is delivered
        // on the main thread, where views may be touched.
        ApiClient.init().mediaMeowPool(mActionMeowType, "explore", isLoadMore ? mStart : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(meowPoolResponse -> {
                    mPullToRefreshView.setRefreshing(false);
                    ViewUtil.hideMONOReloadingButton(ExploreActionBarContentActivity.this);
                    ViewUtil.stopMONOLoadingView(ExploreActionBarContentActivity.this);
                    // Paging state is taken from every successful response, including refreshes,
                    // so the next load-more continues after the page just shown.
                    mStart = meowPoolResponse.start;
                    mIsLastPage = meowPoolResponse.is_last_page;
                    List<Meow> meows = meowPoolResponse.meows;
                    // Only a non-load-more fetch clears the adapter, so load-more keeps the rows
                    // already shown.
                    if (!isLoadMore) {
                        mMeowListAdapter.clear();
                    }
                    // A null or empty list skips setData, so a refresh that returns nothing leaves
                    // the list empty.
                    if (meows != null && meows.size() > 0) {
                        mMeowListAdapter.setData(meows);
                    }
                    this.isLoading = false;
                }, throwable -> {
                    // Paging state is left unchanged here, so a later scroll can request the same
                    // offset again.
                    mPullToRefreshView.setRefreshing(false);
                    ViewUtil.stopMONOLoadingView(ExploreActionBarContentActivity.this);
                    ViewUtil.showMONOReloadingButton(ExploreActionBarContentActivity.this);
                    this.isLoading = false;
                });
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; every other id falls through.
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
