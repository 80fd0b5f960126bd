/*
 * Coordinates music playback of Meow items between the shared MusicService and one
 * MusicControlView at a time, acting as listener for service callbacks, two receivers and a
 * progress task. configureMusicControlManager must run first. It takes the service and noisy-audio
 * receiver from the application, registers the "MUSIC_CONTROL_BAR" receiver and resumes the
 * progress task. playBtnClick toggles the current item or switches to a new one, and both paths
 * that start music also pause the shared video player. Later callbacks mirror play, pause and
 * progress onto the view recorded by startPlayNewMusic.
 */
package com.belvono.mono.ui.music;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.meow.MusicControlView;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.NetUtil;

public class MusicControlManager implements MusicService.ServiceActionListener, MusicReceiver.ReceiverActionListener, NoisyAudioReceiver.ReceiverActionListener, ProgressUpdateAsyncTask.AsyncTaskActionListener{

    /**
     * Created on the first call to instance() and then shared by every caller.
     */
    private static MusicControlManager instance;

    private Context mContext;

    private MusicService mMusicService;
    /**
     * The item and view from the last startPlayNewMusic. onPost compares the service's item
     * against mMeow, and every UI callback goes to mMusicControlView.
     */
    private Meow mMeow;
    private MusicControlView mMusicControlView;
    private ProgressUpdateAsyncTask mProgressUpdateAsyncTask;

    private MusicReceiver mMusicReceiver;
    private NoisyAudioReceiver mNoisyAudioReceiver;

    public static MusicControlManager instance(){
        if (instance == null){
            instance = new MusicControlManager();
        }
        return instance;
    }

    public void configureMusicControlManager(Context context){
        mContext = context;

        mMusicService = MONOApplication.getInstance().mMusicService;
        mNoisyAudioReceiver = MONOApplication.getInstance().noisyAudioReceiver;
        mMusicReceiver = new MusicReceiver();
        mProgressUpdateAsyncTask = new ProgressUpdateAsyncTask();

        mContext.registerReceiver(mMusicReceiver, new IntentFilter("MUSIC_CONTROL_BAR"));
        mProgressUpdateAsyncTask.resume();

        // The listener is added only when the application already holds a service. With no
        // service, playBtnClick and isPlayingView do nothing.
        if (mMusicService != null){
            mMusicService.addServiceActionListener(this);
        }
        mMusicReceiver.setReceiverActionListener(this);
        mNoisyAudioReceiver.setReceiverActionListener(this);
        mProgressUpdateAsyncTask.setAsyncTaskActionListener(this);
    }

    /**
     * Brings a freshly bound view in line with the service. If the service's current item is
     * newMeow, the view shows playing or paused to match.
     */
    public void isPlayingView(Meow newMeow, MusicControlView musicControlView){
        if (mMusicService != null && newMeow != null && mMusicService.isPlayingItem(newMeow) && musicControlView != null){
            if (mMusicService.isPlaying()){
                musicControlView.onPlayClick();
            } else {
                musicControlView.onPauseClick();
            }
        }
    }

    public void playBtnClick(MusicControlView musicControlView, Meow newMeow){
        if (mMusicService != null && newMeow != null){
            // Same item: pause it if playing, otherwise resume it. The view is updated before the
            // service call.
            if (mMusicService.isPlayingItem(newMeow)){
                if (mMusicService.isPlaying()){
                    if (musicControlView != null){
                        musicControlView.onPauseClick();
                    }
                    mMusicService.pausePlayback();
                } else {
                    if (musicControlView != null){
                        musicControlView.onPlayClick();
                    }
                    mMusicService.startPlayback();
                    pauseVideo();
                }
            } else {
                // New item on mobile data: confirming schedules the start 500 ms later on a
                // Handler, and cancelling does nothing. pauseVideo below runs at click time,
                // whatever the dialog outcome.
                if (NetUtil.isMobile(mContext)){

                    DialogUtil.showGPRSFlowTips(mContext,
                            (dialog, which) ->
                                    new Handler().postDelayed(
                                            () -> startPlayNewMusic(musicControlView, newMeow), 500),
                            (dialog, which) -> { });
                } else {
                    startPlayNewMusic(musicControlView, newMeow);
                }
                pauseVideo();
            }
        }
    }

    private void pauseVideo(){
        // The no-argument lookup is null-checked; when it gives null, nothing is paused.
        PIPVideoView pipVideoView = PIPVideoView.getInstance();
        if (pipVideoView != null){
            pipVideoView.pause();
        }
    }

    private void startPlayNewMusic(MusicControlView musicControlView, Meow newMeow){
        // The previous card is reset before the fields switch, so it stops showing a playing
        // state.
        if (mMusicControlView != null){
            mMusicControlView.resetControlView();
        }
        this.mMeow = newMeow;
        this.mMusicControlView = musicControlView;
        Entity song = new Entity();
        song.meow = newMeow;
        // Order on the service: set the item, reset the player, prepare from music_url, then
        // start.
        mMusicService.setItem(song);
        mMusicService.resetPlayer();
        mMusicService.setPlayerDataSourceAndPrepare(newMeow.music_url);
        mMusicService.startPlayback();

        PackageReadProgress.reportDetailViewEvent(String.valueOf(newMeow.id), newMeow.getMeowShareType());
        EventLogging.onEvent(mContext, "music_play_count", "");

        // The view is marked playing at once. onPrepared later sets its progress range from the
        // playback duration.
        if (mMusicControlView != null){
            mMusicControlView.onPlayClick();
        }
    }

    @Override
    public void onPrepared() {
        if (mMusicControlView != null){
            mMusicControlView.initProgressDisplay(mMusicService.getPlaybackDuration());
        }
    }

    @Override
    public void onCompletion() {
        // When a track completes, startPlayback is called again on the same item.
        mMusicService.startPlayback();
    }

    @Override
    public void onPlay() {
        if (mMusicControlView != null){
            mMusicControlView.onPlayClick();
        }
    }

    @Override
    public void onPause() {
        if (mMusicControlView != null){
            mMusicControlView.onPauseClick();
        }
    }

    @Override
    public void onPlaying() {
        // Both this and onPaused reuse the play and pause handlers, so view updates stay in one
        // place.
        onPlay();
    }

    @Override
    public void onPaused() {
        onPause();
    }

    @Override
    public void onNoisyAudioReceiver() {
        // Only the view is switched to paused; this handler makes no call on the service.
        if (mMusicControlView != null){
            mMusicControlView.onPauseClick();
        }
    }

    @Override
    public void onPost() {
        // Progress is drawn only while the service is prepared and still holds mMeow. The update
        // is posted to the main looper, so the view is touched on the UI thread whichever thread
        // calls onPost.
        if (mMusicService != null && mMusicService.isPrepared() && mMusicService.isPlayingItem(mMeow)){
            if (mMusicControlView != null){
                new Handler(Looper.getMainLooper()).post(
                        () -> mMusicControlView.updateProgressBar(mMusicService.getCurrentPosition()));
            }
        }
    }
}
