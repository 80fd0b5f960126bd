package com.belvono.mono.ui.tabMono.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Height animations that open and close a view in place.
 */
public class ViewUtils {

    private static final long ANIMATION_DURATION = 300;

    public interface OnExpandListener {
        /**
         * Called once the view has reached its full height.
         */
        void onEnd();
    }

    public interface OnCollapseListener {
        /**
         * Called as the collapse begins.
         */
        void onStart();

        /**
         * Called once the view is gone.
         */
        void onEnd();
    }

    /**
     * Grows the view from 0 to the height its content wants at its current width, then leaves it
     * at WRAP_CONTENT so later content changes still fit.
     */
    public static void expand(final ViewGroup view, final OnExpandListener listener) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                ((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        view.requestLayout();

        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Shrinks the view from its current height to 0 and then hides it (GONE). Its layout height
     * is put back afterwards, so a later expand or VISIBLE shows it at full size again.
     */
    public static void collapse(final ViewGroup view, final OnCollapseListener listener) {
        final int initialHeight = view.getMeasuredHeight();
        final int originalLayoutHeight = view.getLayoutParams().height;

        ValueAnimator animator = ValueAnimator.ofInt(initialHeight, 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = originalLayoutHeight;
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }
}
