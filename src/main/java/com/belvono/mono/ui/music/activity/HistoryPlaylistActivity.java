package com.belvono.mono.ui.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.persistence.FileCacheUtil;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.music.adapter.SongAdapter;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The songs played lately, newest first, read from the play history cache. The history can be
 * cleared.
 */
public class HistoryPlaylistActivity extends BaseActivity {

    @BindView(R.id.list_title)
    TextView mListTitle;
    @BindView(R.id.song_list)
    RecyclerView mRecycler;

    private SongAdapter mAdapter;

    public static void launchHistoryPlaylist(Activity context) {
        context.startActivity(new Intent(context, HistoryPlaylistActivity.class));
        pushInActivity(context);
    }

    @OnClick({R.id.back, R.id.btn_clear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_clear:
                clearHistory();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.black);

        mListTitle.setText("播放历史");
        mAdapter = new SongAdapter(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);

        loadHistory();
    }

    /**
     * Reads the history files on the io thread. Without the cache the list stays empty, and a read
     * error leaves it as it is.
     */
    private void loadHistory() {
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
    private void clearHistory() {
        FileCacheUtil cacheUtil = FileCacheUtil.getInstance(FileCacheUtil.CACHE_HISTORY);
        if (cacheUtil != null) {
            cacheUtil.clearSingle();
        }
        mAdapter.clear();
    }
}
