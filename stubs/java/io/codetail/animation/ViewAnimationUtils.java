package io.codetail.animation;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

/**
 * Stand-in for the circular-reveal library's ViewAnimationUtils (the library is not served). The
 * platform's android.view.ViewAnimationUtils does the reveal; before API 21, which has none, the
 * radius runs on a plain ValueAnimator without clipping the view. Only the member the app calls.
 */
public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new SupportAnimator(ValueAnimator.ofFloat(startRadius, endRadius));
        }
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
    }
}
