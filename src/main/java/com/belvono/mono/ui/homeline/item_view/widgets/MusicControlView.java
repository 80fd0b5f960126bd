/*
 * Drives an inline play/pause bar for one music item against the application-wide music service.
 * createMusicControlView inflates the bar, then configureMusicManager stores the item, registers a
 * broadcast receiver, looks up the views, syncs the play icon with the service and finally calls
 * configureMusicEvent. That call wires the receiver, noisy-audio, progress-task and service
 * callbacks plus the tap handler. These callbacks mostly funnel into one MusicActionListener,
 * whose handlers swap the icon, show or hide the activity's player button and tell the service to
 * start or pause.
 */
package com.belvono.mono.ui.homeline.item_view.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Item;
import com.belvono.mono.ui.music.MusicReceiver;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.ui.music.NoisyAudioReceiver;
import com.belvono.mono.ui.music.ProgressUpdateAsyncTask;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.ThreadUtils;
import com.belvono.mono.util.ViewUtil;

public class MusicControlView extends FrameLayout {
    private ProgressUpdateAsyncTask progressUpdateAsyncTask;
    private ProgressBar mMusicProgress;
    private TextView mMusicTime;
    private ImageView mMusicPlay;
    private MusicActionListener mListener;
    private GestureDetector mPlayBtnDetector;
    private MusicReceiver musicReceiver;
    private String path;
    private Item mItem;
    /**
     * Read once at construction from the application singleton. Its mMusicService may still be
     * null, which the focus, attach, detach and progress paths check for.
     */
    protected MONOApplication mMyApp = MONOApplication.getInstance();
    private ImageView mMusicPlayerBtn;
    /**
     * One instance per bar, so the same reference that is added to the service is later removed.
     */
    private MusicServiceActionListener mServiceActionListener;

    public MusicControlView(Context context) {
        super(context);
    }

    /**
     * The attribute constructors neither inflate nor configure; only createMusicControlView yields
     * a working bar.
     */
    public MusicControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMusicActionListener(MusicActionListener listener) {
        mListener = listener;
    }

    /**
     * Inflation must come first because configureMusicManager looks up views inside the inflated
     * layout. The item must carry music data, since its URL is read straight away.
     */
    public static MusicControlView createMusicControlView(Context context,Item item) {
        MusicControlView musicControlView = new MusicControlView(context);
        musicControlView.inflaterControlView();
        musicControlView.configureMusicManager(item);
        return musicControlView;
    }

    private void inflaterControlView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_item_music_control_bar,this,true);
    }

    /**
     * Must run after configureMusicManager, which creates the receiver, the progress task and the
     * play view used here. The context must be an Activity because of the cast below. btn_player
     * is searched for in the whole activity window and may be absent, so each use of it
     * null-checks.
     */
    public void configureMusicEvent(Context mContext,final Item item) {
        mMusicPlayerBtn = (ImageView)((Activity) mContext).findViewById(R.id.btn_player);
        musicReceiver.setReceiverActionListener(new MusicReceiverActionListener());
        mMyApp.noisyAudioReceiver.setReceiverActionListener(new NoisyAudioActionListener());
        progressUpdateAsyncTask.setAsyncTaskActionListener(new ProgressUpdateAsyncTaskActionListener());
        // If the service is not set yet, onPrepared and onCompletion never reach this view. The
        // listener is removed while the bar is detached and added again when it is attached.
        mServiceActionListener = new MusicServiceActionListener();
        if (mMyApp.mMusicService != null) {
            mMyApp.mMusicService.addServiceActionListener(mServiceActionListener);
        }
        setMusicActionListener(new MusicActionListener() {
            @Override
            public void onPlayClicked() {
                showPlayerBtn();
                mMusicPlay.setImageResource(R.drawable.item_btn_music_pause);
                mMyApp.mMusicService.startPlayback();
            }

            @Override
            public void onPauseClicked() {
                if (mMusicPlayerBtn != null) {
                    mMusicPlayerBtn.setAnimation(null);
                    mMusicPlayerBtn.setVisibility(View.GONE);
                }
                mMusicPlay.setImageResource(R.drawable.music_play_selector);
                mMyApp.mMusicService.pausePlayback();
            }
        });

        // Built only once per bar, so a later call keeps this detector and the item it captured.
        // onDown returns true so the detector keeps tracking the gesture and onSingleTapUp can
        // fire.
        if(mPlayBtnDetector == null){
            mPlayBtnDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    changeBtnStatus(item);
                    return true;
                }


            });
        }
        // Returning true consumes every touch, so taps reach only the detector.
        mMusicPlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPlayBtnDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * If the service already holds this item, the tap toggles between pause and play; otherwise
     * the item is loaded and started. Called without a null check, so the service must exist.
     */
    private void changeBtnStatus(Item item) {
        if (mMyApp.mMusicService.isPlayingItem(item)) {
            if(mMyApp.mMusicService.isPlaying()) {
                mListener.onPauseClicked();
            } else  {
                mListener.onPlayClicked();
            }

        } else {
            mMyApp.mMusicService.setItem(item);
            playSong();
            showPlayerBtn();
        }
    }

    /**
     * Regaining focus reruns the same icon and progress sync as the initial posted runnable, so
     * the bar matches the service state each time focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && mMyApp.mMusicService != null && mItem != null) {
            if (mMyApp.mMusicService.isPlayingItem(mItem)) {
                initProgressDisplay();
                if (mMyApp.mMusicService.isPlaying()) {
                    mMusicPlay.setImageResource(R.drawable.item_btn_music_pause);
                } else {
                    mMusicPlay.setImageResource(R.drawable.music_play_selector);
                    if (mMusicPlayerBtn != null) {
                        mMusicPlayerBtn.setAnimation(null);
                        mMusicPlayerBtn.setVisibility(View.GONE);
                    }
                }
            } else {
                mMusicPlay.setImageResource(R.drawable.music_play_selector);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The service keeps its listeners in a set, so one added in configureMusicEvent stays once.
        if (mMyApp.mMusicService != null) {
            mMyApp.mMusicService.addServiceActionListener(mServiceActionListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMyApp.mMusicService != null) {
            mMyApp.mMusicService.removeServiceActionListener(mServiceActionListener);
        }
    }

    /**
     * Fades in the activity's player button. When the fade ends, posting defers the follow-up
     * animation until the end callback has returned.
     */
    private void showPlayerBtn() {
        if (mMusicPlayerBtn != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Handler mHandle = new Handler();
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            MONOAnimationUtil.playMusicPlayerButtonAnimation(getContext(),mMusicPlayerBtn);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mMusicPlayerBtn.setAnimation(animation);
            animation.start();
            mMusicPlayerBtn.setVisibility(View.VISIBLE);
        }
    }

    private void configureMusicManager(final Item item) {
        mItem = item;

        path = item.music.music_url;

        progressUpdateAsyncTask = new ProgressUpdateAsyncTask();

        musicReceiver = new MusicReceiver();
        // Broadcasts with this action reach the receiver for as long as it stays registered with
        // the context.
        getContext().registerReceiver(musicReceiver, new IntentFilter("MUSIC_CONTROL_BAR"));

        mMusicPlay = (ImageView)findViewById(R.id.btn_music_play);
        mMusicProgress = (ProgressBar)findViewById(R.id.music_progress);
        mMusicTime = (TextView)findViewById(R.id.tv_music_time);

        // The runnable reads mMusicPlayerBtn, which is assigned only later in configureMusicEvent.
        // Until then, the null check skips hiding it.
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMyApp.mMusicService != null && mMyApp.mMusicService.isPlayingItem(item)) {
                    initProgressDisplay();
                    if (mMyApp.mMusicService.isPlaying()) {
                        mMusicPlay.setImageResource(R.drawable.item_btn_music_pause);
                    } else {
                        mMusicPlay.setImageResource(R.drawable.music_play_selector);
                        if (mMusicPlayerBtn != null) {
                            mMusicPlayerBtn.setAnimation(null);
                            mMusicPlayerBtn.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mMusicPlay.setImageResource(R.drawable.music_play_selector);
                }
            }
        });

        progressUpdateAsyncTask.resume();

        configureMusicEvent(getContext(),item);
    }

    /**
     * Max and progress both come from the service in the same unit, so the fill is position over
     * duration. For example, a max of 200000 with a position of 50000 shows a quarter.
     */
    public void initProgressDisplay() {
        mMusicProgress.setMax(mMyApp.mMusicService.getPlaybackDuration());
    }

    public void updateProgressTextView(){
        String musicTime = ViewUtil.getFormatTime(mMyApp.mMusicService.getCurrentPosition()) + " / " + ViewUtil.getFormatTime(mMyApp.mMusicService.getPlaybackDuration());
        mMusicTime.setText(musicTime);
    }

    public  void updateProgressBar() {
        mMusicProgress.setProgress(mMyApp.mMusicService.getCurrentPosition());
    }

    /**
     * Resets the player and prepares it with this item's URL before starting. It then calls the
     * play handler, which swaps the icon, shows the player button and calls startPlayback again.
     */
    private void playSong(){
        mMyApp.mMusicService.resetPlayer();
        mMyApp.mMusicService.setPlayerDataSourceAndPrepare(path);
        mMyApp.mMusicService.startPlayback();
        initProgressDisplay();
        mListener.onPlayClicked();
    }

    public interface MusicActionListener{
        void onPlayClicked();
        void onPauseClicked();
    }

    /**
     * Broadcast play and pause commands run the same handlers as a tap, so the icon, the player
     * button and the service move together.
     */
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

    private class ProgressUpdateAsyncTaskActionListener implements ProgressUpdateAsyncTask.AsyncTaskActionListener{

        @Override
        public void onPost() {
            // Only the bar whose item the service holds and has prepared is updated, so other bars
            // stay still. Posting to the main looper keeps the view updates on the UI thread
            // whichever thread calls onPost.
            if (mMyApp.mMusicService != null && mMyApp.mMusicService.isPrepared() && mMyApp.mMusicService.isPlayingItem(mItem)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressBar();
                        updateProgressTextView();
                    }
                });
            }
        }
    }

    /**
     * None of these callbacks check mItem. onCompletion goes through the same handler as a play
     * tap.
     */
    private class MusicServiceActionListener implements MusicService.ServiceActionListener {
        @Override
        public void onPrepared() {
            initProgressDisplay();
        }

        @Override
        public void onPlaying() {
            initProgressDisplay();
        }

        @Override
        public void onPaused() {
            mMusicPlay.setImageResource(R.drawable.music_play_selector);
        }

        @Override
        public void onCompletion() {
            mListener.onPlayClicked();
        }
    }

    /**
     * Only the icon is reset here; this listener does not pause the audio itself.
     */
    private class NoisyAudioActionListener implements NoisyAudioReceiver.ReceiverActionListener{
        @Override
        public void onNoisyAudioReceiver() {
            mMusicPlay.setImageResource(R.drawable.music_play_selector);
        }
    }

}
