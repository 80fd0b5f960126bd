/*
 * Builds and drives a music control bar for one Meow: a play button, progress bar, time label,
 * title, and a disc layout whose disc and album image spin while music plays. Setup must run in
 * order: inflaterControlView puts the layout into the view, then configureMusicControlView finds
 * the children, builds the animators, fills the labels, registers with the shared
 * MusicControlManager and routes play-button taps to its playBtnClick. The public state methods
 * then switch the icon, disc animation, floating player dot and progress display between playing,
 * paused and reset. Playing also posts a ShowMusicDotEvent on the default EventBus.
 */
package com.belvono.mono.ui.meow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.music.MusicControlManager;
import com.belvono.mono.ui.tabMono.view.CustomMusicDragView;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class MusicControlView extends FrameLayout {

    /**
     * Meow shown by this bar; it is read at tap time and on focus changes, so rebinding a new meow
     * takes effect at once.
     */
    private Meow mMeow;

    private ImageView mMusicPlay;

    private ProgressBar mMusicProgress;

    private TextView mMusicTime;

    private RelativeLayout mMusicDiscLayout;

    private ImageView mMusicDisc;

    private ImageView mMusicImage;

    /**
     * Fades the disc layout in over 400 ms; the two rotation animators start only when this fade
     * ends.
     */
    private ObjectAnimator mMusicLayoutFadeInAnimate;
    ObjectAnimator mMusicDiscAnimate;
    ObjectAnimator mMusicImageAnimate;

    private MusicControlManager mMusicManager;

    private GestureDetector mPlayBtnDetector;

    /**
     * Floating player dot borrowed from the activity's music_dot view; it stays null when that
     * view is absent, and every use checks for null.
     */
    ImageView mMusicPlayerBtn;

    public MusicControlView(Context context) {
        super(context);
    }

    public MusicControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicControlView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * The two calls must stay in this order, because configureMusicControlView finds its child
     * views inside the layout that inflaterControlView adds.
     */
    public static MusicControlView createMusicControlView(Context context, Meow meow){
        MusicControlView musicControlView = new MusicControlView(context);
        musicControlView.inflaterControlView();
        musicControlView.configureMusicControlView(meow);
        return musicControlView;
    }

    public void inflaterControlView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view means the inflated children become reachable through this view's
        // own findViewById.
        inflater.inflate(R.layout.view_item_music_control_bar, this, true);
    }

    public void configureMusicEvent(Context context, final Meow meow) {
        // The context must be an Activity, or this cast throws a ClassCastException.
        CustomMusicDragView activityView = (CustomMusicDragView) ((Activity) context).findViewById(R.id.music_dot);
        if (activityView != null)
            mMusicPlayerBtn = activityView.getPlayerDot();

        // The detector is built once per view and kept across rebinding; its tap handler reads
        // mMeow when the tap happens, not when it was made.
        if (mPlayBtnDetector == null) {
            mPlayBtnDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    // Returning true on down keeps the detector tracking the gesture, which it
                    // needs before it can report onSingleTapUp.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    mMusicManager.playBtnClick(MusicControlView.this, mMeow);
                    return true;
                }
            });
        }

        mMusicPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mPlayBtnDetector.onTouchEvent(motionEvent);
                // Consuming every event leaves the detector as the only handler of the button's
                // touches.
                return true;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            mMusicManager.isPlayingView(mMeow, MusicControlView.this);
        }
    }

    private void dismissMusicDisc() {
        // Listeners are removed before end and cancel so no registered listener reacts to them;
        // the layout is then hidden.
        if (mMusicDiscLayout != null && mMusicDisc != null && mMusicImage != null) {
            if (mMusicDiscAnimate != null) {
                mMusicDiscAnimate.removeAllListeners();
                mMusicDiscAnimate.end();
                mMusicDiscAnimate.cancel();
            }
            if (mMusicImageAnimate != null) {
                mMusicImageAnimate.removeAllListeners();
                mMusicImageAnimate.end();
                mMusicImageAnimate.cancel();
            }

            mMusicDiscLayout.setVisibility(GONE);
        }
    }

    /**
     * Fades the player dot in; when the fade ends, the looping dot animation is posted to this
     * thread's looper instead of being run inside the callback.
     */
    private void showPlayerBtn() {
        if (mMusicPlayerBtn != null) {
            Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in);
            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            MONOAnimationUtil.playMusicPlayerButtonAnimation(getContext(), mMusicPlayerBtn);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mMusicPlayerBtn.setAnimation(animIn);
            animIn.start();
            mMusicPlayerBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Needs configureMusicControlView to have built the animators. Listeners are cleared each call
     * so repeated plays do not stack end listeners.
     */
    private void showMusicDisc() {
        if (mMusicDiscLayout != null) {
            mMusicDiscLayout.setVisibility(VISIBLE);
            mMusicLayoutFadeInAnimate.removeAllListeners();
            mMusicLayoutFadeInAnimate.start();
            mMusicLayoutFadeInAnimate.addListener(new ObjectAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling first makes each rotation restart from 0 degrees instead
                            // of continuing a run in progress.
                            mMusicDiscAnimate.cancel();
                            mMusicImageAnimate.cancel();
                            mMusicDiscAnimate.start();
                            mMusicImageAnimate.start();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Rebinds this bar to a meow and rebuilds all animators. Requires the layout to be inflated
     * already, or the lookups below return null.
     */
    public void configureMusicControlView(Meow meow) {
        mMeow = meow;
        mMusicManager = MusicControlManager.instance();
        mMusicManager.configureMusicControlManager(getContext());

        mMusicPlay = (ImageView) findViewById(R.id.btn_music_play);
        mMusicProgress = (ProgressBar) findViewById(R.id.music_progress);
        mMusicTime = (TextView) findViewById(R.id.tv_music_time);
        TextView musicTitle = (TextView) findViewById(R.id.music_title);

        mMusicDisc = (ImageView) findViewById(R.id.music_disc);
        mMusicImage = (ImageView) findViewById(R.id.music_image);
        // One full 0 to 360 degree turn every 10000 ms at constant speed, repeating without end;
        // the album image below spins with the same timing.
        mMusicDiscAnimate = ObjectAnimator.ofFloat(mMusicDisc, "rotation", 0F, 360F);
        mMusicDiscAnimate.setInterpolator(new LinearInterpolator());
        mMusicDiscAnimate.setDuration(10000L);
        mMusicDiscAnimate.setRepeatCount(ObjectAnimator.INFINITE);
        mMusicDiscAnimate.setRepeatMode(ObjectAnimator.INFINITE);

        mMusicImageAnimate = ObjectAnimator.ofFloat(mMusicImage, "rotation", 0F, 360F);
        mMusicImageAnimate.setInterpolator(new LinearInterpolator());
        mMusicImageAnimate.setDuration(10000L);
        mMusicImageAnimate.setRepeatCount(ObjectAnimator.INFINITE);
        mMusicImageAnimate.setRepeatMode(ObjectAnimator.INFINITE);

        mMusicDiscLayout = (RelativeLayout) findViewById(R.id.music_disc_layout);
        mMusicLayoutFadeInAnimate = ObjectAnimator.ofFloat(mMusicDiscLayout, "alpha", 0f, 1f);
        mMusicLayoutFadeInAnimate.setDuration(400);

        // The duration is multiplied by 1000 before formatting; for example a music_duration of
        // 215 is passed on as 215000.
        String time = DateUtil.getFormatDurationTime(mMeow.music_duration * 1000);
        mMusicTime.setText(time);

        if (meow.album_cover != null && !TextUtils.isEmpty(meow.album_cover.raw)) {
            // The cover is requested at 105 dp square, the size of the spinning image, and a GIF
            // or still URL is chosen by imageURLCroppedByViewSize.
            String thumbnailURL = imageURLCroppedByViewSize(meow.album_cover, ViewUtil.dpToPx(105), ViewUtil.dpToPx(105));
            ImageLoaderHelper.loadAvatarImage(thumbnailURL, mMusicImage);
        }

        musicTitle.setText(meow.song_name + " - " + meow.artist);
        // Runs after the views and animators exist, so whatever the manager does with this view
        // finds them ready.
        mMusicManager.isPlayingView(meow, this);

        // Comes last because it sets the touch listener on mMusicPlay, which is only found above.
        configureMusicEvent(getContext(), meow);
    }

    /**
     * The max must be in the same unit as the values later passed to updateProgressBar.
     */
    public void initProgressDisplay(int max) {
        mMusicProgress.setMax(max);
    }

    /**
     * Both the bar and the label take the raw progress value; unlike the duration, it is not
     * multiplied by 1000 before formatting.
     */
    public void updateProgressBar(int progress) {
        mMusicProgress.setProgress(progress);

        String time = DateUtil.getFormatDurationTime(progress);
        mMusicTime.setText(time);
    }

    private String imageURLCroppedByViewSize(ImageSubject image, int viewWidth, int viewHeight) {
        // ImageUtils.isGif picks the GIF URL builder; every other image gets the still-image URL
        // at the same size.
        if (ImageUtils.isGif(image)) {
            return image.gifURLBySize(viewWidth, viewHeight);
        } else {
            return image.imageURLBySize(viewWidth, viewHeight);
        }
    }

    /**
     * Returns the bar to its idle look: play icon, zero progress, the total duration in the label,
     * and the disc hidden. Unlike onPauseClick, it leaves the player dot as it is.
     */
    public void resetControlView() {
        mMusicPlay.setImageResource(R.drawable.icon_music_play);
        mMusicProgress.setProgress(0);
        String time = DateUtil.getFormatDurationTime(mMeow.music_duration * 1000);
        mMusicTime.setText(time);
        dismissMusicDisc();
    }

    public void onPauseClick() {
        mMusicPlay.setImageResource(R.drawable.icon_music_play);

        if (mMusicPlayerBtn != null) {
            // Clearing the view animation before hiding stops the fade-in set by showPlayerBtn
            // from still applying to the dot.
            mMusicPlayerBtn.setAnimation(null);
            mMusicPlayerBtn.setVisibility(GONE);
        }

        dismissMusicDisc();
    }

    /**
     * Shows the player dot and disc, switches to the pause icon and broadcasts that the music dot
     * should appear.
     */
    public void onPlayClick() {
        showPlayerBtn();
        showMusicDisc();
        mMusicPlay.setImageResource(R.drawable.icon_music_pause);
        EventBus.getDefault().post(new ShowMusicDotEvent());
    }

    /**
     * Empty marker event; as a non-static inner class, each instance holds a reference to the
     * MusicControlView that created it.
     */
    public class ShowMusicDotEvent {}
}
