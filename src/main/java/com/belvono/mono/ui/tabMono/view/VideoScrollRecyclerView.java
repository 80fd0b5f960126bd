/*
 * A RecyclerView that reacts to its own items entering and leaving the screen. When a child
 * attaches, any BaseView child refreshes itself through update(). When a child detaches, VideoMeow
 * and RecRichMeow children pass their video URL to the shared PIPVideoView instance so it can show
 * a small window, and AdVideoView children stop playback. Because the view registers itself as its
 * own RecyclerListener, every recycled holder whose item is a BaseMeowView also has
 * cancelRedundantRequest() called on it.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.meow.RecRichMeow;
import com.belvono.mono.ui.meow.Recommend.AdVideoView;
import com.belvono.mono.ui.meow.VideoMeow;

public class VideoScrollRecyclerView extends RecyclerView implements RecyclerView.RecyclerListener{

    public VideoScrollRecyclerView(Context context) {
        this(context, null);
    }

    public VideoScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registering itself is what makes onViewRecycled run; without this line recycled items
        // would never cancel their requests.
        setRecyclerListener(this);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (child != null && child instanceof BaseView) {
            ((BaseView) child).update();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        if (child != null) {
            // The two video item types are checked separately because each exposes
            // getVideoMeowUrl() on its own class, not through a shared type.
            if (child instanceof VideoMeow) {
                PIPVideoView.getInstance(getContext())
                        .ShowScrollSmallWindow(((VideoMeow) child).getVideoMeowUrl());
            } else if (child instanceof RecRichMeow) {
                PIPVideoView.getInstance(getContext())
                        .ShowScrollSmallWindow(((RecRichMeow) child).getVideoMeowUrl());
            } else if (child instanceof AdVideoView) {
                ((AdVideoView) child).stopPlayingVideo();
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder != null && holder.itemView instanceof BaseMeowView) {
            ((BaseMeowView) holder.itemView).cancelRedundantRequest();
        }
    }
}
