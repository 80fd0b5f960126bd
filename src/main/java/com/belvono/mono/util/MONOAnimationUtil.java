/*
 * Plays view animations. One slides a view toward a container's centre while fading it; two others
 * load ring or disc rotations from animation resources and start them after a 200 ms delay. The
 * slide combines a fade with separate x and y translations in an AnimationSet, and each
 * translation uses the nested quarter-circle interpolator.
 */
package com.belvono.mono.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.belvono.mono.R;

public class MONOAnimationUtil {

    /**
     * 把一个控件从原位置以转场动画的形式移动到控件容器中心
     * @param containerView: 容器控件
     * @param animationView: 执行动画的控件
     * @param duration: 动画时间
     * @param animationListener: 动画完成监听器
     */
    public static void playMoveToCenterAnimation(
            View containerView,
            View animationView,
            int duration,
            Animation.AnimationListener animationListener
    ) {
        /**
         * 利用 AnimationSet 保持两个方向的动画一起运行
         * 1. AlphaAnimation():
         *      渐变，淡出转场
         * 2. TranslateAnimation:
         *      x 轴方向的移动、y 轴方向的移动 动画
         */

        // 容器空间的宽和长
        int containerW = containerView.getWidth();
        int containerH = containerView.getHeight();

        // 动画执行控件的位置
        int[] animationRect = new int[2];
        animationView.getLocationOnScreen(animationRect);
        // 动画移动的距离
        int xMove = containerW /2 - animationRect[0] - animationView.getWidth() / 2;
        int yMove = containerH /2 - animationRect[1] - animationView.getHeight() / 2;

        // false keeps each child's own interpolator instead of one interpolator shared by the
        // whole set.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(new AlphaAnimation(1.0f, 0.5f));

        TranslateAnimation yAnim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE,0,
                TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE,yMove);
        yAnim.setInterpolator(new PathInterpolator());  // 加速度
        animationSet.addAnimation(yAnim);

        TranslateAnimation xAnim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE,xMove,
                TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE,0);
        xAnim.setInterpolator(new PathInterpolator());  // 加速度
        animationSet.addAnimation(xAnim);

        // The duration set here applies to every child. Fill-after keeps the view at its moved,
        // half-faded end state once the set finishes.
        animationSet.setDuration(duration);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(animationListener);

        animationView.startAnimation(animationSet);
    }

    /**
     * 播放圆圈点亮的播放按钮
     * @param c: Context
     * @param target: 动画的控件
     */
    public static void playMusicPlayerButtonAnimation(Context c, ImageView target) {
        final Animation circleAnim = AnimationUtils.loadAnimation(c, R.anim.btn_player_circle);
        LinearInterpolator lin = new LinearInterpolator();
        circleAnim.setInterpolator(lin);

        // Handler() binds to the calling thread's Looper, so these methods must run on a thread
        // that has one, such as the main thread.
        Handler h = new Handler();
        h.postDelayed(() -> target.startAnimation(circleAnim),200);
    }

    /**
     * 播放音乐播放界面的转动动画
     * @param c: Context
     * @param target: 动画控件
     */
    public static void playMusicDiscAnimation(Context c, ImageView target) {
        // 播放音乐转盘动画
        final Animation circleAnim = AnimationUtils.loadAnimation(c, R.anim.music_disc_circle);
        circleAnim.setFillAfter(true);
        circleAnim.setInterpolator(new LinearInterpolator());

        Handler h = new Handler();
        h.postDelayed(() -> {
            target.startAnimation(circleAnim);
        },200);
    }

    /**
     * 自定义插值器
     */
    private static class PathInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // sqrt(1 - (t - 1)^2) is a quarter circle that starts fast and eases out: t = 0.5
            // gives about 0.87.
            return (float) Math.pow(1 - Math.pow((input -1), 2), 0.5f);
        }
    }

    /**
     * 自定义插值器 逆向曲线
     */
    private static class ReversePathInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // 1 - sqrt(1 - t^2) is the mirror curve, which starts slow: t = 0.5 gives about 0.13.
            return (float) (1 - Math.pow(1- Math.pow(input, 2), 0.5f));
        }
    }
}
