/*
 * Plays a one-time welcome intro and then leads to FadeTabMonoActivity. onCreate binds the views
 * and builds the text animator without starting it. The first time the window gains focus, three
 * steps are scheduled. The line slides in from the right while fading in. After 400 ms the text
 * block fades in while sliding right. After 800 ms the start text fades in. Tapping the start text
 * opens FadeTabMonoActivity and finishes this screen, so back does not return to it.
 */
package com.belvono.mono.app;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.util.ViewUtil;

public class WelcomeActivity2 extends BaseActivity {

    @BindView(R.id.welcome_line)
    ImageView mWelcomeLine;

    @BindView(R.id.start_text)
    TextView mStartText;

    @BindView(R.id.welcome_text)
    LinearLayout mWelcomeText;

    /**
     * Built in onCreate but only started 400 ms after the first window focus, so its listener
     * always finds the bound views ready.
     */
    private ValueAnimator mTextValueAnimator;

    /**
     * Set on the first focus gain so that later focus gains, such as after a dialog closes, do not
     * replay the intro.
     */
    private boolean mIntroPlayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome2);

        ButterKnife.bind(this);

        initTextValueAnimator();

        mStartText.setOnClickListener(v -> entryMono());
    }

    private void entryMono() {
        Intent intent = new Intent(this, FadeTabMonoActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Moves the line's right margin from rightMargin (negative, off-screen) to 0 and its alpha up
     * to 1 over 600 ms; for a 200 px wide line the margin is -200 at the start and about -100 at
     * value 50.
     */
    private void initLineValueAnimator(final int rightMargin) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                // ofInt(1, 100) divided by 100 gives fractions 0.01 to 1.0, so alpha never starts
                // at exactly 0.
                float fraction = (float)currentValue / 100;
                mWelcomeLine.setAlpha(fraction);

                int newRight = mEvaluator.evaluate(fraction, rightMargin, 0);

                // The cast requires the line's parent to be a RelativeLayout, or every frame
                // throws ClassCastException.
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mWelcomeLine.getLayoutParams();

                params.rightMargin = newRight;
                mWelcomeLine.requestLayout();
            }
        });

        valueAnimator.setDuration(600).start();
    }

    /**
     * Moves the text block's left margin from 0 to 30 dp in pixels while its alpha rises; at value
     * 50 the margin is half of 30 dp.
     */
    private void initTextValueAnimator() {
        final int leftMargin = ViewUtil.dpToPx(30);

        mTextValueAnimator = ValueAnimator.ofInt(1, 100);
        mTextValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                float fraction = (float)currentValue / 100;

                mWelcomeText.setAlpha(fraction);
                int newLeft = mEvaluator.evaluate(fraction, 0, leftMargin);

                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mWelcomeText.getLayoutParams();

                params.leftMargin = newLeft;
                mWelcomeText.requestLayout();
            }
        });
        mTextValueAnimator.setDuration(600);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !mIntroPlayed) {
            mIntroPlayed = true;
            // The measured width is only known after a layout pass, so posting lets the line be
            // placed exactly its own width off to the right before it becomes visible.
            mWelcomeLine.post(() -> {
                int rightMargin = -mWelcomeLine.getMeasuredWidth();

                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mWelcomeLine.getLayoutParams();

                params.rightMargin = rightMargin;
                mWelcomeLine.requestLayout();

                mWelcomeLine.setVisibility(View.VISIBLE);
                initLineValueAnimator(rightMargin);
            });

            new Handler().postDelayed(mTextValueAnimator::start , 400);

            // Sets VISIBLE right after starting the fade so the view draws as it fades in over 500
            // ms.
            new Handler().postDelayed(() -> {
                Animation startAnimation =
                        AnimationUtils.loadAnimation(WelcomeActivity2.this, R.anim.abc_fade_in);

                startAnimation.setDuration(500);
                mStartText.startAnimation(startAnimation);

                mStartText.setVisibility(View.VISIBLE);
            }, 800);
        }
    }

}
