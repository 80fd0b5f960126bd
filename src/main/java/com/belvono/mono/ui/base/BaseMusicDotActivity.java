/*
 * Adds a draggable music indicator to an activity's root FrameLayout and toggles it with playback.
 * updateDragMusicDot asks the application's music service whether it is playing and calls show or
 * hide, which start or clear the dot's animation. The view must be added first, because both
 * toggles return early while mMusicDragView is null.
 */
package com.belvono.mono.ui.base;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.CustomMusicDragView;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.ViewUtil;

public class BaseMusicDotActivity extends BaseActivity {

    protected CustomMusicDragView mMusicDragView;

    protected void addMusicDotView(int rootViewId) {
        View rootView = this.findViewById(rootViewId);
        // A missing view fails this check too, so both a wrong id and a non-FrameLayout root
        // throw.
        if (rootView == null || !(rootView instanceof FrameLayout)) {
            throw new RuntimeException("RootView is not FrameLayout");
        }

        ViewGroup viewGroup = (ViewGroup) rootView;
        addMusicDotView(viewGroup);
    }

    protected void addMusicDotView(ViewGroup rootView) {
        mMusicDragView = new CustomMusicDragView(this);
        mMusicDragView.setId(R.id.music_dot);
        mMusicDragView.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pins the dot 51dp in from the right edge and 75dp from the top. On a 1080-pixel-wide
        // screen where 51dp is 153px, leftMargin is 927. The dot starts GONE until playback is
        // seen.
        int fitX = displayMetrics.widthPixels - ViewUtil.dpToPx(51);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ViewUtil.dpToPx(75);
        lp.leftMargin = fitX;
        mMusicDragView.setLayoutParams(lp);

        rootView.addView(mMusicDragView);
    }

    public void updateDragMusicDot() {
        if (mMyApp == null) return;

        if (mMyApp.mMusicService != null && mMyApp.mMusicService.isPlaying()) {
            showDragMusicDot();
        } else {
            hideDragMusicDot();
        }
    }

    protected void hideDragMusicDot() {
        if (mMusicDragView == null) return;
        // The visibility checks in hide and show make repeated calls no-ops, so the animation is
        // neither restarted nor cleared twice.
        if (mMusicDragView.getVisibility() == View.GONE) return;

        ImageView playerDot = mMusicDragView.getPlayerDot();
        if (playerDot != null) {
            playerDot.clearAnimation();
        }

        mMusicDragView.setVisibility(View.GONE);
    }

    protected void showDragMusicDot() {
        if (mMusicDragView == null) return;

        if (mMusicDragView.getVisibility() == View.VISIBLE) return;

        mMusicDragView.setVisibility(View.VISIBLE);
        ImageView playerDot = mMusicDragView.getPlayerDot();
        if (playerDot != null) {
            MONOAnimationUtil.playMusicPlayerButtonAnimation(this, playerDot);
        }
    }

}
