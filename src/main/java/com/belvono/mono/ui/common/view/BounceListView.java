package com.belvono.mono.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that a finger can drag past its top or bottom by up to MAX_OVERSCROLL_DP; the
 * distance shows as a negative (top) or positive (bottom) scroll offset, and the list springs
 * back when released. Flings still stop at the ends, and OVER_SCROLL_NEVER turns the bounce off.
 */
public class BounceListView extends ListView {
    private static final int MAX_OVERSCROLL_DP = 200;

    private int mMaxOverScrollY;

    public BounceListView(Context context) {
        super(context);
        mMaxOverScrollY = maxOverScrollY(context);
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxOverScrollY = maxOverScrollY(context);
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxOverScrollY = maxOverScrollY(context);
    }

    private static int maxOverScrollY(Context context) {
        return (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
            int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, isTouchEvent ? mMaxOverScrollY : maxOverScrollY, isTouchEvent);
    }
}
