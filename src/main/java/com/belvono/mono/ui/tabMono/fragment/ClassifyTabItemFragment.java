/*
 * Shows one category tab as a pull-to-refresh list, loading either ranked entries or sorted groups
 * for an id taken from the fragment arguments. A first-page load starts when the view is first
 * built while visible, when the tab becomes visible with an empty list, or from the reload view;
 * pull-to-refresh and scrolling near the end also fetch. Each request runs on an IO thread and
 * reports back on the main thread to onReceiveRankResponse. That method stores the paging cursor
 * and last-page flag and fills one of two lazily created adapters. The root view is cached, so a
 * rebuilt view reuses it without refetching.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.CategoryResponse;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.RankResponse;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.tabMono.activity.ClassifyTabActivity;
import com.belvono.mono.ui.tabMono.adapter.FeedListAdapter;
import com.belvono.mono.ui.tabMono.adapter.RankGroupAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;
import com.belvono.mono.util.CheckGroupJoinUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ClassifyTabItemFragment extends BaseFragment implements PullToRefreshView.OnRefreshListener {

    @BindView(R.id.classify_list_view)
    ScrollToGoneListView mClassifyListView;
    @BindView(R.id.pull_to_refresh)
    PullToRefreshView mPullToRefreshView;

    private View mRootView;
    /**
     * Sent to both endpoints; stays 0 when no arguments were given.
     */
    private int mClassifyId;
    // 1 = rank list, 2 = sorted group list
    private int mTabType;
    /**
     * Cursor from the latest response, sent only when loading more, so a first load or a refresh
     * passes null and starts over.
     */
    public String mStart;
    /**
     * Replaced by each response; once true, scroll-triggered loads stop.
     */
    private boolean mIsLastPage;

    /**
     * Created on the first non-meow response; if present it is preferred over the feed adapter
     * when the list first gets an adapter.
     */
    private RankGroupAdapter mRankGroupAdapter;
    private FeedListAdapter mMeowFeedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mClassifyId = args.getInt("id", 0);
            mTabType = args.getInt("tab_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached root is returned as is, so re-creating the view neither rebinds nor refetches.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_tab_classify, null);
            mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.root_frameLayout);
            ButterKnife.bind(ClassifyTabItemFragment.this, mRootView);

            mPullToRefreshView.setOnRefreshListener(ClassifyTabItemFragment.this);

            // The reload view retries a full first-page load with the loading overlay.
            setMONOReloadingListener(mRootFrameLayout,
                    v -> fetchClassifyData(false, false));

            mClassifyListView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemCount) {
                    // The scroll listener can ask again after the last page, and this flag drops
                    // those requests.
                    if (!mIsLastPage) {
                        fetchClassifyData(true, false);
                    }
                }
            });

            // A hidden tab waits until setUserVisibleHint reports it visible, which then triggers
            // the first load.
            if (getUserVisibleHint()) {
                fetchClassifyData(false, false);
            }
        }
        return mRootView;
    }

    private void fetchClassifyData(boolean loadMore, boolean isRefresh) {
        // Only the initial or retry load shows the overlay; a refresh relies on the pull indicator
        // and load-more shows nothing.
        if (!isRefresh && !loadMore) {
            showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
        }

        String start = null;
        // A tab type matching neither constant sends no request.
        if (mTabType == ClassifyTabActivity.CLASSIFY_TYPE_RANK) {
            if (loadMore) {
                start = mStart;
            }
            ApiClient.init().exploreRankInfo(mClassifyId, start)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RankResponse>() {
                        @Override
                        public void call(RankResponse response) {
                            // isMeow() decides which adapter receives the entities.
                            onReceiveRankResponse(loadMore, response.start, response.is_last_page,
                                    response.isMeow(), response.entity_list);
                        }
                    }, new ErrorHandlerProxy(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // All three indicators are reset and the reload view is shown, whose
                            // listener retries the load.
                            mPullToRefreshView.setRefreshing(false);
                            stopMONOLoadingView(mRootFrameLayout);
                            showMONOReloadingView(mRootFrameLayout);
                        }
                    }));
        } else if (mTabType == ClassifyTabActivity.CLASSIFY_TYPE_GROUP) {
            if (loadMore) {
                start = mStart;
            }
            ApiClient.init().exploreSortGroup(mClassifyId, start)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CategoryResponse>() {
                        @Override
                        public void call(CategoryResponse response) {
                            // Group results are always handled as non-meow.
                            onReceiveRankResponse(loadMore, response.start, response.is_last_page,
                                    false, response.entity_list);
                        }
                    }, new ErrorHandlerProxy(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mPullToRefreshView.setRefreshing(false);
                            stopMONOLoadingView(mRootFrameLayout);
                            showMONOReloadingView(mRootFrameLayout);
                        }
                    }));
        }
    }

    private void onReceiveRankResponse(boolean isLoadMore,
                                       String start, boolean isLastPage,
                                       boolean isMeow, List<Entity> groupList) {
        mPullToRefreshView.setRefreshing(false);
        stopMONOLoadingView(mRootFrameLayout);

        hideMONOReloadingView(mRootFrameLayout);

        // The cursor and flag are overwritten on every response, so a refresh restarts paging from
        // its own cursor.
        mStart = start;
        mIsLastPage = isLastPage;

        if (isMeow) {
            mClassifyListView.setPadding(0, ViewUtil.dpToPx(8), 0, 0);
            // The first meow response installs click forwarding and a 20dp divider; later
            // responses reuse them.
            if (mMeowFeedAdapter == null) {
                mClassifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (view != null && view instanceof BaseMeowView) {
                            ((BaseMeowView) view).onItemViewClick();
                        }
                    }
                });
                mClassifyListView.setDividerHeight(ViewUtil.dpToPx(20));
                mMeowFeedAdapter = new FeedListAdapter();
            }
            // Clearing happens only for a first page or refresh, so those replace earlier items.
            if (!isLoadMore) {
                mMeowFeedAdapter.clear();
            }
            mMeowFeedAdapter.setData(groupList);
        } else {
            if (mRankGroupAdapter == null) {
                mClassifyListView.setDividerHeight(0);
                mRankGroupAdapter = new RankGroupAdapter();
            }
            if (!isLoadMore) {
                mRankGroupAdapter.clear();
            }
            mRankGroupAdapter.setIsRank(mTabType == ClassifyTabActivity.CLASSIFY_TYPE_RANK);
            // The adapter gets data only when the join-check callback runs with the checked list,
            // not on this line.
            CheckGroupJoinUtil.checkJoinWithEntity(groupList,
                    checkedList -> mRankGroupAdapter.setData(checkedList));
        }

        // An adapter is attached only on a first-page response while the list has none. Example: a
        // non-meow first response attaches the rank adapter; a later meow response creates the
        // feed adapter, but the list keeps the rank adapter.
        if (!isLoadMore && (mClassifyListView.getAdapter() == null)) {
            if (mRankGroupAdapter != null) {
                mClassifyListView.setAdapter(mRankGroupAdapter);
            } else if (mMeowFeedAdapter != null) {
                mClassifyListView.setAdapter(mMeowFeedAdapter);
            }
        }
    }

    @Override
    public void onRefresh() {
        // loadMore is false, so start stays null and the first page is fetched without the
        // overlay.
        fetchClassifyData(false, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView binds the list, hence the null check; a count of 0
        // means nothing has loaded yet.
        if (isVisibleToUser && mClassifyListView != null && mClassifyListView.getCount() <= 0) {
            fetchClassifyData(false, false);
        }
    }
}
