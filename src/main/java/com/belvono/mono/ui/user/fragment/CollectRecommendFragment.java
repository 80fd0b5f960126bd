/*
 * Shows the user's collected collections as a paged, pull-to-refresh list, fetched with
 * userCollectionList(28, cursor) into mEntityList and drawn by RecommendCollectAdapter. EventBus
 * registration happens in onCreate and the first fetch in onCreateView. Refresh and the endless
 * scroll listener then call fetchUserCollectMeowData, with false to reload and true to continue
 * from the cursor mStart. isLoading is shared by the fetch and the scroll callback, so scrolling
 * only starts a request when none is running. Clicking a collection opens
 * CollectionContentActivity with the row position, and a DeleteCollectionEvent removes the entry
 * given by its deletePosition and redraws the list.
 */
package com.belvono.mono.ui.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.user.adapter.RecommendCollectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectRecommendFragment extends BaseFragment implements PullToRefreshView.OnRefreshListener, AdapterView.OnItemClickListener {


    @BindView(R.id.user_feed)
    ListView mUserCollectMeowListView;
    @BindView(R.id.pull_to_refresh)
    PullToRefreshView mPullToRefresh;
    private EndlessScrollListener mEndlessScrollListener;
    private String mStart;
    private boolean isLoading;
    private RecommendCollectAdapter mRecommendCollectAdapter;
    /**
     * Backing list passed to RecommendCollectAdapter. The fragment edits it directly, and every
     * edit below is followed by notifyDataSetChanged.
     */
    private List<Entity> mEntityList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance, not per view. onDestroy does the matching
        // unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_pull_refresh_listview, null);
        ButterKnife.bind(this, rootView);
        initView();
        mRootFrameLayout = (FrameLayout) rootView.findViewById(R.id.root_frameLayout);
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
        fetchUserCollectMeowData(false);
        return rootView;
    }

    private void initView() {
        mPullToRefresh.setOnRefreshListener(this);
        mUserCollectMeowListView.setClipToPadding(true);
        mUserCollectMeowListView.setPadding(0, 0, 0, 0);
        mRecommendCollectAdapter = new RecommendCollectAdapter(mEntityList);
        mUserCollectMeowListView.setAdapter(mRecommendCollectAdapter);
        mUserCollectMeowListView.setBackgroundColor(getResources().getColor(R.color.package_line_bg_color));
        mEndlessScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isLoading) {
                    fetchUserCollectMeowData(true);
                }
            }
        };
        mUserCollectMeowListView.setOnScrollListener(mEndlessScrollListener);
        mUserCollectMeowListView.setOnItemClickListener(this);
    }

    private void fetchUserCollectMeowData(boolean hasStartFlag) {
        isLoading = true;
        String start = null;
        // A refresh, or a load-more while mStart is null or "", sends a null cursor.
        if (hasStartFlag && !TextUtils.isEmpty(mStart)) {
            start = mStart;
        }
        // Work runs on the IO scheduler and results come back on the main thread, because the
        // callbacks change the list and views.
        ApiClient.init().userCollectionList(28, start)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favoriteList -> {
                    stopMONOLoadingView(mRootFrameLayout);
                    isLoading = false;
                    // The null check covers a response that arrives after unbind has cleared
                    // mPullToRefresh.
                    if (mPullToRefresh != null) {
                        mPullToRefresh.setRefreshing(false);
                    }
                    // The cursor is stored even when the page is empty.
                    mStart = favoriteList.start;
                    List<Entity> meowFavoriteList = favoriteList.data;
                    if (meowFavoriteList != null && meowFavoriteList.size() > 0) {
                        // A refresh empties mEntityList and resets the scroll listener first. A
                        // load-more appends the page to the rows already there.
                        if (!hasStartFlag) {
                            mEntityList.clear();
                            mEndlessScrollListener.resetOnRefresh();
                        }
                        mEntityList.addAll(meowFavoriteList);
                        mRecommendCollectAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page clears the list. After any empty page, canLoadMore
                        // is set to false.
                        if (!hasStartFlag) {
                            mEntityList.clear();
                            mRecommendCollectAdapter.notifyDataSetChanged();
                        }
                        // 只在最后一页后设置canLoadMore=false
                        mEndlessScrollListener.canLoadMore = false;
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    // On error only the flags and indicators are reset. The rows and mStart stay
                    // as they were.
                    stopMONOLoadingView(mRootFrameLayout);
                    isLoading = false;
                    if (mPullToRefresh != null) {
                        mPullToRefresh.setRefreshing(false);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CollectionContentActivity.DeleteCollectionEvent event) {
        // event.deletePosition is used to pick the entry to remove from mEntityList, then the list
        // is redrawn.
        mEntityList.remove(event.deletePosition);
        mRecommendCollectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        mPullToRefresh.setRefreshing(true);
        fetchUserCollectMeowData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mEntityList directly. Only non-null entries where isCollection() is
        // true open, and the position is passed to the launch call.
        Entity entity = mEntityList.get(position);
        if (entity != null && entity.isCollection()) {
            CollectionContentActivity.launchCollectionContentActivity(getContext(), entity.collection.id, position);
        }
    }

}
