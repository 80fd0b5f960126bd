/*
 * Shows the track the app's music service is holding, with its lyrics, cover, name, description
 * and playback progress, and lets the user play, pause or close the screen. onCreate hooks a
 * broadcast receiver, the app's noisy-audio receiver, a periodic progress task and a listener on
 * the app-wide music service, then reads the current song from that service and fills the views.
 * Play and pause requests from the button, the broadcast receiver and the service's completion
 * callback all go through one MusicActionListener set in initView, which swaps the button icon and
 * drives the service. Closing runs a circular collapse animation before finishing, and onDestroy
 * undoes the registrations.
 */
package com.belvono.mono.ui.music;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.meow.MeowActionBarView;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.ViewUtil;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class LrcActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Resumed in onCreate and paused in onDestroy; each tick it reports lands in
	 * ProgressUpdateAsyncTaskActionListener.onPost.
	 */
	private ProgressUpdateAsyncTask progressUpdateAsyncTask;

	@BindView (R.id.music_image) ImageView mMusicImage;
	@BindView (R.id.btn_music_play) ImageView mBtnMusicPlay;
	@BindView (R.id.music_progress_bar) ProgressBar mMusicProgressBar;
	@BindView (R.id.music_progress) TextView mMusicProgress;
	@BindView (R.id.music_duration) TextView mMusicDuration;
	@BindView (R.id.music_name) TextView mMusicName;
	@BindView (R.id.music_desc) TextView mMusicDesc;
	@BindView (R.id.music_lrc) TextView mMusicLrc;
	@BindView (R.id.music_scroll_view) MusicLyricsScrollView mMusicScrollView;
	@BindView (R.id.btn_player) ImageView mMusicPlayerBtn;

	@BindView (R.id.lrc_framelayout) FrameLayout mLrcFrameLayout;
	@BindView (R.id.ll_lrc_main) LinearLayout mLinearLayout;
	@BindView (R.id.lrc_bottom_bar_menu) FrameLayout mBottomBar;
	@BindView (R.id.tv_lrc) TextView mLrcText;

	private Meow mMeow;
	private MusicReceiver musicReceiver;
	private MusicActionListener mListener;
	private MeowActionBarView mActionBarView;
	/**
	 * Held in a field so the exact instance added to the service in onCreate can be removed again
	 * in onDestroy.
	 */
	private MusicServiceActionListener mServiceActionListener = new MusicServiceActionListener();

	public interface MusicActionListener {
		public void onPlayClicked();
		public void onPauseClicked();
	}

	public void setMusicActionListener(MusicActionListener listener) {
		mListener = listener;
	}

	/**
	 * Clears any running animation on the player button before starting this screen.
	 */
	public static void launch(Context from, ImageView musicPlayer) {
		Intent intent = new Intent(from, LrcActivity.class);
		musicPlayer.setAnimation(null);
		from.startActivity(intent);
	}

	/**
	 * Delegates to the two-argument launch with the same context and button.
	 */
	public static void launch(Context from, ImageView musicPlayer, View maskView) {
		launch(from, musicPlayer);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
		ButterKnife.bind(this);

		// Order matters here: initProgressDisplay loads mMeow from the service, and initView only
		// fills in the track details when mMeow is set. If any step throws, the remaining steps
		// are skipped, the stack trace is printed and the screen is closed.
		try {
	        progressUpdateAsyncTask = new ProgressUpdateAsyncTask();
	    	musicReceiver = new MusicReceiver();
			// Broadcasts with this action reach MusicReceiver, which forwards play and pause to
			// MusicReceiverActionListener; the registration is undone in onDestroy.
			registerReceiver(musicReceiver, new IntentFilter("MUSIC_CONTROL_BAR"));
	    	mMyApp.noisyAudioReceiver.setReceiverActionListener(new NoisyAudioActionListener());
	    	musicReceiver.setReceiverActionListener(new MusicReceiverActionListener());
	    	progressUpdateAsyncTask.setAsyncTaskActionListener(new ProgressUpdateAsyncTaskActionListener());
	    	mMyApp.mMusicService.addServiceActionListener(mServiceActionListener);
	    	progressUpdateAsyncTask.resume();

	    	initProgressDisplay();
	        initView();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
    }

    /**
     * mListener is assigned at the end of this method, and onClick, the receiver and the service
     * callbacks all call through it.
     */
    private void initView() {
    	if (mMeow != null) {
    		configureItemActionBarView(mMeow, mBottomBar);
    		mMusicName.setText(String.format("%s-%s", mMeow.artist, mMeow.song_name));
    		ImageSubject imageSubject = mMeow.album_cover;
    		if (imageSubject != null && !TextUtils.isEmpty(imageSubject.raw)) {
    			// The cover is requested at 105dp square in pixels, as a GIF URL for GIF subjects
    			// and a static image URL otherwise.
    			int size = ViewUtil.dpToPx(105);
    			String imageUrl;

    			if (ImageUtils.isGif(imageSubject)) {
                    imageUrl = imageSubject.gifURLBySize(size, size);
                }
                else {
                    imageUrl = imageSubject.imageURLBySize(size, size);
                }

    			ImageLoaderHelper.loadNormalImage(imageUrl, mMusicImage);
    		}

    		// Missing or empty lyrics put a fixed placeholder into mLrcText; otherwise the lyrics
    		// go to mMusicLrc with two CRLF line breaks appended.
    		if (TextUtils.isEmpty(mMeow.lyrics)) {
    			mLrcText.setText("暂无歌词");
    		} else {
    			mMusicLrc.setText(String.format("%s\r\n\r\n", mMeow.lyrics));
    		}

    		if (mMeow.description != null) {
    			mMusicDesc.setText(mMeow.description);
    		}
    	}

    	MONOAnimationUtil.playMusicPlayerButtonAnimation(this, mMusicPlayerBtn);
    	mMusicPlayerBtn.setOnClickListener(this);
    	mBtnMusicPlay.setOnClickListener(this);

    	// Play sets the pause icon, starts the service and pauses any picture-in-picture video;
    	// pause sets the play icon and pauses the service.
    	setMusicActionListener(new MusicActionListener() {

			@Override
			public void onPlayClicked() {
				mBtnMusicPlay.setImageResource(R.drawable.btn_player_pause_selector);
				mMyApp.mMusicService.startPlayback();
				pauseVideo();
			}

			@Override
			public void onPauseClicked() {
				mBtnMusicPlay.setImageResource(R.drawable.btn_player_play_selector);
				mMyApp.mMusicService.pausePlayback();
			}
		});
    }

    private void configureItemActionBarView(Meow meow, FrameLayout bottomMenu) {
		// Returns early so repeated calls never add a second action bar to the bottom menu.
		if (mActionBarView != null) {
			return;
		}

		mActionBarView = MeowActionBarView.createMeowLrcActionBarView(this, meow);
		bottomMenu.addView(mActionBarView);
	}

	private void pauseVideo() {
    	PIPVideoView pipVideoView = PIPVideoView.getInstance();
    	if (pipVideoView != null) {
    		pipVideoView.pause();
    	}
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_player:
			onBackPressed();
			break;
		case R.id.btn_music_play:
			// The service's current state, not the icon, decides whether this click pauses or
			// plays.
			if (mMyApp.mMusicService.isPlaying()) {
				mListener.onPauseClicked();
			} else {
				mListener.onPlayClicked();
			}
			break;
		default:
			break;
		}
	}

	private class NoisyAudioActionListener implements NoisyAudioReceiver.ReceiverActionListener {
		@Override
		public void onNoisyAudioReceiver() {
			// Only the icon is reset to play here.
			mBtnMusicPlay.setImageResource(R.drawable.btn_player_play_selector);
		}
	}

    private class MusicReceiverActionListener implements MusicReceiver.ReceiverActionListener {
        @Override
		public void onPlay() {
			mListener.onPlayClicked();
		}
        @Override
		public void onPause() {
			mListener.onPauseClicked();
		}
    }

    private class ProgressUpdateAsyncTaskActionListener implements ProgressUpdateAsyncTask.AsyncTaskActionListener {
        @Override
		public void onPost() {
			// Skipped until the service reports it is prepared, so position and duration are read
			// only after that.
			if (mMyApp.mMusicService.isPrepared()) {
				updateProgressBar();
				updateProgressTextView();
			}
		}
    }

    private class MusicServiceActionListener implements MusicService.ServiceActionListener {
        @Override
		public void onPrepared() {
		}
        @Override
		public void onPlaying() {
		}
        @Override
		public void onPaused() {
		}
        @Override
		public void onCompletion() {
			// When a track completes, the play path runs again: pause icon, startPlayback on the
			// service, and any picture-in-picture video paused.
			mListener.onPlayClicked();
		}
    }

    public void initProgressDisplay() {
		// mMeow stays null when the service has no song, and initView then skips all track
		// details.
		mMeow = mMyApp.mMusicService.getSong() != null ? mMyApp.mMusicService.getSong().meow : null;
		mMusicDuration.setText(DateUtil.getFormatDurationTime(mMyApp.mMusicService.getPlaybackDuration()));
		// The bar's max is the duration and its progress the current position in the same units,
		// so a duration of 240000 with position 60000 fills a quarter of the bar.
		mMusicProgressBar.setMax(mMyApp.mMusicService.getPlaybackDuration());

		// The initial icon mirrors the service state: pause while playing, play otherwise.
		if (mMyApp.mMusicService.isPlaying()) {
			mBtnMusicPlay.setImageResource(R.drawable.btn_player_pause_selector);
		} else {
			mBtnMusicPlay.setImageResource(R.drawable.btn_player_play_selector);
		}

		updateProgressTextView();
		updateProgressBar();
	}

    public void updateProgressTextView() {
		mMusicProgress.setText(DateUtil.getFormatDurationTime(mMyApp.mMusicService.getCurrentPosition()));
	}

    public void updateProgressBar() {
		mMusicProgressBar.setProgress(mMyApp.mMusicService.getCurrentPosition());
	}

    @Override
    public void onBackPressed() {
    	int[] location = new int[2] ;         //读取当前button的坐标
        mMusicPlayerBtn.getLocationInWindow(location);
        mMusicPlayerBtn.getHeight();

        // The starting radius is the frame layout's diagonal, so the circle covers it fully; for
        // 1080 by 1920 that is sqrt(1166400 + 3686400), about 2203.
        int cx = mLrcFrameLayout.getWidth();
        int cy = mLrcFrameLayout.getHeight();
        float finalRadius = (float) Math.sqrt(Math.pow(cx, 2) + Math.pow(cy, 2));

        // The linear layout shrinks from that radius to 0 around the player button's window
        // coordinates, instead of the screen closing at once.
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mLinearLayout, location[0], location[1], finalRadius, 0);
        animator.addListener(new SupportAnimator.AnimatorListener() {

			@Override
			public void onAnimationStart() {
			}

			@Override
			public void onAnimationRepeat() {
			}

			@Override
			public void onAnimationEnd() {
				// The frame is hidden before finish so it does not show again after the collapse,
				// and the default exit animation is replaced with a fade-out.
				mLrcFrameLayout.setVisibility(View.INVISIBLE);
            	finish();
                overridePendingTransition(0, R.anim.abc_fade_out);
			}

			@Override
			public void onAnimationCancel() {
			}
		});

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The collapse runs for 500 ms with ease-in and ease-out.
        animator.setDuration(500);
        animator.start();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset keep the receiver from being unregistered twice.
		if (musicReceiver != null) {
			unregisterReceiver(musicReceiver);
			musicReceiver = null;
		}
		// Clears only the pending callbacks on the app-wide handler that carry this screen as
		// their token.
		mMyApp.handler.removeCallbacksAndMessages(this);
		// The progress ticks and the service's callbacks stop with the screen.
		progressUpdateAsyncTask.pause();
		// Skipped when the app no longer holds a music service.
		if (mMyApp.mMusicService != null) {
			mMyApp.mMusicService.removeServiceActionListener(mServiceActionListener);
		}
    }
}
