/*
 * Shows the current user's favourite songs, loading the stored favourite-song playlist first and
 * falling back to the server. initView sets up the song list and reads the stored playlist through
 * PlaylistDataHelper. fetchFavoriteSongData requests the user's playlist, replaces what the
 * adapter shows, writes the result back through the helper and fills the song cache. onResume
 * refetches when songs have been shown and the helper reports that a sync is needed, and a
 * DeleteSongEvent removes a song from the list.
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
import com.belvono.mono.model.Playlist;
import com.belvono.mono.model.User;
import com.belvono.mono.model.event.DeleteSongEvent;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.music.adapter.SongAdapter;
import com.belvono.mono.ui.music.manager.PlaylistDataHelper;
import com.belvono.mono.ui.music.manager.SongCacheManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FavoriteSongFragment extends BaseFragment {
    @BindView(R.id.recycler_view) RecyclerView mRecycler;
    @BindView(R.id.root_view) FrameLayout mRootFrameLayout;
    @BindView(R.id.fav_empty_view) LinearLayout mEmptyView;
    /**
     * Kept across view rebuilds so onCreateView can return the same tree; as a result, binding,
     * EventBus registration and initView run once per fragment instance.
     */
    private View mRootView;
    /**
     * Becomes true once songs have been shown from storage or the server, and gates the resync in
     * onResume.
     */
    private boolean isHasData = false;
    private SongAdapter mAdapter;
    private PlaylistDataHelper mDataHelper;
    private AppUserContext appUserContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view also skips the unconditional register below, so it is not
        // called twice for this instance.
        if(mRootView != null){
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_favorite_song, null);
        ButterKnife.bind(this, mRootView);
        EventBus.getDefault().register(this);

        initView();
        return mRootView;
    }

    private void initView() {
        appUserContext = AppUserContext.sharedContext();
        mDataHelper = PlaylistDataHelper.getHelper();
        mAdapter = new SongAdapter(getContext());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mAdapter);

        int colorId = getResources().getColor(R.color.loading_color_gray);
        showMONOLoadingView(mRootFrameLayout, colorId);
        // Show the locally stored songs first, fall back to the server
        mDataHelper.myFavoritePlaylist()
                .subscribe(new Action1<Playlist>() {
                    @Override
                    public void call(Playlist data) {
                        if (null != data && data.hasSongList()) {
                            isHasData = true;
                            mAdapter.setSongList(data);
                            stopMONOLoadingView(mRootFrameLayout);
                        } else {
                            // A missing or songless stored playlist, or a failed read, leads to
                            // the server request.
                            fetchFavoriteSongData();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        fetchFavoriteSongData();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detect data sync status
        if (isHasData && mDataHelper.isNeedSyncSongFromServer()) {
            fetchFavoriteSongData();
        }
    }

    private void fetchFavoriteSongData() {
        // The request is keyed on the signed-in user: the user type constant and the id from
        // AppUserContext. user() must therefore return a user before this runs, or reading user_id
        // throws.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("object_type", User.OBJECT_TYPE_USER);
        params.put("object_id", appUserContext.user().user_id);

        ApiClient.
                init().
                getPlaylist(params).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Playlist>() {
                    @Override
                    public void call(Playlist playlist) {
                        // The loading view is removed whatever the result, before the list is
                        // updated.
                        stopMONOLoadingView(mRootFrameLayout);
                        if (playlist.hasSongList()) {
                            isHasData = true;
                            mAdapter.setSongList(playlist);
                            hideEmptyView();
                            saveToDB(playlist);
                        } else {
                            // When the song list is empty, the adapter is emptied, the stored copy
                            // is replaced with the empty list and the empty view is shown.
                            mAdapter.clear();
                            saveToDB(playlist);
                            showEmptyView();
                        }
                        // The song cache is filled from entity_list whenever that field is
                        // present, in either branch and regardless of hasSongList.
                        if (null != playlist.entity_list) {
                            SongCacheManager.instance().setSongListToCache(playlist.entity_list);
                        }
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only the loading view is removed; the adapter, the stored
                        // copy and isHasData keep their values.
                        stopMONOLoadingView(mRootFrameLayout);
                    }
                }));
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }
    private void showEmptyView() {
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            return;
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void saveToDB(Playlist playlist) {
        // The flag is set on the playlist before it is handed to the helper, for both non-empty
        // and empty results.
        playlist.fav_song_list = true;
        mDataHelper.syncFavedSong(playlist);
    }

    @Subscribe
    public void onEvent(DeleteSongEvent event) {
        // Events without a song are ignored, and removing the last song switches to the empty
        // view.
        if (event != null && event.song != null) {
            mAdapter.removeData(event.song);
            if (mAdapter.getItemCount() == 0) {
                showEmptyView();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the single register call in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
