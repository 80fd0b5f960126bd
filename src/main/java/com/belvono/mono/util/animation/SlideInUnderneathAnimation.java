package com.belvono.mono.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Makes the view visible and slides it into place from under one edge of its own rectangle: with
 * DIRECTION_DOWN it rises from under its bottom edge, with DIRECTION_UP it comes down from under
 * its top edge, and likewise for LEFT and RIGHT. Outside its rectangle nothing of it is drawn
 * meanwhile.
 */
public class SlideInUnderneathAnimation extends Animation {

    private int direction = DIRECTION_LEFT;
    private long duration = DURATION_DEFAULT;
    private AnimationListener listener;

    public SlideInUnderneathAnimation(View view) {
        this.view = view;
    }

    @Override
    public void animate() {
        ObjectAnimator slideAnim;
        switch (direction) {
            case DIRECTION_LEFT:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -view.getWidth(), 0);
                break;
            case DIRECTION_RIGHT:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getWidth(), 0);
                break;
            case DIRECTION_UP:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -view.getHeight(), 0);
                break;
            default:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getHeight(), 0);
                break;
        }
        slideAnim.setDuration(duration);
        slideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnim.addUpdateListener(animation -> clipToOwnBounds(view));
        slideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setClipBounds(null);
                if (listener != null) {
                    listener.onAnimationEnd(SlideInUnderneathAnimation.this);
                }
            }
        });
        view.setVisibility(View.VISIBLE);
        slideAnim.start();
    }

    /**
     * @param direction one of the DIRECTION_ constants of Animation
     */
    public SlideInUnderneathAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public SlideInUnderneathAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SlideInUnderneathAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
