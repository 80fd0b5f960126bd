/*
 * Keeps a set of playback controls in step with a MediaPlayerControl. show adds this view to the
 * anchor group, starts a progress loop and schedules the fade-out, and hide removes the view and
 * cancels both posted runnables. setAnchorView must come before show, because show leaves the view
 * tree alone while there is no anchor. setAnchorView also inflates a new layout, so the close
 * listener and the favourite state are kept in fields and applied again to the new views. The seek
 * bar runs on a 0–1000 scale that is mapped to and from the player's position and duration.
 */
package com.belvono.mono.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvono.mono.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Playback controls laid over a video view. The controls come from a layout chosen with
 * setControllerViewResId (view_media_controller_large by default) and are built again on the next
 * setAnchorView. The controller adds itself to the anchor view group while shown and hides again
 * after three seconds, or at once on a tap outside its buttons.
 *
 * Views it looks for in the layout, each optional: btn_play (play/pause), video_seek_bar,
 * time_current, time_total, btn_full_screen, btn_close, btn_fav, btn_share, btn_comment,
 * btn_ffwd and btn_rew (shown only with fast forward on).
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Milliseconds the controls stay up after show() or a button tap before mFadeOut hides them.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * The fast forward button jumps 15 s ahead and the rewind button 5 s back, and seekBy clamps a
     * rewind below zero to 0.
     */
    private static final int FAST_FORWARD_MS = 15000;
    private static final int REWIND_MS = 5000;

    /**
     * Receives taps on the favourite, share and comment buttons. The controller does nothing else
     * with these taps, so the caller updates any visible state itself, for example through
     * toggleFavIcon.
     */
    public interface OnControllerClickListener {
        void onFav();

        void onShare();

        void onComment();
    }

    /**
     * Holds the full screen state. The controller reads isFullScreen to set the button's selected
     * state after each toggle, show and setMediaPlayer.
     */
    public interface VideoFullScreenListener {
        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * Set by setMediaPlayer. Every player call is guarded by a null check, so the controls do
     * nothing until a player is set.
     */
    private MediaController.MediaPlayerControl mPlayer;
    /**
     * The group the controller adds itself to while shown. It stays null until setAnchorView, and
     * until then show and hide leave the view tree alone.
     */
    private ViewGroup mAnchor;
    private View mRoot;
    /**
     * Read only by the next setAnchorView, so changing it does not touch views already built.
     */
    private int mControllerViewResId = R.layout.view_media_controller_large;
    private boolean mShowing;
    /**
     * True while the seek bar thumb is held. setProgress then returns 0 without updating anything,
     * so playback cannot move the thumb under the finger.
     */
    private boolean mDragging;
    private boolean mUseFastForward;
    /**
     * Kept so that a layout built later gets the same selected state on its favourite button.
     */
    private boolean mIsFaved;

    private ImageView mPauseButton;
    private View mFullScreenButton;
    private View mFfwdButton;
    private View mRewButton;
    private View mCloseButton;
    private View mFavButton;
    private View mShareButton;
    private View mCommentButton;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    /**
     * stringForTime clears this builder before each format; otherwise the Formatter would append
     * to the text from the previous call.
     */
    private StringBuilder mFormatBuilder = new StringBuilder();
    private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    private OnClickListener mCloseListener;
    private OnControllerClickListener mControllerClickListener;
    private VideoFullScreenListener mFullScreenListener;

    /**
     * Posted by show and cancelled by hide or by the next show, so only the latest timeout counts.
     */
    private final Runnable mFadeOut = this::hide;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                // Reposts itself to land on the next whole second of playback: at 12340 ms it
                // waits 1000 - 340 = 660 ms. The loop stops while the thumb is dragged, after the
                // controls hide, or once playback is paused, and show restarts it.
                postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public VideoControllerView(Context context) {
        this(context, true);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the view is inflated from XML, fast forward is always on; only the boolean
        // constructor can turn it off.
        mUseFastForward = true;
    }

    public VideoControllerView(Context context, boolean useFastForward) {
        super(context);
        mUseFastForward = useFastForward;
    }

    public void setControllerViewResId(int resId) {
        mControllerViewResId = resId;
    }

    public void setOnCloseListener(OnClickListener listener) {
        mCloseListener = listener;
        // Also applies the listener to a button that is already built, and layouts built later
        // read the stored listener in initControllerView.
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(listener);
        }
    }

    public void setOnControllerClickListener(OnControllerClickListener listener) {
        mControllerClickListener = listener;
    }

    public void setOnVideoFullScreenListener(VideoFullScreenListener listener) {
        mFullScreenListener = listener;
        updateFullScreen();
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        // Refreshes the play/pause icon at once so it matches the new player.
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * The anchor must be a view group; the controls fill it while shown.
     */
    public void setAnchorView(View view) {
        // Hiding first detaches this view from the old anchor before the new anchor is stored, so
        // the view never stays in a group it no longer tracks.
        hide();
        mAnchor = (ViewGroup) view;
        removeAllViews();
        // With attachToRoot false the root gets layout params from this view but is not added; the
        // addView below adds it.
        mRoot = LayoutInflater.from(getContext()).inflate(mControllerViewResId, this, false);
        initControllerView(mRoot);
        addView(mRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initControllerView(View v) {
        mPauseButton = (ImageView) v.findViewById(R.id.btn_play);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(view -> {
                doPauseResume();
                show(DEFAULT_TIMEOUT);
            });
        }

        mFullScreenButton = v.findViewById(R.id.btn_full_screen);
        if (mFullScreenButton != null) {
            mFullScreenButton.setOnClickListener(view -> {
                doToggleFullscreen();
                show(DEFAULT_TIMEOUT);
            });
        }

        mFfwdButton = v.findViewById(R.id.btn_ffwd);
        if (mFfwdButton != null) {
            // These buttons call seekBy without calling show, because seekBy itself shows the
            // controls again and restarts the timeout.
            mFfwdButton.setOnClickListener(view -> seekBy(FAST_FORWARD_MS));
            mFfwdButton.setVisibility(mUseFastForward ? View.VISIBLE : View.GONE);
        }

        mRewButton = v.findViewById(R.id.btn_rew);
        if (mRewButton != null) {
            mRewButton.setOnClickListener(view -> seekBy(-REWIND_MS));
            mRewButton.setVisibility(mUseFastForward ? View.VISIBLE : View.GONE);
        }

        mCloseButton = v.findViewById(R.id.btn_close);
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(mCloseListener);
        }

        mFavButton = v.findViewById(R.id.btn_fav);
        if (mFavButton != null) {
            mFavButton.setSelected(mIsFaved);
            mFavButton.setOnClickListener(view -> {
                if (mControllerClickListener != null) {
                    mControllerClickListener.onFav();
                }
            });
        }

        mShareButton = v.findViewById(R.id.btn_share);
        if (mShareButton != null) {
            mShareButton.setOnClickListener(view -> {
                if (mControllerClickListener != null) {
                    mControllerClickListener.onShare();
                }
            });
        }

        mCommentButton = v.findViewById(R.id.btn_comment);
        if (mCommentButton != null) {
            mCommentButton.setOnClickListener(view -> {
                if (mControllerClickListener != null) {
                    mControllerClickListener.onComment();
                }
            });
        }

        mProgress = (SeekBar) v.findViewById(R.id.video_seek_bar);
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
            // A fixed 0–1000 scale keeps the bar the same for any video length; setProgress and
            // mSeekListener both convert to and from it.
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) v.findViewById(R.id.time_total);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls for timeout milliseconds; 0 keeps them until hide.
     */
    public void show(int timeout) {
        // Only the first show attaches the view; later calls while it is shown just refresh the
        // icons and reset the timeout.
        if (!mShowing && mAnchor != null) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            // addView throws when the child already has a parent, so the controller is taken out
            // of any other parent first.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            mAnchor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mShowing = true;
        }
        updatePausePlay();
        updateFullScreen();

        // The progress is updated once a second while playing.
        post(mShowProgress);

        // Any pending fade is cancelled before a new one is scheduled, so repeated shows extend
        // the time on screen instead of stacking fades.
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mAnchor == null) {
            return;
        }
        if (mShowing) {
            // Cancelling both runnables keeps the progress loop and a pending fade from running on
            // a detached view.
            removeCallbacks(mShowProgress);
            removeCallbacks(mFadeOut);
            mAnchor.removeView(this);
            mShowing = false;
        }
    }

    /**
     * Shows the favourite button selected or not, also in layouts set later.
     */
    public void toggleFavIcon(boolean faved) {
        mIsFaved = faved;
        if (mFavButton != null) {
            mFavButton.setSelected(faved);
        }
    }

    /**
     * Does what a tap on the full screen button does.
     */
    public void performToggleFullScreen() {
        doToggleFullscreen();
    }

    /**
     * A tap that no button takes hides the controls, so the video can be seen again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The buttons consume their own taps, so any tap that reaches here hides the controls.
        // Returning true claims the whole gesture, so the ACTION_UP arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the playback controls are disabled: close, favourite, share, comment and full
        // screen keep working.
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mFfwdButton != null) {
            mFfwdButton.setEnabled(enabled);
        }
        if (mRewButton != null) {
            mRewButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Returns the position in ms so mShowProgress can align its next tick to the second.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            // When the duration is zero or negative, the thumb is left where it is and the
            // division is skipped.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                // Example: 30000 ms played of 120000 ms gives 250 on the bar.
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // The buffer percentage (0–100) is scaled to the 0–1000 bar, so 45 gives 450.
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }
        return position;
    }

    /**
     * Example: 3725000 ms gives "1:02:05", 65000 ms gives "01:05". Negative times show as 00:00.
     */
    private String stringForTime(int timeMs) {
        // Clamping first shows negative times as 00:00, and the integer division drops the part
        // below a second.
        int totalSeconds = Math.max(0, timeMs) / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so 100 hours shows as 100:mm:ss.
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        // Uses platform icons: the pause icon while playing and the play icon otherwise.
        mPauseButton.setImageResource(mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateFullScreen() {
        if (mFullScreenButton == null || mFullScreenListener == null) {
            return;
        }
        mFullScreenButton.setSelected(mFullScreenListener.isFullScreen());
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        // Reads isPlaying on each tap rather than keeping a flag, so the button stays correct when
        // the state is changed elsewhere.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    private void doToggleFullscreen() {
        if (mFullScreenListener == null) {
            return;
        }
        mFullScreenListener.toggleFullScreen();
        // The button is refreshed from isFullScreen rather than flipped locally, so it follows
        // whatever state the listener ends in.
        updateFullScreen();
    }

    private void seekBy(int deltaMs) {
        if (mPlayer == null) {
            return;
        }
        // Example: at 3000 ms a rewind asks for -2000 and seeks to 0. Forward seeks are not capped
        // at the duration here.
        mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() + deltaMs));
        setProgress();
        show(DEFAULT_TIMEOUT);
    }

    /**
     * While the thumb is dragged the controls stay up and the progress is not refreshed from the
     * player; each move seeks. Example: 1:40 long, thumb at 250 of 1000 seeks to 0:25.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls up for the whole drag, and onStopTrackingTouch
            // sets it back to three seconds.
            show(3600000);
            mDragging = true;
            // Stops the progress loop so it cannot pull the thumb back during the drag.
            removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by setProgress are not from the user and must not seek; otherwise each
            // refresh would seek to where playback already is.
            if (!fromuser || mPlayer == null) {
                return;
            }
            long duration = mPlayer.getDuration();
            // duration is a long so the product cannot overflow an int: a two-hour video is
            // 7200000 ms, and times 1000 that is past the int range.
            long newposition = (duration * progress) / 1000L;
            mPlayer.seekTo((int) newposition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // mDragging must be cleared before setProgress, which returns early while it is set;
            // the progress loop is then posted again because onStartTrackingTouch removed it.
            mDragging = false;
            setProgress();
            updatePausePlay();
            show(DEFAULT_TIMEOUT);
            post(mShowProgress);
        }
    };
}
