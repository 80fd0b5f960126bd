/*
 * A FrameLayout whose size is tied to the screen rather than to its parent. At construction it
 * reads the display metrics once and fixes a width bound and a minimum height from the smaller
 * screen side. onMeasure then ignores the parent's specs and measures against that bound.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

/**
 *  设定widow view 尺寸
 */
public class WindowViewContainer extends FrameLayout{

    /**
     * Upper bound in pixels for both measured width and measured height, fixed once in the
     * constructor.
     */
    private int mChildWidthSize;

    public WindowViewContainer(Context context) {
        this(context, null);
    }

    public WindowViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        // Using the smaller side keeps the bound the same in both orientations. For example, on a
        // 1080x1920 screen this is 1080, so the width bound is 486 and the minimum height is
        // 486*9/16 = 273.
        int minorSupremum = width < height ? width : height;

        // TODO: 设置固定尺寸并不兼容分屏
        // max view width size
        mChildWidthSize = (int) (minorSupremum * 0.45F);
        // min view height size
        int mChildHeightSize = (int) (mChildWidthSize * 9.0F / 16);
        setMinimumHeight(mChildHeightSize);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSpecTmp = View.MeasureSpec.makeMeasureSpec(mChildWidthSize, View.MeasureSpec.AT_MOST);
        // Height is also bounded by the width value, so the container can be at most square, with
        // the 16:9 minimum height set above as its floor.
        int heightMeasureSpecTmp = View.MeasureSpec.makeMeasureSpec(mChildWidthSize, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpecTmp, heightMeasureSpecTmp);
    }
}
