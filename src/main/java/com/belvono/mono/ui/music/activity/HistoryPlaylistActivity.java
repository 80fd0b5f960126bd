package com.belvono.mono.ui.music.activity;

import android.app.Activity;
import android.content.Intent;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.persistence.FileCacheUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The songs played lately, newest first, read from the play history cache. The history can be
 * cleared. The screen is the current-queue screen with the history's songs.
 */
public class HistoryPlaylistActivity extends CurrentPlaylistActivity {

    public static void launchHistoryPlaylist(Activity context) {
        context.startActivity(new Intent(context, HistoryPlaylistActivity.class));
        pushInActivity(context);
    }

    @Override
    protected String listTitle() {
        return "播放历史";
    }

    /**
     * Reads the history files on the io thread. Without the cache the list stays empty, and a read
     * error leaves it as it is.
     */
    @Override
    protected void showSongs() {
        final FileCacheUtil cacheUtil = FileCacheUtil.getInstance(FileCacheUtil.CACHE_HISTORY);
        if (cacheUtil == null) {
            return;
        }
        Observable
                .create(new Observable.OnSubscribe<List<Entity>>() {
                    @Override
                    public void call(Subscriber<? super List<Entity>> subscriber) {
                        subscriber.onNext(cacheUtil.getAllHistoryEntity(true));
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    Playlist playlist = new Playlist();
                    playlist.isMyHistory = true;
                    playlist.name = "播放历史";
                    playlist.all_audio_list = songs;
                    playlist.song_num = songs.size();
                    mAdapter.setSongList(playlist);
                }, throwable -> {});
    }

    /**
     * Deletes the history files; the next song played starts a new history.
     */
    @Override
    protected void clearSongs() {
        FileCacheUtil cacheUtil = FileCacheUtil.getInstance(FileCacheUtil.CACHE_HISTORY);
        if (cacheUtil != null) {
            cacheUtil.clearSingle();
        }
        mAdapter.clear();
    }
}
