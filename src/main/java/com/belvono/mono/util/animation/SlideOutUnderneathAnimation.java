package com.belvono.mono.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Slides the view out of its own rectangle under one of its edges, the reverse of
 * SlideInUnderneathAnimation with the same direction: with DIRECTION_DOWN it sinks under its
 * bottom edge, with DIRECTION_UP it goes up under its top edge, and likewise for LEFT and RIGHT.
 * Outside its rectangle nothing of it is drawn meanwhile. At the end the view is invisible and
 * back in place.
 */
public class SlideOutUnderneathAnimation extends Animation {

    private int direction = DIRECTION_LEFT;
    private long duration = DURATION_DEFAULT;
    private AnimationListener listener;

    public SlideOutUnderneathAnimation(View view) {
        this.view = view;
    }

    @Override
    public void animate() {
        ObjectAnimator slideAnim;
        switch (direction) {
            case DIRECTION_LEFT:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, -view.getWidth());
                break;
            case DIRECTION_RIGHT:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, view.getWidth());
                break;
            case DIRECTION_UP:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -view.getHeight());
                break;
            default:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, view.getHeight());
                break;
        }
        slideAnim.setDuration(duration);
        slideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnim.addUpdateListener(animation -> clipToOwnBounds(view));
        slideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setClipBounds(null);
                if (listener != null) {
                    listener.onAnimationEnd(SlideOutUnderneathAnimation.this);
                }
            }
        });
        slideAnim.start();
    }

    /**
     * @param direction one of the DIRECTION_ constants of Animation
     */
    public SlideOutUnderneathAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public SlideOutUnderneathAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SlideOutUnderneathAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
