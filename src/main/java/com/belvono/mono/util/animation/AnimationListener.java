/*
 * Callback that receives the finished Animation when an animation ends.
 */
package com.belvono.mono.util.animation;

public interface AnimationListener {
    public void onAnimationEnd(Animation animation);
}
