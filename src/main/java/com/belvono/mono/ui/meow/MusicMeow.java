/*
 * Music meow card with a 16:9 cover frame and an intercept view of the same size, plus a title, a
 * duration, a progress bar and a play button. Binding loads the thumb, text and bars, then sets up
 * the music info. The play button either takes the item click path for one provider check or asks
 * the shared MusicPlayerView to attach its controls to the cover frame. The card registers with
 * MusicChangedManager in update and unregisters when detached from the window. It refreshes the
 * player's controls when window focus returns or the music changes.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.music.manager.MusicChangedManager;
import com.belvono.mono.util.ViewUtil;

public class MusicMeow extends BaseMeowView implements MusicChangedManager.MusicChangedListener {
    private FrameLayout mCoverFrame;
    private ImageView mInfoMusicPlay;
    private ProgressBar mInfoProgress;
    private TextView mInfoTitle, mInfoTime;
    private View mInterceptView;

    protected int mWidth;
    protected int mHeight;

    public MusicMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_music);

        this.mImageView = (ImageView) findViewById(R.id.meow_cover_image);
        this.mInfoMusicPlay = (ImageView) findViewById(R.id.info_music_play);
        this.mInfoProgress = (ProgressBar) findViewById(R.id.info_music_progress);
        this.mInfoTitle = (TextView) findViewById(R.id.info_music_title);
        this.mInfoTime = (TextView) findViewById(R.id.info_music_time);
        this.mCoverFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        this.mInterceptView = findViewById(R.id.intercept_view);

        ViewGroup.LayoutParams layoutParams = mCoverFrame.getLayoutParams();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
        mWidth = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);
        // 16:9 cover
        mHeight = (int) ((double) mWidth * 0.5625);
        params.width = mWidth;
        params.height = mHeight;
        mCoverFrame.setLayoutParams(params);
        // The intercept view reuses the cover's params, so it gets exactly the same width and
        // height.
        mInterceptView.setLayoutParams(params);

        inflateTopicMeowInfoBar();
        inflateMeowBlackActionBar();
    }

    @Override
    public void bindMeowData(Meow meow, int type) {
        mMeow = meow;
        // Without a thumb, the image is cleared, but the text, bars and music info are still
        // bound.
        if (meow.thumb != null) {
            configureMeowThumb(mImageView, meow.thumb, mWidth, mHeight);
        } else {
            mImageView.setImageDrawable(null);
        }
        this.configureViewWithText(meow);
        configureInfoBar(meow, type);
        configureActionBar(meow, type);
        configureMusicInfoView(meow);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus re-syncs the shared player's controls with this card's cover frame
            // and meow; a null player skips the refresh.
            MusicPlayerView musicPlayer = MusicPlayerView.getInstance(getContext());
            if (musicPlayer != null) {
                musicPlayer.controlViewRefresh(mCoverFrame, mMeow);
            }
        }
    }

    protected void configureMusicInfoView(Meow meow) {
        if (meow == null) {
            return;
        }

        // Called with false only to decide whether the intercept view is shown; the same check
        // runs with true when that view is tapped.
        if (shouldInterceptGotoMagazine(false)) {
            mInterceptView.setOnClickListener(v -> shouldInterceptGotoMagazine(true));
            mInterceptView.setVisibility(VISIBLE);
        } else {
            mInterceptView.setOnClickListener(null);
            mInterceptView.setVisibility(View.GONE);
        }

        // The duration is scaled by 1000 before formatting, so a stored 215 is passed as 215000.
        // Progress is reset to 0 on every bind because the view may be reused.
        String playTime = DateUtil.getFormatDurationTime(meow.music_duration * 1000);
        mInfoTime.setText(playTime);
        mInfoProgress.setProgress(0);
        mInfoTitle.setText(meow.song_name + " - " + meow.artist);

        mInfoMusicPlay.setOnClickListener(v -> {
            // The provider check comes first: a matching provider goes through the normal item
            // click, while any other must pass the magazine check before playMusic attaches the
            // player controls.
            if (meow.music_provider != null && meow.music_provider.isXiamiMusic()) {
                MusicMeow.this.onItemViewClick();
            } else {
                if (shouldInterceptGotoMagazine(true)) {
                    return;
                }
                playMusic();
            }
        });
    }

    private void playMusic() {
        MusicPlayerView musicPlayer = MusicPlayerView.getInstance(getContext());
        musicPlayer.configureMusicControlView(mCoverFrame, mMeow);
    }

    @Override
    public void update() {
        MusicPlayerView musicPlayer = MusicPlayerView.getInstance(getContext());
        if (musicPlayer != null) {
            musicPlayer.controlViewRefresh(mCoverFrame, mMeow);
        }
        // Registration happens on each update and is undone in onDetachedFromWindow, so a detached
        // card stops receiving change callbacks.
        MusicChangedManager.instance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MusicChangedManager.instance().removeListener(this);
    }

    @Override
    public void onMusicChanged() {
        MusicPlayerView musicPlayer = MusicPlayerView.getInstance(getContext());
        if (musicPlayer != null) {
            // On a music change the player gets controlViewChange, while focus and update use
            // controlViewRefresh.
            musicPlayer.controlViewChange(mCoverFrame, mMeow);
        }
    }
}
