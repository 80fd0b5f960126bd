/*
 * A loading animation: a wave rises to a set level while it ripples, then a smoke cover slides up
 * and the view hides itself. startAnimation starts or restarts the wave set and resets the
 * visuals. When the water-level animation ends it sets a flag and posts TeaAnimationEndEvent.
 * startSmoke acts only once that flag is set; it posts TeaSetResponseEvent and leads to a hide one
 * second after the smoke slide. loadingError swaps in the error image, message and reload button,
 * and tapping that button posts TeaReloadingEvent.
 */
package com.belvono.mono.ui.tabMono.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.event.TeaAnimationEndEvent;
import com.belvono.mono.model.event.TeaReloadingEvent;
import com.belvono.mono.model.event.TeaSetResponseEvent;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TeaLoadingView extends FrameLayout {

    WaveView mWave;

    ImageView mSmokeCover;

    ImageView mWater;

    ImageView mError;

    TextView mLoadingText;

    TextView mReloadingBtn;

    private AnimatorSet mAnimatorSet;
    private ObjectAnimator mTranslateAnim;
    /**
     * Set when the water-level animation completes; it gates startSmoke so the smoke step never
     * starts before the fill is done.
     */
    private boolean isWaterLevelAnimationEnd;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Cancelling stops the endlessly repeating wave animators, which would not end on their own,
     * before the view is taken out of the layout.
     */
    private final Runnable mHideRunnable = () -> {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        TeaLoadingView.this.setVisibility(GONE);
    };

    public TeaLoadingView(Context context) {
        this(context, null);
    }

    public TeaLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeaLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_tea_loading, this);
        // Must come before initAnimation, which reads the bound views as animation targets; in the
        // other order those fields would still be null.
        ButterKnife.bind(this);
        initAnimation();
    }

    private void initAnimation() {
        mWave.setShowWave(true);
        List<Animator> animatorList = new ArrayList<>();
        // Moves the wave phase through one full cycle every 1000 ms, repeating forever at constant
        // speed.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(mWave, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waveShiftAnim);

        // Raises the water from empty to 0.8 of the height over 3 s, slowing toward the end. It is
        // the only finite animator in the set, so its end, not the set's, marks the fill as done.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(mWave, "waterLevelRatio", 0f, 0.8f);
        waterLevelAnim.setDuration(3000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animatorList.add(waterLevelAnim);
        waterLevelAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isWaterLevelAnimationEnd = true;
                EventBus.getDefault().post(new TeaAnimationEndEvent());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Swings the wave height between 0.0001 and 0.05 and back, 5 s each way, forever.
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(mWave, "amplitudeRatio", 0.0001f, 0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ObjectAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(amplitudeAnim);

        mAnimatorSet = new AnimatorSet();
        // All three run at once. Because two of them repeat forever, the set never ends by itself
        // and stops only on cancel.
        mAnimatorSet.playTogether(animatorList);

        // Lifts the smoke cover 29 dp in 500 ms; the end value is negative because translationY
        // grows downward.
        mTranslateAnim = ObjectAnimator.ofFloat(mSmokeCover, "translationY", 0, -ViewUtil.dpToPx(29));
        mTranslateAnim.setDuration(500);
        mTranslateAnim.setInterpolator(new LinearInterpolator());
        mTranslateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hides the view one second after the smoke finishes; startAnimation removes this
                // pending call if loading restarts first.
                mHideHandler.postDelayed(mHideRunnable, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mReloadingBtn.setOnClickListener(v -> {
            EventBus.getDefault().post(new TeaReloadingEvent());
        });

        // Passing null still marks the view clickable, so taps land here with no action instead of
        // reaching views underneath.
        this.setOnClickListener(null);
    }

    public void startSmoke() {
        // Before the fill completes this call does nothing, so the smoke cannot start over a
        // rising wave.
        if (isWaterLevelAnimationEnd) {
            mWater.setVisibility(GONE);
            mTranslateAnim.start();
            EventBus.getDefault().post(new TeaSetResponseEvent());
        }
    }

    public void startAnimation() {
        // Drops any pending hide first, so a restart is not hidden a second later by a leftover
        // call.
        mHideHandler.removeCallbacks(mHideRunnable);
        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
        mWater.setVisibility(VISIBLE);
        mError.setVisibility(GONE);
        mLoadingText.setText("正在为您加载...");
        mReloadingBtn.setVisibility(GONE);
        // Cancelling the slide leaves the smoke cover at whatever offset it had reached.
        mTranslateAnim.cancel();
    }

    /**
     * The wave animators keep running; only the images, the message and the reload button change.
     */
    public void loadingError() {
        mWater.setVisibility(GONE);
        mError.setVisibility(VISIBLE);
        mLoadingText.setText("网速不给力啊，努力加载中...");
        mReloadingBtn.setVisibility(VISIBLE);
    }
}
