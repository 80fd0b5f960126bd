/*
 * Pager that gives up touch interception when a touch's Y falls in the band of the
 * picture-in-picture video view or the music player view, so those views get the gesture instead
 * of the pager. Each band starts at the window top of the view's parent and spans the view's
 * height; anything else goes to RecyclerViewPager's own interception.
 */
package com.belvono.mono.ui.magazine.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.ui.meow.MusicPlayerView;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.ui.tabMono.view.RecyclerViewPager;

public class NoSlideRecyclerViewPager extends RecyclerViewPager {

    /**
     * Reused buffer for getLocationInWindow, so no array is allocated per touch event.
     */
    private int[] location = new int[2];

    public NoSlideRecyclerViewPager(Context context) {
        super(context);
    }

    public NoSlideRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSlideRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        PIPVideoView pipVideoView = PIPVideoView.getInstance(getContext());
        if (shouldIntercept(pipVideoView, e)) {
           // Returning false here keeps the pager from taking the gesture, leaving it for the
           // overlapping view.
           return false;
        }

        MusicPlayerView musicPlayerView = MusicPlayerView.getInstance();
        if (shouldIntercept(musicPlayerView, e)) {
            return false;
        }

        return super.onInterceptTouchEvent(e);
    }

    /**
     * True means the pager must not intercept. Missing, detached or unmeasured views give false.
     * Example: parent top at 1500 and view height 200 give the inclusive band 1500 to 1700.
     */
    private boolean shouldIntercept(View parentView, MotionEvent e) {
        if (parentView == null || parentView.getParent() == null || parentView.getWidth() <= 0 || parentView.getHeight() <= 0) {
            return false;
        }
        ((ViewGroup) parentView.getParent()).getLocationInWindow(location);
        if (e.getY() >= location[1] && e.getY() <= (location[1] + parentView.getHeight())) {
            return true;
        }
        return false;
    }

}
