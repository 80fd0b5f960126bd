package com.belvono.mono.ui.music;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view that holds the lyrics of the lyrics player; it tells its ScrollViewListener, if
 * one is set, of every change of its scroll offsets.
 */
public class MusicLyricsScrollView extends ScrollView {

    private ScrollViewListener mScrollViewListener;

    public MusicLyricsScrollView(Context context) {
        super(context);
    }

    public MusicLyricsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicLyricsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setScrollViewListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
