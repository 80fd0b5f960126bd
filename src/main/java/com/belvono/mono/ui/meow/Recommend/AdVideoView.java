/*
 * Plays a feed advertisement video inside a TextureView list item, showing a poster image until
 * playback starts and reporting views and clicks to the ad's monitor URLs. Playback needs three
 * things at once: the view is attached, a video URL has been configured and the texture's surface
 * exists. configure, onAttachedToWindow, onSurfaceTextureAvailable and a play UpdateAdVideoEvent
 * all call startToPlay, which checks these conditions and then hands the work to a PlayerVideo
 * thread. That thread builds a MediaPlayer from a cached file or from the URL and prepares it
 * asynchronously. The UI thread, the worker and the player callbacks all share mIsPlaying, and
 * stopPlayingVideo clears it and releases the player under the view's lock.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.model.AdvertisementDataModel;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.event.UpdateAdVideoEvent;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.AdReportHelper;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.StringUtils;
import com.belvono.mono.util.ThreadUtils;
import com.belvono.mono.util.ViewUtil;

import java.io.File;
import java.io.FileInputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AdVideoView extends BaseView implements TextureView.SurfaceTextureListener {

    @BindView(R.id.video_view) TextureView mTextureVideoView;

    @BindView(R.id.video_image_thumb) ImageView mVideoHeadImage;
    @BindView(R.id.btn_sound) ImageView mSoundImageView;

    /**
     * configure fills these from the ad model, and both are passed to AdReportHelper on
     * impressions and clicks.
     */
    private String mMonitorPvUrl;
    private String mMonitorClickUrl;
    /**
     * Gates startToPlay and also names the cached file, through its md5UpperCase value.
     */
    private String mVideoUrl;
    private String mLinkUrl;
    /**
     * When true the player streams mVideoUrl directly. When false it plays only a file already in
     * mFileCache and gives up if there is none.
     */
    private boolean isDirectlyLoad;

    /**
     * Static, so the mute choice is shared by every AdVideoView instance and outlives any one of
     * them; false means new players start at volume 0.
     */
    private static boolean mHasSound = false;

    /**
     * Set on attach and cleared on detach; startToPlay and onEvent do nothing while it is false.
     */
    private boolean mIsAttach = false;
    /**
     * True from the moment startToPlay launches a PlayerVideo until a stop, completion, error or
     * failed setup. It blocks a second worker, and the worker rechecks it under the lock so that a
     * stop that runs first wins.
     */
    private boolean mIsPlaying = false;

    /**
     * Wraps the current SurfaceTexture and is released when that texture is destroyed;
     * mSurfacePrepared tracks whether it is usable.
     */
    private Surface mSurface;
    private boolean mSurfacePrepared;
    /**
     * Swapped and released only inside synchronized blocks on this view. PlayerVideo installs it;
     * stopPlayingVideo or a newer PlayerVideo releases it.
     */
    private MediaPlayer mMediaPlayer;
    private AdReportHelper mAdReportHelper = new AdReportHelper(getContext());

    /**
     * Cache region "advertisement", keyed by md5UpperCase of the video URL.
     */
    private ACache mFileCache = ACache.get(mContext, "advertisement");

    public AdVideoView(Context context) {
        super(context);
        initView();
    }

    /**
     * The surface listener is set only after binding, because mTextureVideoView is null until
     * ButterKnife fills it.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_rec_video_layout, this);
        ButterKnife.bind(this);
        mTextureVideoView.setSurfaceTextureListener(this);
    }

    @Override
    public void configure(Entity entity) {
        // Entities that are not rec-feed ad videos, or that lack video data, are ignored and
        // earlier state is kept.
        if (entity == null || !entity.isRecAdVideo()) {
            return;
        }
        AdvertisementDataModel recVideo = entity.rec_feed_video_ad;
        if (recVideo == null || recVideo.video == null) {
            return;
        }
        mMonitorPvUrl = recVideo.monitor_pv_url;
        mMonitorClickUrl = recVideo.monitor_click_url;
        isDirectlyLoad = recVideo.directly_load;

        mVideoUrl = recVideo.video.video_url;
        String videoPicDownPath = recVideo.video.video_poster_url;
        // An empty poster URL leaves the poster's visibility as it was.
        if (!TextUtils.isEmpty(videoPicDownPath)) {
            ImageLoaderHelper.loadNormalImage(videoPicDownPath, mVideoHeadImage);
            mVideoHeadImage.setVisibility(VISIBLE);
        }

        mLinkUrl = recVideo.external_link_url;
        // Usually returns early until the view is attached and the surface is ready; those later
        // callbacks retry the start.
        startToPlay();
    }

    @Override
    public void onItemViewClick() {
        // Without a link the click is neither reported nor routed.
        if (TextUtils.isEmpty(mLinkUrl)) return;
        mAdReportHelper.reportADClickEvent(mMonitorClickUrl, 2);
        // Links on the app's own host go to the in-app dispatcher first. If it returns false, the
        // link falls back to the external web view.
        if (MonoUrlDispatchUtils.isMonoHost(mLinkUrl)) {
            boolean dispatch = MonoUrlDispatchUtils.dispatchRequestUrl(getContext(), mLinkUrl);
            if (dispatch) return;
        }
        MONORouter.startExternalWebView(getContext(), mLinkUrl);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttach = true;
        // Each attach reports one impression to the PV monitor URL.
        mAdReportHelper.reportADPVEvent(mMonitorPvUrl, 2);
        // startToPlay runs 500 ms later and rechecks mIsAttach, so a detach within that window
        // prevents playback.
        postDelayed(() -> {
            startToPlay();
        }, 500);
        // Needed because attach can repeat, and EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The height is recomputed on every attach from a width-based dimension. A view with no
        // layout params keeps its height.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing this first turns any pending delayed startToPlay into a no-op.
        mIsAttach = false;
        stopPlayingVideo();
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onEvent(UpdateAdVideoEvent event) {
        // Events reach every registered instance, and detached instances ignore them.
        if (!mIsAttach) {
            return;
        }

        try {
            if (event.play) {
                if (mIsPlaying) {
                    return;
                }

                // A play request is skipped while a start is in flight or a player is running.
                // Otherwise it reports another impression and starts after the same 500 ms delay
                // used on attach.
                if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                    mAdReportHelper.reportADPVEvent(mMonitorPvUrl, 2);
                    postDelayed(() -> {
                        startToPlay();
                    }, 500);
                }
            } else {
                stopPlayingVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // A new Surface is built for each texture; creating it unblocks startToPlay.
        mSurface = new Surface(surfaceTexture);
        mSurfacePrepared = true;
        startToPlay();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is torn down along with the Surface. Returning true tells TextureView that
        // the texture may be released.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        mSurfacePrepared = false;

        stopPlayingVideo();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Runs on the UI thread. It only marks playback as started and launches the worker; the
     * MediaPlayer is prepared and started on PlayerVideo.
     */
    private void startToPlay() {
        if (!mIsAttach) {
            return;
        }

        if (mIsPlaying) {
            return;
        }
        try {
            if (TextUtils.isEmpty(mVideoUrl) || !mSurfacePrepared) {
                return;
            }

            // Set before the thread starts, so a second call returns early instead of starting a
            // parallel player.
            mIsPlaying = true;

            new PlayerVideo().start();

            // The icon reflects the shared static mute flag.
            int iconSoundRes = mHasSound ? R.drawable.icon_sound : R.drawable.icon_sound_mute;
            mSoundImageView.setImageResource(iconSoundRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works even when no player exists; it then only clears the flag and shows the poster again.
     */
    public void stopPlayingVideo() {
        mIsPlaying = false;

        // The poster returns only if an image was loaded into it.
        if (mVideoHeadImage.getDrawable() != null) {
            mVideoHeadImage.setVisibility(VISIBLE);
        }

        try {
            // Locks the same monitor PlayerVideo uses when it installs its player, so the two
            // never change the field at the same time.
            synchronized (this) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_sound)
    public void onSoundClick(View view) {
        // Flips the static flag, so the choice applies to every ad video view and to later
        // players. Any current player switches between volume 1 and 0 at once.
        mHasSound = !mHasSound;
        int iconSoundRes = mHasSound ? R.drawable.icon_sound : R.drawable.icon_sound_mute;
        mSoundImageView.setImageResource(iconSoundRes);

        float maxVolume = mHasSound ? 1.0F : 0.0F;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(maxVolume, maxVolume);
        }
    }

    /**
     * Worker that resolves the data source, creates the player and prepares it. It reads
     * mVideoUrl, mSurface and mHasSound when it runs, not when it was started.
     */
    private class PlayerVideo extends Thread {
        @Override
        public void run() {
           File videoFile = null;
            try {
                // In cached mode a missing file ends playback and logs an error; there is no
                // fallback to streaming.
                if (!isDirectlyLoad) {
                    String fileName = StringUtils.md5UpperCase(mVideoUrl);
                    videoFile = mFileCache.file(fileName);
                    if (videoFile == null || !videoFile.exists()) {
                        mIsPlaying = false;
                        String description = "Ad video 404: 广告视频文件未找到";
                        EventLogging.reportError(getContext(), description);
                        return;
                    }
                }

                MediaPlayer player = new MediaPlayer();
                // If stopPlayingVideo ran while this thread was starting, mIsPlaying is false and
                // the new player is discarded. Otherwise any earlier player is released before the
                // new one is stored.
                synchronized (AdVideoView.this) {
                    if (!mIsPlaying) {
                        player.release();
                        return;
                    }
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    mMediaPlayer = player;
                }

                if (videoFile != null) {
                    // The stream is closed right after setDataSource, because MediaPlayer does not
                    // need the caller's descriptor once that call returns.
                    FileInputStream fileInputStream = new FileInputStream(videoFile);
                    try {
                        mMediaPlayer.setDataSource(fileInputStream.getFD());
                    } finally {
                        fileInputStream.close();
                    }
                } else {
                    mMediaPlayer.setDataSource(getContext(), Uri.parse(mVideoUrl));
                }

                mMediaPlayer.setSurface(mSurface);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                float maxVolume = mHasSound ? 1.0F : 0.0F;
                mMediaPlayer.setVolume(maxVolume, maxVolume);
                // Playback starts once preparation finishes, and the poster is hidden 200 ms later
                // on the UI thread.
                mMediaPlayer.setOnPreparedListener(mp -> {
                    mMediaPlayer.start();
                    ThreadUtils.postOnUiThreadDelayed(() -> {
                        try {
                            mVideoHeadImage.setVisibility(GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 200);
                });
                // The player is not released here. A later play request creates a fresh player,
                // and that request's worker releases this one.
                mMediaPlayer.setOnCompletionListener(mp -> {
                    mIsPlaying = false;
                    ThreadUtils.postOnUiThread(() -> {
                        try {
                            mVideoHeadImage.setVisibility(VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                });
                // Removing the cached file makes the next cached-mode attempt report it missing.
                // Returning true marks the error handled, so no completion callback follows.
                mMediaPlayer.setOnErrorListener((mediaPlayer, i, i1) -> {
                    mIsPlaying = false;
                    mFileCache.remove(StringUtils.md5UpperCase(mVideoUrl));
                    return true;
                });
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                // Any setup failure clears the flag so a later request can try again.
                mIsPlaying = false;
                e.printStackTrace();
            }
        }
    }
}
