/*
 * Holds child views placed over a MonoWebView at an AbsoluteLayout position and tracks whether
 * that spot is on screen as the page scrolls. While attached it receives the web view's vertical
 * scroll and compares each offset with its own top and measured height. When the on-screen state
 * changes, it asks PIPVideoView either to show its content in this container again or to show a
 * small window. It shows itself when a child is added, hides 200 ms after the last child is
 * removed, and consumes touches while it has a child.
 */
package com.belvono.mono.ui.article.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.belvono.mono.ui.tabMono.view.PIPVideoView;

public class WebViewChildContainer extends FrameLayout implements MonoWebView.OnVerticalScrollChangedListener {

    private int mScreenHeight;
    private boolean mIsVisible = true;
    private MonoWebView mWebView;


    public WebViewChildContainer(Context context) {
        super(context);
    }

    public WebViewChildContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewChildContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor sets the web view and the screen height. With the other constructors
     * mWebView stays null, so scroll tracking and visibility switching do nothing.
     */
    public WebViewChildContainer(Context context, MonoWebView webView) {
        super(context);
        mWebView = webView;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setBackgroundColor(Color.BLACK);
        if (mWebView != null) {
            mWebView.setOnVerticalScrollChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWebView != null) {
            mWebView.setOnVerticalScrollChangedListener(null);
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        final Handler handler = new Handler();
        // Hiding waits 200 ms and checks the child count again, so a child added within that time
        // keeps the container visible.
        handler.postDelayed(() -> { if (getChildCount() == 0) setVisibility(View.GONE); }, 200);
    }

    @Override
    public void onChange(int scrollY) {
        if (mWebView != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null && params instanceof AbsoluteLayout.LayoutParams) {
                int topY = ((AbsoluteLayout.LayoutParams) params).y;
                int childHeight = getMeasuredHeight();
                if (childHeight > 0) {
                    // Example: top 1000, height 500 and a screen of 1920 px count as visible while
                    // scrollY lies between -920 and 1500, so scrolling to 1501 reports hidden.
                    boolean isVisible = scrollY <= (topY + childHeight) && ((scrollY + mScreenHeight) >= topY);
                    OnVisibleToUserChanged(isVisible);
                }
            }
        }
    }
    

    /**
     * Acts only when the state changes. mIsVisible starts true, so a first report of visible does
     * nothing, while a first report of hidden asks for the small window.
     */
    public void OnVisibleToUserChanged(boolean isVisible) {
        if (isVisible != mIsVisible) {
            mIsVisible = isVisible;
            if (mWebView != null) {
                String url = mWebView.getVideoMeowUrl();
                if (mIsVisible) {
                    PIPVideoView.getInstance(this.getContext()).updateWindowView(this, url);
                } else {
                    PIPVideoView.getInstance(this.getContext()).showSmallWindow(url);
                }
            }
        }
    }

    public boolean isVideoVisible() {
        return mIsVisible;
    }

    /**
     * While it has a child, the container consumes every touch, so no view beneath it receives
     * one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() > 0) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
