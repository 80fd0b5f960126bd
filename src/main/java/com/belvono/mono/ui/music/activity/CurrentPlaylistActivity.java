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
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.ui.music.adapter.SongAdapter;
import com.belvono.mono.util.ViewUtil;

/**
 * The music service's current play queue, scrolled to the song playing. The queue can be cleared
 * down to that song. A list of songs kept elsewhere (the play history) shows and clears its songs
 * in showSongs and clearSongs.
 */
public class CurrentPlaylistActivity extends BaseActivity {

    @BindView(R.id.list_title)
    TextView mListTitle;
    @BindView(R.id.song_list)
    RecyclerView mRecycler;

    protected SongAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    public static void launchCurrentPlaylist(Activity context) {
        context.startActivity(new Intent(context, CurrentPlaylistActivity.class));
        pushInActivity(context);
    }

    @OnClick({R.id.back, R.id.btn_clear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_clear:
                clearSongs();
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

        mListTitle.setText(listTitle());
        mAdapter = new SongAdapter(this);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setAdapter(mAdapter);

        showSongs();
    }

    protected String listTitle() {
        return "当前播放列表";
    }

    /**
     * Without the music service there is no queue, and the list stays empty.
     */
    protected void showSongs() {
        MusicService musicService = mMyApp.mMusicService;
        if (musicService == null) {
            return;
        }
        Playlist playlist = musicService.getCurrentPlaylist();
        if (playlist == null) {
            return;
        }
        mAdapter.setSongList(playlist);

        Entity song = musicService.getSong();
        if (song != null) {
            // The song index leaves out the header row, hence the + 1.
            mAdapter.getCurrentSongPosition(song, position -> {
                if (position >= 0) {
                    mLayoutManager.scrollToPosition(position + 1);
                }
            });
        }
    }

    protected void clearSongs() {
        MusicService musicService = mMyApp.mMusicService;
        if (musicService == null) {
            return;
        }
        musicService.clearCurrentPlaylist();
        showSongs();
    }
}
