/*
 * Shows one song row with its name, artist and group, and keeps a playing marker and the name
 * colour in step with the shared music service. inflateView must run before bindSongData, because
 * binding writes into the text views that inflateView looks up, and update relies on the service
 * it captures. While attached, the row listens for music changes, and it also refreshes when the
 * window regains focus. A click pauses or resumes the current song, or hands the row's playlist
 * and index to the service, asking first when on mobile data.
 */
package com.belvono.mono.ui.music.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.ui.music.manager.MusicChangedManager;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.NetUtil;

@SuppressWarnings("ConstantConditions")
public class SongItemView extends BasePlayerItemView implements MusicChangedManager.MusicChangedListener {

    private TextView mMusicInfoName;
    private TextView mMusicInfoArtist;
    private TextView mMusicInfoGroup;
    private SongPlayingView mPlayingView;

    private Entity mSong;
    private Playlist mPlaylist;
    private int mIndex;

    private MusicService mMusicService;

    public SongItemView(Context context) {
        super(context);
    }

    public void inflateView() {
        setContentView(R.layout.view_item_song);
        mMusicInfoName = (TextView) findViewById(R.id.music_name);
        mMusicInfoArtist = (TextView) findViewById(R.id.music_artist);
        mMusicInfoGroup = (TextView) findViewById(R.id.music_group);
        mPlayingView = (SongPlayingView) findViewById(R.id.playing_view);
        // Captured once here; if the service does not exist yet, update, clicks and change
        // callbacks all do nothing for this row.
        mMusicService = MONOApplication.getInstance().mMusicService;
    }

    public void bindSongData(final Playlist playlist, final Entity song) {
        // A null song leaves the previous song, playlist and texts in place.
        if (song == null) {
            return;
        }
        mPlaylist = playlist;
        mSong = song;

        String songName = "";
        String artist = "";
        String groupName = "";
        // An entry that is neither kind shows an empty name and artist and sets no group text.
        if (song.isMeow()) {
            songName = song.meow.song_name;
            artist = song.meow.artist;
            groupName = song.meow.getGroupName();
        } else if (song.isAudio()) {
            songName = song.audio.song_name;
            artist = song.audio.artist;
            groupName = song.audio.group_name;
        }

        mMusicInfoName.setText(songName);
        // Trims the artist and adds one trailing space, so " Ann " is shown as "Ann ".
        mMusicInfoArtist.setText(String.format("%s ", artist.trim()));
        // With an empty group name, the group view keeps whatever text it had before.
        if (!TextUtils.isEmpty(groupName)) {
            mMusicInfoGroup.setText(Html.fromHtml(String.format(getResources().getString(R.string.song_text), groupName)));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes first so the row is correct as soon as it is attached, then registers;
        // detaching unregisters, so a removed row gets no more change calls.
        update();
        MusicChangedManager.instance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MusicChangedManager.instance().removeListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            update();
        }
    }

    /**
     * The row shows as playing only when this song is the service's current item and playback is
     * running; a current but paused song shows as paused.
     */
    public void update() {
        if (mSong != null && mMusicService != null) {
            if (mMusicService.isPlayingItem(mSong)) {
                // 正在播放改歌曲
                if (mMusicService.isPlaying()) {
                    onItemPlaying();
                } else {
                    onItemPaused();
                }
            } else {
                // 未播放该歌曲
                onItemPaused();
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        if (mMusicService == null || mSong == null) {
            return;
        }
        // Stored before branching because startPlayNewMusic reads it, including when it runs later
        // from the dialog's delayed callback.
        mIndex = index;
        // Tapping the current song toggles it and restyles the row at once. Tapping another song
        // starts it, but on mobile data only after the user confirms the prompt, and then after a
        // 500 ms delay; cancelling does nothing.
        if (mMusicService.isPlayingItem(mSong)) {
            if (mMusicService.isPlaying()) {
                mMusicService.pausePlayback();
                onItemPaused();
            } else {
                mMusicService.startPlayback();
                onItemPlaying();
            }
        } else {
            // 未播放该歌曲
            if (NetUtil.isMobile(getContext())) {
                // 当用户使用移动流量时，提示用户
                DialogUtil.showGPRSFlowTips(getContext(),
                        (dialog, which) -> {
                            // 用户确定使用移动流量，开始播放音乐
                            new Handler().postDelayed(() -> startPlayNewMusic(), 500);
                        },
                        (dialog, which) -> {
                            // 取消播放，什么都不做
                        });
            } else {
                startPlayNewMusic();
            }
        }
    }

    /**
     * Replaces the service's playlist and starts playback from mIndex, then counts the play; the
     * row is not restyled here, only later through update or onMusicChanged.
     */
    private void startPlayNewMusic() {
        mMusicService.setPlayerPlaylist(mPlaylist, mIndex);
        EventLogging.onEvent(getContext(), "music_play_count", "");
    }

    private void pauseVideo() {
        // 暂停视频的播放，当音乐开始播放的时候
        PIPVideoView pipVideoView = PIPVideoView.getInstance();
        if (pipVideoView != null) {
            pipVideoView.pause();
        }
    }

    /**
     * Paused look: the name turns white and the bars view is hidden.
     */
    private void onItemPaused() {
        mMusicInfoName.setTextColor(Color.WHITE);
        mPlayingView.setVisibility(View.GONE);
    }

    private void onItemPlaying() {
        mMusicInfoName.setTextColor(getResources().getColor(R.color.default_mono_text_color));
        mPlayingView.setVisibility(View.VISIBLE);
        // Every switch to the playing look, whether from a click, a refresh or a music change,
        // pauses the picture-in-picture video if one exists.
        pauseVideo();
    }

    @Override
    public void onMusicChanged() {
        // Unlike update, this does not check isPlaying, so the current item is shown as playing
        // even while it is paused.
        if (mSong != null && mMusicService != null) {
            if (mMusicService.isPlayingItem(mSong)) {
                // 正在播放改歌曲
                onItemPlaying();
            } else {
                // 未播放该歌曲
                onItemPaused();
            }
        }
    }
}
