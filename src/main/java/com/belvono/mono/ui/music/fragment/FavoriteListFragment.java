/*
 * Shows the user's favourite playlists in a paged list, reading the locally stored copy first and
 * falling back to the server. initView sets up the adapter and an endless-scroll listener, then
 * asks PlaylistDataHelper for the stored lists. fetchFavoriteListData pages through the server
 * with the mStart cursor and writes a fresh first page back through the helper. When nothing comes
 * back, it switches to an empty view that offers recommended playlists. The scroll listener,
 * onResume and the response callbacks share isLoading and onlyFirstPageData, and a
 * DeletePlaylistEvent from the EventBus removes a playlist from the shown list.
 */
package com.belvono.mono.ui.music.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.FavoriteList;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.model.event.DeletePlaylistEvent;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.music.adapter.PlaylistAdapter;
import com.belvono.mono.ui.music.adapter.RecommendPlaylistAdapter;
import com.belvono.mono.ui.music.manager.PlaylistDataHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FavoriteListFragment extends BaseFragment {
    @BindView(R.id.recycler_view) RecyclerView mRecycler;
    @BindView(R.id.recommend_list) RecyclerView mRecommendList;
    @BindView(R.id.fav_empty_view) LinearLayout mEmptyView;
    @BindView(R.id.recommend_view) LinearLayout mRecommendView;
    @BindView(R.id.root_view) FrameLayout mRootFrameLayout;
    private RecyclerEndlessScrollListener mScrollListener;
    private PlaylistAdapter mListAdapter;
    private RecommendPlaylistAdapter mRecommendAdapter;
    private PlaylistDataHelper mDataHelper;
    /**
     * Set before each server request and cleared in both its success and error callbacks, so the
     * scroll listener skips load-more while a request is pending.
     */
    private boolean isLoading;
    /**
     * Paging cursor taken from the last successful server response; when it is null, the next
     * request asks for the first page.
     */
    private String mStart;
    /**
     * True while the list holds only a first page, whether from storage or the server. onResume
     * only resyncs in that state, so pages appended by load-more are not replaced by a refresh.
     */
    private boolean onlyFirstPageData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_list, null);
        ButterKnife.bind(this, view);
        // onCreateView can run again on the same instance when its view is rebuilt, so
        // registration is checked to avoid registering twice; the matching unregister is in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
        return view;
    }

    private void initView() {
        mDataHelper = PlaylistDataHelper.getHelper();
        mListAdapter = new PlaylistAdapter(getContext());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mListAdapter);
        mScrollListener = new RecyclerEndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Does nothing once an empty page has cleared canLoadMore, or while a request is
                // still pending.
                if (!canLoadMore || FavoriteListFragment.this.isLoading) {
                    return;
                }
                // With a cursor this becomes an append request; without one, the call replaces the
                // list instead of adding to it.
                fetchFavoriteListData(null != mStart);
            }
        };
        mRecycler.addOnScrollListener(mScrollListener);

        int colorId = getResources().getColor(R.color.loading_color_gray);
        // The loading view covers the root layout until a stored list is shown or a server
        // response or error arrives.
        showMONOLoadingView(mRootFrameLayout, colorId);
        // Show the locally stored lists first, fall back to the server
        mDataHelper.favLists()
                .subscribe(new Action1<List<Entity>>() {
                    @Override
                    public void call(List<Entity> data) {
                        if (null != data && data.size() > 0) {
                            // The stored list carries no server cursor, so a load-more after
                            // showing it reloads the first page from the server.
                            mStart = null;
                            onlyFirstPageData = true;
                            mListAdapter.setListData(data);
                            stopMONOLoadingView(mRootFrameLayout);
                        } else {
                            fetchFavoriteListData(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed local read is handled the same way as an empty one.
                        fetchFavoriteListData(false);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detect data sync status
        if (onlyFirstPageData && mDataHelper.isNeedSyncListFromServer()) {
            // Reloads the first page only when the helper reports that a sync is needed.
            fetchFavoriteListData(false);
        }
    }

    /**
     * isLoadMore chooses between appending the page after mStart and replacing the list with the
     * first page. For example, the cursor from a first response is sent on the next scroll to the
     * end and its page is appended; an empty reply then turns load-more off.
     */
    private void fetchFavoriteListData(final boolean isLoadMore) {
        isLoading = true;
        ApiClient.
                init().
                userCollectionList(54, isLoadMore ? mStart: null).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<FavoriteList>() {
                    @Override
                    public void call(FavoriteList data) {
                        isLoading = false;
                        stopMONOLoadingView(mRootFrameLayout);
                        // The cursor is overwritten on every successful response, empty ones
                        // included.
                        mStart = data.start;

                        List<Entity> list = data.data;
                        if (null != list && list.size() > 0) {
                            if (!isLoadMore) {
                                onlyFirstPageData = true;
                                mListAdapter.setListData(list);
                                hideEmptyView();
                                // Only a non-empty first page is written back to local storage;
                                // appended pages are not passed to saveListToDB.
                                saveListToDB(data);
                            } else {
                                onlyFirstPageData = false;
                                mListAdapter.addListData(list);
                            }
                        } else {
                            // An empty first page shows the empty view, while an empty page of
                            // either kind disables further load-more.
                            if (!isLoadMore) {
                                onlyFirstPageData = true;
                                showEmptyView();
                            }
                            mScrollListener.canLoadMore = false;
                        }
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        isLoading = false;
                        stopMONOLoadingView(mRootFrameLayout);
                    }
                }));
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }
    private void showEmptyView() {
        // Returns early when the empty view is already shown, so the recommend adapter is built
        // and recommendations are fetched only when the view first becomes visible, not on every
        // empty result or delete.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            return;
        }
        mEmptyView.setVisibility(View.VISIBLE);
        mRecommendAdapter = new RecommendPlaylistAdapter(getContext());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecommendList.setLayoutManager(layoutManager);
        mRecommendList.setAdapter(mRecommendAdapter);
        fetchRecommendListData();
    }
    private void fetchRecommendListData() {
        ApiClient.
                init().
                getRecommendPlaylist().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<List<Entity>>() {
                    @Override
                    public void call(List<Entity> data) {
                        // The recommend section stays hidden unless a non-empty list arrives; the
                        // inner error action does nothing, so a failure also leaves it hidden.
                        if (null != data && data.size() > 0) {
                            mRecommendAdapter.setListData(data);
                            mRecommendView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));
    }

    @Subscribe
    public void onEvent(DeletePlaylistEvent event) {
        if (event != null) {
            mListAdapter.removeData(event.mDeletedPlaylist);
            // Deleting the last shown playlist switches to the empty view with recommendations.
            if (mListAdapter.getItemCount() == 0) {
                showEmptyView();
            }
        }
    }

    private void saveListToDB(final FavoriteList list) {
        List<Playlist> playlistList = new ArrayList<Playlist>();
        // Keeps only each entity's playlist, in response order, for the helper's sync.
        for (Entity entity: list.data) {
            playlistList.add(entity.playlist);
        }
        mDataHelper.syncFavedList(playlistList);
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
