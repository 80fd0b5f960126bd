/*
 * Shows the current song's cover, title, group link and optional download link, and spins the
 * cover while playback runs. It listens to the application's MusicService: onPlaying starts the
 * rotation and onPaused stops it, and the rotation resumes from the saved play time rather than
 * from zero. The view registers with the service at construction and on attach, and unregisters on
 * detach, which also resets the rotation. setMusicInfo resets the spin for each new song, then
 * matches it to the service's playing state.
 */
package com.belvono.mono.ui.music.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.article.ExternalWebActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.ViewUtil;

public class PlayerAlbumView extends LinearLayout implements MusicService.ServiceActionListener {
    @BindView(R.id.music_image) ImageView mMusicImage;
    @BindView(R.id.music_group) TextView mMusicGroup;
    @BindView(R.id.music_title) TextView mMusicTitle;
    @BindView(R.id.music_download) LinearLayout mMusicDownload;
    @BindView(R.id.music_album_layout) RelativeLayout mMusicAlbumLayout;

    private ObjectAnimator mMusicImageAnimate;
    private MusicService mMusicService;
    /**
     * Guards start and stop so that repeated service callbacks don't restart the animator or
     * overwrite the saved time.
     */
    private boolean isAnimationStart;
    /**
     * Holds the animator play time saved by stopImageAnimation and reapplied by
     * startImageAnimation. A value of 0 means the spin starts from the upright position.
     */
    private long mCurrentPlayTime;

    /**
     * Sums to 136 dp, which is subtracted from the view's measured height to size the square
     * cover.
     */
    private static final int TEXT_HEIGHT = 26 + 40 + 30 + 30 + 10;

    public PlayerAlbumView(Context context) {
        this(context, null);
    }

    public PlayerAlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerAlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_item_music_info, this);
        // Fills the @BindView fields, which are null before this call, so the animator below can
        // only target mMusicImage after it.
        ButterKnife.bind(this);

        if (mMusicImageAnimate == null) {
            // Stopping at 359 means the RESTART jump back to 0 moves the cover by just one degree.
            mMusicImageAnimate = ObjectAnimator.ofFloat(mMusicImage, "rotation", 0, 359);
            mMusicImageAnimate.setInterpolator(new LinearInterpolator());
            // One full turn every 10 seconds, repeated with no end.
            mMusicImageAnimate.setDuration(10000);
            mMusicImageAnimate.setRepeatCount(ObjectAnimator.INFINITE);
            mMusicImageAnimate.setRepeatMode(ObjectAnimator.RESTART);
        }

        // Posted so that it runs after layout, when getMeasuredHeight holds a real value. Example:
        // a height of 1000 px at density 2 gives 1000 - 272 = 728 px per side.
        post(() -> {
            if (getContext() == null || mMusicImage == null) return;
            int imageSize = getMeasuredHeight() - ViewUtil.dpToPx(TEXT_HEIGHT);
            ViewGroup.LayoutParams layoutParams = mMusicImage.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = imageSize;
                layoutParams.height = imageSize;
                mMusicImage.setLayoutParams(layoutParams);
                // The cover is made visible only once it has been sized.
                mMusicImage.setVisibility(View.VISIBLE);
            }
        });

        MONOApplication application = MONOApplication.getInstance();
        mMusicService = application.mMusicService;
        // Without a service, no listener is added, and setMusicInfo leaves the rotation stopped.
        if (mMusicService != null) {
            mMusicService.addServiceActionListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMusicService != null) {
            mMusicService.addServiceActionListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMusicService != null) {
            mMusicService.removeServiceActionListener(this);
        }
        if (mMusicImageAnimate != null) {
            // end() jumps the cover to its final angle. Resetting the saved time makes the next
            // start begin at 0.
            mMusicImageAnimate.end();
            isAnimationStart = false;
            mCurrentPlayTime = 0;
        }
    }

    public void setMusicInfo(Entity entity) {
        // Each new song, including null, starts from a stopped, upright cover.
        if (mMusicImageAnimate != null) {
            mMusicImageAnimate.end();
            isAnimationStart = false;
            mCurrentPlayTime = 0;
        }

        // A null entity shows placeholder text, hides the group and download views and returns
        // with the animation stopped.
        if (entity == null) {
            mMusicGroup.setVisibility(INVISIBLE);
            mMusicTitle.setText("无歌曲");
            mMusicDownload.setVisibility(INVISIBLE);
            return;
        }

        String groupName = "";
        String songName = "";
        String artistName = "";
        if (entity.isMeow()) {
            groupName = entity.meow.getGroupName();
            songName = entity.meow.song_name;
            artistName = entity.meow.artist;

            if (entity.meow.album_cover != null &&
                    !TextUtils.isEmpty(entity.meow.album_cover.raw)) {
                String imageUrl = imageURLCroppedByViewSize(entity.meow.album_cover, 600, 600);
                // The tag holds the cover currently shown, so calling again with an equal cover
                // skips reloading the image.
                if (mMusicImage.getTag() == null || !mMusicImage.getTag().equals(entity.meow.album_cover)) {
                    mMusicImage.setTag(entity.meow.album_cover);
                    ImageLoaderHelper.loadPlayerAlbumImage(imageUrl, mMusicImage);
                }
            }

            // The download link is shown only when the provider check passes. Tapping it opens the
            // provider's source URL in ExternalWebActivity.
            if (entity.meow.music_provider != null && entity.meow.music_provider.isXiamiMusic()) {
                mMusicDownload.setVisibility(VISIBLE);
                mMusicDownload.setOnClickListener(view -> {
                    ExternalWebActivity.launchExternalWebActivity(getContext(), entity.meow.music_provider.source_music_url);
                });
            } else {
                mMusicDownload.setVisibility(INVISIBLE);
            }
        } else if (entity.isAudio()) {
            groupName = entity.audio.group_name;
            songName = entity.audio.song_name;
            artistName = entity.audio.artist;
        }

        // The group name is placed inside HTML. It stays empty for entities that are neither meow
        // nor audio.
        mMusicGroup.setText(Html.fromHtml("来自 <font color=\"#2fb9c3\">" + groupName + "</font> 主题站"));
        // Title rules: with song "X" and artist "Y" it shows "X - Y", with no artist just "X", and
        // with no song just the artist.
        if (TextUtils.isEmpty(songName)) {
            mMusicTitle.setText(artistName);
        } else {
            if (TextUtils.isEmpty(artistName)) {
                mMusicTitle.setText(songName);
            } else {
                mMusicTitle.setText(songName + " - " + artistName);
            }
        }

        mMusicGroup.setVisibility(VISIBLE);
        // Only meow entities route to their group; a tap on an audio entity's group does nothing.
        mMusicGroup.setOnClickListener(view -> {
            if (entity.isMeow()) {
                MONORouter.startGroupActivity(getContext(), entity.meow.group, "meow_card_view");
            }
        });
        mMusicTitle.setVisibility(VISIBLE);

        // Matches the spin to the service's current state, because the reset above left it
        // stopped.
        if (mMusicService != null) {
            if (mMusicService.isPlaying()) {
                startImageAnimation();
            } else {
                stopImageAnimation();
            }
        }
    }

    public void startImageAnimation() {
        if (isAnimationStart) return;
        if (mMusicImageAnimate != null) {
            mMusicImageAnimate.start();
            // The saved time is applied after start() so the spin resumes where it paused.
            // Example: 2500 ms into a 10000 ms turn gives about 89.75 degrees.
            mMusicImageAnimate.setCurrentPlayTime(mCurrentPlayTime);
            isAnimationStart = true;
        }
    }

    public void stopImageAnimation() {
        if (!isAnimationStart) return;
        if (mMusicImageAnimate != null) {
            // The play time is saved before cancel(). Unlike end(), cancel() leaves the cover at
            // its current angle.
            mCurrentPlayTime = mMusicImageAnimate.getCurrentPlayTime();
            mMusicImageAnimate.cancel();
            isAnimationStart = false;
        }
    }

    @Override
    public void onPlaying() {
        startImageAnimation();
    }

    @Override
    public void onPaused() {
        stopImageAnimation();
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onCompletion() {

    }

    private String imageURLCroppedByViewSize(ImageSubject image, int width, int height) {
        // GIF covers get a GIF URL at the requested size; other covers get a still image URL.
        if (ImageUtils.isGif(image)) {
            return image.gifURLBySize(width, height);
        }
        return image.imageURLBySize(width, height);
    }
}
