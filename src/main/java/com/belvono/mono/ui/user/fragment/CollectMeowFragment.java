/*
 * Shows the user's collected items as a paged, pull-to-refresh list, fetched with
 * userCollectionList(3, cursor) and drawn by ProfileListAdapter. onCreateView binds the views,
 * registers with EventBus, wires the listeners in initView, then starts the first fetch behind a
 * loading view. Pull-to-refresh and the endless scroll listener both call
 * fetchUserCollectMeowData: false reloads from the start, and true continues from the saved cursor
 * mStart. isLoading is shared by the fetch and the scroll callback, so scrolling only asks for a
 * page when no request is running. A DeleteMeowEvent keyed "fav" drops an item, and a row click
 * either shows why the item was deleted or is passed on to the row view.
 */
package com.belvono.mono.ui.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.event.DeleteMeowEvent;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.tabMono.adapter.ProfileListAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectMeowFragment extends BaseFragment implements PullToRefreshView.OnRefreshListener, AdapterView.OnItemClickListener {
    private ProfileListAdapter mCollectMeowListAdapter;
    @BindView(R.id.user_feed)
    ScrollToGoneListView mUserCollectMeowListView;
    @BindView(R.id.pull_to_refresh)
    PullToRefreshView mPullToRefresh;
    private EndlessScrollListener mEndlessScrollListener;
    /**
     * Paging cursor taken from each response's start field. Load-more sends it, a refresh ignores
     * it, and an empty value is sent as null.
     */
    private String mStart;
    /**
     * Set true when a fetch begins and cleared on success or error. Only onLoadMore reads it.
     */
    private boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_pull_refresh_listview, null);
        ButterKnife.bind(this, rootView);
        // The guard stops a second register call if the view is created again while the fragment
        // is still registered. EventBus rejects duplicate registration, and onDestroy does the
        // matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        // mRootFrameLayout must be set before the loading view is shown, because both fetch
        // callbacks later stop the loading view on it.
        mRootFrameLayout = (FrameLayout) rootView.findViewById(R.id.root_frameLayout);
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
        fetchUserCollectMeowData(false);
        return rootView;
    }

    private void initView() {
        mPullToRefresh.setOnRefreshListener(this);
        mUserCollectMeowListView.setClipToPadding(true);
        mUserCollectMeowListView.setPadding(0, 0, 0, 0);
        mCollectMeowListAdapter = new ProfileListAdapter();
        mUserCollectMeowListView.setAdapter(mCollectMeowListAdapter);

        // The page and totalItemsCount arguments are ignored, because paging follows the mStart
        // cursor alone.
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
        // For example, a refresh sends null, and a load-more with mStart "" also sends null,
        // exactly like a refresh.
        if (hasStartFlag && !TextUtils.isEmpty(mStart)) {
            start = mStart;
        }
        // The request runs on the IO scheduler and its results come back on the main thread,
        // because both callbacks touch views.
        ApiClient.init().userCollectionList(3, start)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favoriteList -> {
                    stopMONOLoadingView(mRootFrameLayout);
                    isLoading = false;
                    mPullToRefresh.setRefreshing(false);
                    // The cursor is stored before the data is checked, so an empty last page still
                    // replaces it.
                    mStart = favoriteList.start;
                    List<Entity> meowFavoriteList = favoriteList.data;
                    if (meowFavoriteList != null && meowFavoriteList.size() > 0) {
                        // On a refresh the old rows are cleared and the scroll listener is reset
                        // before the new page goes to setData. On a load-more the page goes to
                        // setData without clearing.
                        if (!hasStartFlag) {
                            mCollectMeowListAdapter.clear();
                            mEndlessScrollListener.resetOnRefresh();
                        }
                        mCollectMeowListAdapter.setData(meowFavoriteList);
                    } else {
                        // An empty or null first page empties the list and redraws it. An empty
                        // later page leaves the rows as they are.
                        if (!hasStartFlag) {
                            mCollectMeowListAdapter.clear();
                            mCollectMeowListAdapter.notifyDataSetChanged();
                        }
                        // 只在最后一页后设置canLoadMore=false
                        mEndlessScrollListener.canLoadMore = false;
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    // The error path only resets the loading flag and indicators. The rows and
                    // mStart stay as they were, so a later scroll or refresh can try again.
                    stopMONOLoadingView(mRootFrameLayout);
                    isLoading = false;
                    mPullToRefresh.setRefreshing(false);
                }));
    }

    @Subscribe
    public void onEvent(DeleteMeowEvent event) {
        // Only deletions keyed "fav" apply to this list.
        if (event.event_key.equals("fav")) {
            mCollectMeowListAdapter.deleteMeow(event.meow);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on in code before reloading the first page. Unlike onLoadMore,
        // this path does not check isLoading.
        mPullToRefresh.setRefreshing(true);
        fetchUserCollectMeowData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only BaseMeowView rows react, and position is used directly as the adapter index.
        if (view instanceof BaseMeowView) {
            Entity entity = mCollectMeowListAdapter.getItem(position);
            // A deleted item shows its ref_deleted_reason as a tip instead of opening.
            if (entity.ref_deleted) {
                showTips(entity.ref_deleted_reason);
            } else {
                ((BaseMeowView) view).onItemViewClick();
            }
        }
    }
}
