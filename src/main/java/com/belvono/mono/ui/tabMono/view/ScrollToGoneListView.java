/*
 * Reacts to rows being recycled out of this list. When a video meow row scrolls off and goes to
 * the scrap heap, its video URL is shown in the picture-in-picture window. When an ad video row
 * does the same, its playback is stopped.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvono.mono.ui.meow.RecRichMeow;
import com.belvono.mono.ui.meow.Recommend.AdVideoView;
import com.belvono.mono.ui.meow.VideoMeow;

/**
 * 在回收冒文时，若内含为冒文视频则显示小窗，若为广告视频则停止播放
 */
public class ScrollToGoneListView extends ListView implements AbsListView.RecyclerListener {
    public ScrollToGoneListView(Context context) {
        // This delegates to the two-argument constructor, so the recycler listener is registered
        // in every constructor.
        this(context, null);
    }

    public ScrollToGoneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setRecyclerListener(this);
    }

    public ScrollToGoneListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setRecyclerListener(this);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view != null) {
            // Both meow video types give their URL to the shared picture-in-picture window. Other
            // row types are left untouched.
            if (view instanceof VideoMeow) {
                PIPVideoView.getInstance(getContext()).ShowScrollSmallWindow(((VideoMeow) view).getVideoMeowUrl());
            } else if (view instanceof RecRichMeow) {
                PIPVideoView.getInstance(getContext()).ShowScrollSmallWindow(((RecRichMeow) view).getVideoMeowUrl());
            } else if (view instanceof AdVideoView) {
                ((AdVideoView) view).stopPlayingVideo();
            }
        }
    }

}
