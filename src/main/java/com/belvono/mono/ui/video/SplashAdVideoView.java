/*
 * A video view whose size comes from setMeasureSize, not from the video or the parent's measure
 * specs. onMeasure ignores the incoming specs and reports the stored width and height.
 */
package com.belvono.mono.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 启动页广告视频
 * 修改自 VideoView，尺寸由 setMeasureSize 指定
 */
public class SplashAdVideoView extends VideoView {

    private int width;
    private int height;

    public SplashAdVideoView(Context context) {
        super(context);
    }

    public SplashAdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashAdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SplashAdVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMeasureSize(int width, int height) {
        this.width = width;
        this.height = height;
        // requestLayout triggers a new measure pass so the new size takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before setMeasureSize is called, both fields are 0, so the view measures as 0 by 0.
        setMeasuredDimension(width, height);
    }
}
