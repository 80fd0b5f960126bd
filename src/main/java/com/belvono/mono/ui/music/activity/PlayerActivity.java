/*
 * Full-screen player that mirrors and drives the shared music service held in mMyApp. On creation
 * it binds the views and builds the info pager. It registers itself with the service, the seek bar
 * and the progress task, and fills in duration, play state and play mode when the service's
 * current song is the one playing. Service callbacks (onPrepared, onPlaying, onPaused) refresh the
 * song and the play button and start or stop the progress task. That task's onPost callback then
 * polls the service for position and buffer. Transport buttons forward to the service, seek-bar
 * drags are applied when the touch ends, and the service listener is removed in onDestroy.
 */
package com.belvono.mono.ui.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PlayMode;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.persistence.FileCacheUtil;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.meow.MeowActionBarView;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.ui.music.ProgressUpdateAsyncTask;
import com.belvono.mono.ui.music.adapter.InfoPagerAdapter;
import com.belvono.mono.ui.music.view.PlayerAlbumView;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import me.relex.circleindicator.CircleIndicator;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements three listener interfaces so the music service, the seek bar and the progress task
 * all call back into this one activity.
 */
public class PlayerActivity extends BaseActivity
        implements MusicService.ServiceActionListener,
        SeekBar.OnSeekBarChangeListener,
        ProgressUpdateAsyncTask.AsyncTaskActionListener {

    /**
     * Adapter for the song info pages; those pages are later found by the tags "album_view" and
     * "lrc_view" when a new song is prepared.
     */
    private InfoPagerAdapter mPagerAdapter;

    @BindView(R.id.btn_play_mode)
    ImageView mPlayerMode;
    @BindView(R.id.progress_seek_bar)
    AppCompatSeekBar mProgress;
    @BindView(R.id.progress_time)
    TextView mProgressTime;
    @BindView(R.id.time_to_left)
    TextView mDurationTime;
    @BindView(R.id.btn_play)
    ImageView mBtnPlay;
    @BindView(R.id.bottom_bar_frame_layout)
    FrameLayout mBottomBarFrame;
    @BindView(R.id.viewpager)
    ViewPager mMusicInfo;
    @BindView(R.id.indicator)
    CircleIndicator mMusicIndicator;

    /**
     * Created and added to mBottomBarFrame once in initPlayer, then configured with the song's
     * meow in onResume and onPrepared.
     */
    private MeowActionBarView mActionBarView;

    /**
     * Polling task whose onPost callback drives progress updates; it is resumed and paused both by
     * window focus and by play state.
     */
    private ProgressUpdateAsyncTask mProgressUpdateAsyncTask;

    /**
     * Song currently shown; null until the service reports one, and the previous, next, play and
     * share buttons do nothing while it is null.
     */
    private Entity mSong;

    @OnClick({
            R.id.back,
            R.id.btn_last,
            R.id.btn_next,
            R.id.btn_play,
            R.id.btn_play_mode,
            R.id.btn_share,
            R.id.history,
            R.id.my_favorite,
            R.id.current_list
    })
    public void onClick(View view) {
        // Previous and next need both a current song and the service. Play also shows a tip when
        // there is no song.
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_last:
                if (mSong == null) return;
                if (mMyApp.mMusicService == null) return;
                mMyApp.mMusicService.playLast();
                break;
            case R.id.btn_next:
                if (mSong == null) return;
                if (mMyApp.mMusicService == null) return;
                mMyApp.mMusicService.playNext();
                break;
            case R.id.btn_play:
                if (mSong == null) {
                    showTips("\u6ca1\u6709\u6b4c\u66f2\u53ef\u4ee5\u64ad\u653e");
                    return;
                }
                if (mMyApp.mMusicService == null) return;
                // Toggles on the service's own state; the button icon is not changed here but
                // later by onPlaying or onPaused.
                if (mMyApp.mMusicService.isPlaying()) {
                    mMyApp.mMusicService.pausePlayback();
                } else mMyApp.mMusicService.startPlayback();
                break;
            case R.id.btn_play_mode:
                // Cycles to the next mode with PlayMode.switchMode and stores it on the service.
                // It then passes isManual true so a toast announces the new mode.
                if (mMyApp.mMusicService != null) {
                    PlayMode currentPlayMode = mMyApp.mMusicService.getCurrentPlayMode();
                    PlayMode newPlayMode = PlayMode.switchMode(currentPlayMode);
                    mMyApp.mMusicService.setPlayMode(newPlayMode);
                    updatePlayMode(newPlayMode, true);
                }
                break;
            case R.id.my_favorite:
                PlayerFavoriteActivity.launchPlayerFavorite(this);
                break;
            case R.id.current_list:
                CurrentPlaylistActivity.launchCurrentPlaylist(this);
                break;
            case R.id.history:
                HistoryPlaylistActivity.launchHistoryPlaylist(this);
                break;
            case R.id.btn_share:
                // Sharing needs the song's meow; songs without one are ignored.
                if (mSong == null || mSong.meow == null) {
                    return;
                }
                ShareActivity.launch(this, mSong.meow);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the player from any context. The enter animation is only overridden when the caller
     * is an Activity: grow_fade_in_center from KitKat on, a plain fade before that.
     */
    public static void launchPlayer(Context context) {
        context.startActivity(new Intent(context, PlayerActivity.class));
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ((Activity) context).overridePendingTransition(R.anim.grow_fade_in_center, 0);
            } else {
                ((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.black);
        mPagerAdapter = new InfoPagerAdapter(this);
        mMusicInfo.setAdapter(mPagerAdapter);
        // initPlayer runs after the adapter is set, so setData and the indicator act on a pager
        // that already has its adapter.
        initPlayer();
        preInitHistoryData();
    }

    // Loads the play history into the memory cache in the background
    private void preInitHistoryData() {
        final FileCacheUtil cacheUtil = FileCacheUtil.getInstance("cache_history");
        if (cacheUtil == null) return;

        // The background load is skipped when the memory cache already holds data, so reopening
        // the player does not reread the history cache.
        if (cacheUtil.isMemoryCacheNull()) {
            Observable
                .create(new Observable.OnSubscribe<Playlist>() {
                    @Override
                    public void call(Subscriber<? super Playlist> subscriber) {
                        // The loaded result is discarded; the null emission only completes the
                        // stream, and the empty subscriber just starts the work on the io
                        // scheduler.
                        cacheUtil.getAllHistoryEntity(true);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Playlist>() {
                    @Override
                    public void call(Playlist playlist) {

                    }
                });
        }
    }

    private void initPlayer() {
        // Keeps the action bar from being added to the frame twice if initPlayer runs again.
        if (mActionBarView == null) {
            mActionBarView = MeowActionBarView.createMeowPlayerActionBarView(this);
            mBottomBarFrame.addView(mActionBarView);
        }
        // Any exception while wiring the listeners is printed and swallowed, so the song and
        // indicator setup below still runs.
        try {
            mProgressUpdateAsyncTask = new ProgressUpdateAsyncTask();
            mProgressUpdateAsyncTask.setAsyncTaskActionListener(this);
            mMyApp.mMusicService.addServiceActionListener(this);
            mProgress.setOnSeekBarChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The assignment inside the condition stores the service's song in mSong. Progress, play
        // mode and pager data are filled in only when that song is the one the service is playing.
        if (mMyApp.mMusicService != null && (mSong = mMyApp.mMusicService.getSong()) != null
                && mMyApp.mMusicService.isPlayingItem(mSong)) {
            initProgressDisplay();
            updatePlayMode(mMyApp.mMusicService.getCurrentPlayMode(), false);
            mPagerAdapter.setData(mSong);
        }
        // The indicator is attached whether or not a playing song was found.
        mMusicIndicator.setViewPager(mMusicInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSong == null || mMyApp.mMusicService == null) return;
        // Refreshes the bottom bar on every return to the screen, but only for a meow song the
        // service is still playing.
        if (mMyApp.mMusicService.isPlayingItem(mSong) && mSong.isMeow()) {
            configurePlayerBottomBarView(mSong.meow);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Progress polling runs only while the window has focus, so updates stop when a dialog or
        // another screen covers it.
        if (hasFocus) {
            if (mProgressUpdateAsyncTask != null) {
                mProgressUpdateAsyncTask.resume();
            }
        } else {
            if (mProgressUpdateAsyncTask != null) {
                mProgressUpdateAsyncTask.pause();
            }
        }
    }

    private void configurePlayerBottomBarView(Meow meow) {
        mActionBarView.configurePlayerActionBarWithMeow(meow);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.fade_out);
        finish();
    }

    private void updatePlayMode(PlayMode mode, boolean isManual) {
        // A null mode falls back to PlayMode.getDefault().
        if (mode == null)
            mode = PlayMode.getDefault();

        String tips = null;
        switch (mode) {
            case LOOP:
                mPlayerMode.setImageResource(R.drawable.icon_play_mode_loop);
                tips = "\u5217\u8868\u5faa\u73af";
                break;
            case SHUFFLE:
                mPlayerMode.setImageResource(R.drawable.icon_play_mode_shuffle);
                tips = "\u968f\u673a\u64ad\u653e";
                break;
            case SINGLE:
                mPlayerMode.setImageResource(R.drawable.icon_play_mode_single);
                tips = "\u5355\u66f2\u5faa\u73af";
                break;
        }
        // The toast appears only for user-initiated changes; the initial display from initPlayer
        // passes false and stays silent.
        if (isManual && !TextUtils.isEmpty(tips)) {
            ToastUtil.showToast(this, tips);
        }
    }

    /**
     * Pauses the picture-in-picture video, if one exists, so music and video do not play at the
     * same time.
     */
    private void pauseVideo() {
        PIPVideoView videoView = PIPVideoView.getInstance();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onPrepared() {
        // Re-reads the song because the service may have prepared a new track. A non-meow song
        // still replaces mSong but leaves the views untouched.
        mSong = mMyApp.mMusicService.getSong();
        if (mSong == null) return;
        if (mSong.isMeow()) {
            configurePlayerBottomBarView(mSong.meow);
            initProgressDisplay();
            refreshAlbumLrcView(mSong);
        }
    }

    private void refreshAlbumLrcView(Entity song) {
        // Pager pages are looked up by tag; a page the pager has not created yet returns null and
        // is skipped.
        PlayerAlbumView albumView = (PlayerAlbumView)mMusicInfo.findViewWithTag("album_view");
        if (albumView != null) {
            albumView.setMusicInfo(song);
        }
        View lrcView = mMusicInfo.findViewWithTag("lrc_view");
        if (lrcView != null) {
            mPagerAdapter.configureLrcView(song, lrcView);
        }
    }

    @Override
    public void onPlaying() {
        // Runs when the service starts playing: it shows the pause icon, restarts progress polling
        // and pauses any floating video.
        mBtnPlay.setImageResource(R.drawable.btn_player_pause);
        mProgressUpdateAsyncTask.resume();
        pauseVideo();
    }

    @Override
    public void onPaused() {
        // Stops polling while paused.
        mBtnPlay.setImageResource(R.drawable.btn_player_play);
        mProgressUpdateAsyncTask.pause();
    }

    @Override
    public void onCompletion() {
    }

    /**
     * Sets the seek bar's max to the playback duration, so getCurrentPosition values map directly
     * onto it. For example, a duration of 180000 and a position of 90000 put the thumb at the
     * midpoint.
     */
    public void initProgressDisplay() {
        // Nothing is shown for songs without a meow.
        if (mSong == null || mSong.meow == null) return;

        mDurationTime.setText(DateUtil.getFormatDurationTime(mMyApp.mMusicService.getPlaybackDuration()));
        mProgress.setMax(mMyApp.mMusicService.getPlaybackDuration());
        if (mMyApp.mMusicService.isPlaying()) {
            mBtnPlay.setImageResource(R.drawable.btn_player_pause);
        } else {
            mBtnPlay.setImageResource(R.drawable.btn_player_play);
        }
        updateProgressTextView();
        updateProgressBar();
    }

    public void updateProgressTextView() {
        mProgressTime.setText(DateUtil.getFormatDurationTime(mMyApp.mMusicService.getCurrentPosition()));
    }

    public void updateProgressBar() {
        // The buffered amount goes to secondary progress and the current position to primary
        // progress; the same position is then passed to checkIsReachPaidMax.
        mProgress.setSecondaryProgress(mMyApp.mMusicService.getBufferPercentage());
        int position = mMyApp.mMusicService.getCurrentPosition();
        mProgress.setProgress(position);

        mMyApp.mMusicService.checkIsReachPaidMax(position);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label here; the programmatic setProgress calls from
        // updateProgressBar are ignored, since updateProgressTextView sets the label for those.
        if (!fromUser) return;
        if (mProgressTime != null) {
            mProgressTime.setText(DateUtil.getFormatDurationTime(progress));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens once, when the drag ends, rather than on every progress change.
        if (mMyApp.mMusicService == null) return;
        mMyApp.mMusicService.seekTo(seekBar.getProgress());
    }

    @Override
    public void onPost() {
        // Called on each tick of the progress task. Position is read only once the service reports
        // a prepared track.
        if (mMyApp.mMusicService == null) return;
        if (mMyApp.mMusicService.isPrepared()) {
            updateProgressBar();
            updateProgressTextView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the service held by the app object stops calling into this destroyed
        // activity.
        if (mMyApp.mMusicService != null) {
            mMyApp.mMusicService.removeServiceActionListener(this);
        }
    }
}
