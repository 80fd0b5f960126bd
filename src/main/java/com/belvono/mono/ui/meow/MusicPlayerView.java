/*
 * A music control bar kept as one shared instance and moved between containers. A configure,
 * refresh or change call attaches it to the container that shows the given Meow and fills in the
 * title, cover and duration. While the bar is inside a container, that container's music_info_view
 * is hidden. Playback itself lives in MusicService. The bar reacts to the service's callbacks and
 * to the noisy-audio receiver by switching the play icon, the spinning disc and progress ticking.
 * ProgressUpdateAsyncTask calls back into onPost, which refreshes the progress bars on the main
 * thread and checks the per-Meow reach listeners.
 */
package com.belvono.mono.ui.meow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.event.ShowMusicDotEvent;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.ui.music.NoisyAudioReceiver;
import com.belvono.mono.ui.music.ProgressUpdateAsyncTask;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MusicPlayerView extends FrameLayout
        implements MusicService.ServiceActionListener, NoisyAudioReceiver.ReceiverActionListener, ProgressUpdateAsyncTask.AsyncTaskActionListener {
    public static final String MUSIC_PLAYER_TAG = "music_player_tag";
    /**
     * Shared instance, set only by getInstance(Context) and never by the constructors. The
     * configure, refresh and change methods stop early while it is null.
     */
    private static MusicPlayerView mMusicPlayerView;

    // Bound in MusicPlayerView_ViewBinding
    ImageView mMusicPlay;
    ProgressBar mMusicProgress;
    TextView mMusicTime;
    TextView mMusicTitle;
    ImageView mMusicDisc;
    ImageView mMusicImage;
    RelativeLayout mMusicDiscLayout;
    SeekBar mMusicSeekbar;

    private Context mContext;
    private MusicService mMusicService;
    private ProgressUpdateAsyncTask mProgressUpdateAsyncTask;
    private Meow mMeow;
    private ObjectAnimator mMusicDiscAnimate;
    private ObjectAnimator mMusicLayoutFadeInAnimate;
    private ObjectAnimator mMusicImageAnimate;
    /**
     * Reach listeners keyed by Meow id; checkReachMax looks up only the one for the current mMeow.
     */
    private HashMap<Integer, OnReachMaxListener> mListeners;
    /**
     * When true, onCompletion asks the service to start playback again. The constructor sets it to
     * true, and each configure or refresh call overwrites it.
     */
    private boolean mEndContinue;

    public interface OnReachMaxListener {
        void onReach();
    }

    public MusicPlayerView(Context context) {
        this(context, null);
    }

    public MusicPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns null until getInstance(Context) has created the shared view.
     */
    public static synchronized MusicPlayerView getInstance() {
        return mMusicPlayerView;
    }

    /**
     * Creates the shared view on the first call with the given context; later calls ignore the
     * context and return the same view.
     */
    public static MusicPlayerView getInstance(Context context) {
        if (mMusicPlayerView == null) {
            mMusicPlayerView = new MusicPlayerView(context);
        }

        return mMusicPlayerView;
    }

    public MusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mEndContinue = true;
        mListeners = new HashMap<>();
        initView();
    }

    private void initView() {
        setTag(MUSIC_PLAYER_TAG);

        inflate(getContext(), R.layout.view_item_music_control_bar, this);
        // ButterKnife.bind fills the view fields through MusicPlayerView_ViewBinding, so it must
        // follow inflate; the listener and animators set up below use those fields.
        ButterKnife.bind(this);

        // The service may be null here, so registering as its listener is guarded.
        mMusicService = MONOApplication.getInstance().mMusicService;
        NoisyAudioReceiver noisyAudioReceiver = MONOApplication.getInstance().noisyAudioReceiver;
        mProgressUpdateAsyncTask = new ProgressUpdateAsyncTask();

        if (mMusicService != null) {
            mMusicService.addServiceActionListener(this);
        }
        noisyAudioReceiver.setReceiverActionListener(this);
        mProgressUpdateAsyncTask.setAsyncTaskActionListener(this);

        mMusicPlay.setOnClickListener((v) -> playBtnClick());

        // The disc and the cover each turn one full circle every 10 seconds at constant speed,
        // repeating until cancelled.
        mMusicDiscAnimate = ObjectAnimator.ofFloat(mMusicDisc, "rotation", 0f, 360f);
        mMusicDiscAnimate.setInterpolator(new LinearInterpolator());
        mMusicDiscAnimate.setDuration(10000);
        mMusicDiscAnimate.setRepeatCount(ObjectAnimator.INFINITE);
        mMusicDiscAnimate.setRepeatMode(ObjectAnimator.RESTART);

        mMusicImageAnimate = ObjectAnimator.ofFloat(mMusicImage, "rotation", 0f, 360f);
        mMusicImageAnimate.setInterpolator(new LinearInterpolator());
        mMusicImageAnimate.setDuration(10000);
        mMusicImageAnimate.setRepeatCount(ObjectAnimator.INFINITE);
        mMusicImageAnimate.setRepeatMode(ObjectAnimator.RESTART);

        // 400 ms fade-in of the disc layout, run by showMusicDisc when the layout comes back from
        // GONE.
        mMusicLayoutFadeInAnimate = ObjectAnimator.ofFloat(mMusicDiscLayout, "alpha", 0f, 1f);
        mMusicLayoutFadeInAnimate.setDuration(400);

        mMusicSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Position chosen by the user's drag, or -1 when the current touch has not moved the
            // thumb; on -1, releasing the thumb seeks nowhere.
            private int targetProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    targetProgress = progress;
                }
                // Copies every change onto the thin progress bar, including programmatic ones from
                // updateProgressBar and the configure methods.
                mMusicProgress.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Reset on each touch so that a tap without dragging does not re-seek to a
                // position from an earlier drag.
                targetProgress = -1;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMusicService == null || targetProgress == -1) {
                    return;
                }

                // Seeks once on release rather than on every drag step.
                mMusicService.seekTo(targetProgress);
            }
        });
    }

    public void addListener(Meow meow, OnReachMaxListener listener) {
        // A second listener for the same Meow id replaces the first.
        mListeners.put(meow.id, listener);
    }

    public void clearListener() {
        mListeners.clear();
    }

    public void configureMusicControlView(ViewGroup container, Meow meow) {
        configureMusicControlView(container, meow, true, false);
    }

    /**
     * Attaches the bar for meow and starts or toggles its playback through playBtnClick;
     * Xiami-provided songs are ignored. mContext, mMeow, mEndContinue and the seek bar visibility
     * are updated before the shared-instance check, so they change even when the method then
     * returns early.
     */
    public void configureMusicControlView(ViewGroup container, Meow meow, boolean endContinue, boolean showSeekbar) {
        if (meow == null || container == null) {
            return;
        }

        if (meow.music_provider != null && meow.music_provider.isXiamiMusic()) {
            return;
        }

        mContext = container.getContext();
        mMeow = meow;
        mEndContinue = endContinue;

        if (showSeekbar) {
            mMusicSeekbar.setVisibility(VISIBLE);
        } else {
            mMusicSeekbar.setVisibility(GONE);
        }

        if (mMusicPlayerView == null) {
            return;
        }

        // When the bar sits in a different container, it is detached first, which restores that
        // container's music_info_view.
        if (getParent() != null  && !getParent().equals(container)) {
            removeControlView();
        }

        // music_duration is multiplied by 1000 to match the position values that updateProgressBar
        // later formats into the same text view; for example, 215 becomes 215000.
        String duration = DateUtil.getFormatDurationTime(mMeow.music_duration * 1000);
        mMusicTime.setText(duration);
        mMusicProgress.setProgress(0);
        mMusicSeekbar.setProgress(0);

        if (meow.album_cover != null && !TextUtils.isEmpty(meow.album_cover.raw)) {
            ImageLoaderHelper.loadAvatarImage(imageURLCroppedByViewSize(meow.album_cover, ViewUtil.dpToPx(105), ViewUtil.dpToPx(105)), mMusicImage);
        }
        mMusicTitle.setText(meow.song_name + " - " + meow.artist);

        // If meow is already the playing item, this toggles pause and play rather than restarting
        // it. Otherwise it starts meow, possibly after a mobile-data dialog.
        playBtnClick();

        // The bar is added only when not already attached, and it stands in for the container's
        // music_info_view, which is hidden.
        if (getParent() == null) {
            RelativeLayout musicInfoView = (RelativeLayout) container.findViewById(R.id.music_info_view);
            if (musicInfoView != null) {
                musicInfoView.setVisibility(GONE);
            }

            container.addView(mMusicPlayerView);
        }
    }

    public void controlViewRefresh(ViewGroup container, Meow meow) {
        controlViewRefresh(container, meow, true, false);
    }

    /**
     * Re-syncs the bar with the service for a container being redisplayed, without changing
     * playback. If meow is not the playing item, the bar only leaves this container.
     */
    public void controlViewRefresh(ViewGroup container, Meow meow, boolean endContinue, boolean showSeekbar) {
        if (mMusicService == null || meow == null || container == null) {
            return;
        }

        if (meow.music_provider != null && meow.music_provider.isXiamiMusic()) {
            return;
        }

        mEndContinue = endContinue;

        if (showSeekbar) {
            mMusicSeekbar.setVisibility(VISIBLE);
        } else {
            mMusicSeekbar.setVisibility(GONE);
        }

        //不是同一首歌
        if (!mMusicService.isPlayingItem(meow)) {
            if (getParent() != null && getParent().equals(container)) {
                removeControlView();
            }

            return;
        }

        mContext = container.getContext();
        mMeow = meow;

        if (mMusicPlayerView == null) {
            return;
        }

        if (getParent() != null  && !getParent().equals(container)) {
            removeControlView();
        }

        String duration = DateUtil.getFormatDurationTime(mMeow.music_duration * 1000);
        mMusicTime.setText(duration);

        // Progress is taken from the service, so the bar shows where playback actually is.
        // checkReachMax can then fire at once if the threshold has already passed.
        int playbackDuration = mMusicService.getPlaybackDuration();
        int currentPosition = mMusicService.getCurrentPosition();

        mMusicSeekbar.setMax(playbackDuration);
        mMusicSeekbar.setProgress(currentPosition);
        mMusicProgress.setMax(playbackDuration);
        mMusicProgress.setProgress(currentPosition);

        checkReachMax();

        if (meow.album_cover != null && !TextUtils.isEmpty(meow.album_cover.raw)) {
            ImageLoaderHelper.loadAvatarImage(imageURLCroppedByViewSize(meow.album_cover, ViewUtil.dpToPx(105), ViewUtil.dpToPx(105)), mMusicImage);
        }
        mMusicTitle.setText(meow.song_name + " - " + meow.artist);

        if (getParent() == null) {
            RelativeLayout musicInfoView = (RelativeLayout) container.findViewById(R.id.music_info_view);
            if (musicInfoView != null) {
                musicInfoView.setVisibility(GONE);
            }

            container.addView(mMusicPlayerView);
        }

        // Only the UI follows the service state here; no playback call is made.
        if (mMusicService.isPlaying()) {
            onPlayClick();
        } else {
            onPauseClick();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Progress ticking runs while the bar is attached; onDetachedFromWindow pauses it again.
        if (mProgressUpdateAsyncTask != null) {
            mProgressUpdateAsyncTask.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mProgressUpdateAsyncTask != null) {
            mProgressUpdateAsyncTask.pause();
        }
    }

    /**
     * Like controlViewRefresh, but progress is reset to 0. The bar is put in the playing state
     * without asking the service whether it is playing.
     */
    public void controlViewChange(ViewGroup container, Meow meow) {
        if (mMusicService == null || meow == null || container == null) {
            return;
        }

        if (meow.music_provider != null && meow.music_provider.isXiamiMusic()) {
            return;
        }

        //不是同一首歌
        if (!mMusicService.isPlayingItem(meow)) {
            if (getParent() != null && getParent().equals(container)) {
                removeControlView();
            }

            return;
        }

        mContext = container.getContext();
        mMeow = meow;

        if (mMusicPlayerView == null) {
            return;
        }

        if (getParent() != null  && !getParent().equals(container)) {
            removeControlView();
        }

        String duration = DateUtil.getFormatDurationTime(mMeow.music_duration * 1000);
        mMusicTime.setText(duration);

        int playbackDuration = mMusicService.getPlaybackDuration();

        mMusicSeekbar.setMax(playbackDuration);
        mMusicSeekbar.setProgress(0);
        mMusicProgress.setMax(playbackDuration);
        mMusicProgress.setProgress(0);

        if (meow.album_cover != null && !TextUtils.isEmpty(meow.album_cover.raw)) {
            ImageLoaderHelper.loadAvatarImage(imageURLCroppedByViewSize(meow.album_cover, ViewUtil.dpToPx(105), ViewUtil.dpToPx(105)), mMusicImage);
        }
        mMusicTitle.setText(meow.song_name + " - " + meow.artist);

        if (getParent() == null) {
            RelativeLayout musicInfoView = (RelativeLayout) container.findViewById(R.id.music_info_view);
            if (musicInfoView != null) {
                musicInfoView.setVisibility(GONE);
            }

            container.addView(mMusicPlayerView);
        }

        onPlayClick();
    }

    /**
     * Removes the bar from its parent and makes that parent's music_info_view visible again.
     */
    private void removeControlView() {
        if (mMusicPlayerView == null) {
            return;
        }

        ViewParent parent = getParent();

        if (parent == null) {
            return;
        }

        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mMusicPlayerView);

            RelativeLayout musicInfoView = (RelativeLayout) ((ViewGroup) parent).findViewById(R.id.music_info_view);
            if (musicInfoView != null) {
                musicInfoView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Starts mMeow, or toggles the current song, depending on whether the service is already
     * playing mMeow.
     */
    private void playBtnClick() {
        if (mMusicService == null || mMeow == null) {
            return;
        }

        if (!mMusicService.isPlayingItem(mMeow)) {
            // On mobile data the user must confirm first: confirming starts the song after 500 ms,
            // cancelling does nothing, and the return skips the immediate start.
            if (NetUtil.isMobile(mContext)) {
                DialogUtil.showGPRSFlowTips(mContext, (dialog, which) -> new Handler().postDelayed(this::startPlayNewMusic, 500), (dialog, which) -> {
                });
                return;
            }

            startPlayNewMusic();
        } else {
            if (mMusicService.isPlaying()) {
                mMusicService.pausePlayback();
            } else {
                mMusicService.startPlayback();
            }
        }
    }

    /**
     * Shows the pause icon before the service reports playing, then hands mMeow to the service and
     * records the view and play count.
     */
    private void startPlayNewMusic() {
        mMusicPlay.setImageResource(R.drawable.icon_music_pause);
        mMusicService.setPlayerSong(mMeow);

        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
        EventLogging.onEvent(mContext, "music_play_count", "");
    }

    /**
     * Pauses and rewinds to 0, and puts the bar in the paused state even when there is no service.
     */
    public void stopPlayback() {
        if (mMusicService != null) {
            if (mMusicService.isPlaying()) {
                mMusicService.pausePlayback();
            }

            mMusicService.seekTo(0);
        }

        onPauseClick();
    }

    /**
     * Pauses the picture-in-picture video, if one exists, so it does not play alongside the music;
     * called from onPlaying.
     */
    private void pauseVideo() {
        PIPVideoView pipVideoView = PIPVideoView.getInstance();
        if (pipVideoView != null) {
            pipVideoView.pause();
        }
    }

    /**
     * Playing state of the UI: disc shown, pause icon, progress ticking resumed, and
     * ShowMusicDotEvent(true) posted on the default EventBus.
     */
    private void onPlayClick() {
        showMusicDisc();
        mMusicPlay.setImageResource(R.drawable.icon_music_pause);
        mProgressUpdateAsyncTask.resume();

        EventBus.getDefault().post(new ShowMusicDotEvent(true));
    }

    /**
     * Paused state, the mirror of onPlayClick: disc hidden, play icon, ticking paused, and the
     * event flag false.
     */
    private void onPauseClick() {
        dismissMusicDisc();
        mMusicPlay.setImageResource(R.drawable.icon_music_play);
        mProgressUpdateAsyncTask.pause();

        EventBus.getDefault().post(new ShowMusicDotEvent(false));
    }

    private void showMusicDisc() {
        // Acts only when the disc layout is GONE, so calls while it is visible restart neither the
        // fade nor the spin.
        if (mMusicDiscLayout != null && mMusicDiscLayout.getVisibility() == GONE) {
            // Clears the listener added by the previous call so only one stays attached.
            mMusicLayoutFadeInAnimate.removeAllListeners();
            mMusicLayoutFadeInAnimate.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Stops and resets both rotations in a posted task; the spin restarts only
                    // once the fade completes.
                    new Handler().post(() -> {
                        mMusicDiscAnimate.cancel();
                        mMusicDiscAnimate.end();
                        mMusicImageAnimate.cancel();
                        mMusicImageAnimate.end();
                    });
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    new Handler().post(() -> {
                        mMusicDiscAnimate.start();
                        mMusicImageAnimate.start();
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            mMusicLayoutFadeInAnimate.start();
            // The alpha animation starts at 0, so making the layout visible right after start
            // shows it fading in.
            mMusicDiscLayout.setVisibility(VISIBLE);
        }
    }

    private void dismissMusicDisc() {
        // Each rotation is stopped with cancel then end and its listeners are cleared. Setting the
        // layout to GONE lets the next showMusicDisc fade it in again.
        if (mMusicDiscLayout == null || mMusicDisc == null || mMusicImage == null) {
            return;
        }

        if (mMusicDiscAnimate != null) {
            mMusicDiscAnimate.cancel();
            mMusicDiscAnimate.end();
            mMusicDiscAnimate.removeAllListeners();
        }

        if (mMusicImageAnimate != null) {
            mMusicImageAnimate.cancel();
            mMusicImageAnimate.end();
            mMusicImageAnimate.removeAllListeners();
        }

        mMusicDiscLayout.setVisibility(GONE);
    }

    /**
     * Called from onPrepared with the service's duration, so both bars restart at 0 on the new
     * scale.
     */
    private void initProgressDisplay(int duration) {
        mMusicSeekbar.setProgress(0);
        mMusicSeekbar.setMax(duration);
        mMusicProgress.setProgress(0);
        mMusicProgress.setMax(duration);
    }

    /**
     * The seek bar update also reaches mMusicProgress through onProgressChanged. The time text
     * shows the elapsed position here, replacing the total set by the configure methods.
     */
    private void updateProgressBar(int current) {
        mMusicProgress.setProgress(current);
        mMusicSeekbar.setProgress(current);
        String time = DateUtil.getFormatDurationTime(current);
        mMusicTime.setText(time);

        checkReachMax();
    }

    /**
     * Fires the current Meow's listener once playback of that Meow is past half its length or past
     * five minutes, whichever comes first. It fires again on every later call, because the
     * listener stays registered.
     */
    private void checkReachMax() {
        if (mListeners.isEmpty()) {
            return;
        }

        if (mMeow == null) {
            return;
        }

        OnReachMaxListener listener = mListeners.get(mMeow.id);
        if (listener == null) {
            return;
        }

        if (!mMusicService.isPlayingItem(mMeow)) {
            return;
        }

        int max = mMusicProgress.getMax();
        if (max <= 0) {
            return;
        }

        int position = mMusicProgress.getProgress();
        if (position <= 0) {
            return;
        }

        // Example: a 240000 ms track fires at 120000; a 900000 ms track fires at 300000 (five
        // minutes), before reaching half at 450000.
        if (position < max / 2 && position < 5 * 60 * 1000) {
            return;
        }

        listener.onReach();
    }

    /**
     * Chooses the GIF or still-image URL for the cover at the requested pixel size.
     */
    private String imageURLCroppedByViewSize(ImageSubject imageSubject, int width, int height) {
        if (ImageUtils.isGif(imageSubject)) {
            return imageSubject.gifURLBySize(width, height);
        }
        return imageSubject.imageURLBySize(width, height);
    }

    @Override
    public void onPlaying() {
        onPlayClick();

        pauseVideo();
    }

    @Override
    public void onPaused() {
        onPauseClick();
    }

    @Override
    public void onPrepared() {
        initProgressDisplay(mMusicService.getPlaybackDuration());
    }

    /**
     * With mEndContinue set, the service is asked to start playback again when the song completes.
     */
    @Override
    public void onCompletion() {
        if (mEndContinue) {
            mMusicService.startPlayback();
        }
    }

    /**
     * Only the UI switches to paused; this method makes no call to the service.
     */
    @Override
    public void onNoisyAudioReceiver() {
        onPauseClick();
    }

    /**
     * Called by the progress task. It skips updates until the service is prepared, or when the
     * service plays another Meow, and it posts to the main looper so the view updates run on the
     * main thread.
     */
    @Override
    public void onPost() {
        if (mMusicService == null || !mMusicService.isPrepared()) {
            return;
        }

        if (!mMusicService.isPlayingItem(mMeow)) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(() -> updateProgressBar(mMusicService.getCurrentPosition()));
    }
}
