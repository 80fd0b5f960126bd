/*
 * Draws a vertical column of 27 index labels, A to Z followed by "#", centred in the view's
 * height. Touching or dragging over it scrolls a `ListView` to the matching section. `setListView`
 * must be called before any touch, because the touch handling uses both the list and its adapter,
 * which must be a `SectionIndexer`. `onMeasure` recomputes the geometry that both `onDraw` and
 * `getSection` rely on.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.belvono.mono.util.ViewUtil;

public class IndexBar extends View {

    private SectionIndexer mAdapter;
    private ListView mListView;
    private String[] mSections = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Sizes are in pixels. `mIndexHeight` is the total height of the label column, and `mIndexTop`
     * is its offset from the view's top.
     */
    private int mTextSize, mSingleTextHeight, mIndexHeight, mIndexBarWidth, mIndexTop;
    private Paint mIndexPaint;
    private int mCurrentPosition;
    /**
     * A value of -1 means no section has been selected yet during the current gesture.
     */
    private int mLastPosition = -1;
    private boolean isIndexing;
    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIndexPaint = new Paint();
    }


    public IndexBar(Context context) {
        this(context, null);
    }


    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setListView(ListView listView) {
        mListView = listView;
        setAdapter(listView.getAdapter());
    }

    private void setAdapter(Adapter adapter) {
        // An adapter that is not a `SectionIndexer` is not stored, so `mAdapter` keeps its
        // previous value.
        if (adapter instanceof SectionIndexer) {
            mAdapter = (SectionIndexer) adapter;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The geometry is recomputed after every measure because `mIndexTop` depends on the
        // measured height.
        initValue();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mIndexPaint.reset();
        mIndexPaint.setColor(Color.parseColor("#585858"));
        mIndexPaint.setAntiAlias(true);
        mIndexPaint.setTextSize(mTextSize);
        float x, y;
        for (int i = 0; i < mSections.length; i++) {
            x = (mIndexBarWidth - mIndexPaint.measureText(mSections[i])) / 2;
            // Text is drawn at its baseline, so label i sits at the bottom of its own slot. Label
            // 0 is drawn at `mIndexTop` plus one slot height.
            y = mIndexTop + mSingleTextHeight * (i + 1);
            canvas.drawText(mSections[i], x, y, mIndexPaint);
        }
    }

    private void initValue() {
        mIndexBarWidth = ViewUtil.dpToPx(30);
        mTextSize = ViewUtil.spToPx(12);
        mSingleTextHeight = ViewUtil.dpToPx(14);
        // 27 labels of 14dp each make the column 378dp tall.
        mIndexHeight = mSingleTextHeight * mSections.length;
        // The column is centred vertically. If the view is shorter than the column, this offset is
        // negative.
        mIndexTop = (getMeasuredHeight() - mIndexHeight) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new down event is consumed only when no gesture is already running. Otherwise
                // it falls through and false is returned.
                if (!isIndexing) {
                    isIndexing = true;
                    mCurrentPosition = getSection(event.getY());
                    mLastPosition = mCurrentPosition;
                    if (mCurrentPosition != -1)
                        mListView.setSelection(mAdapter.getPositionForSection(mSections[
                                mCurrentPosition].charAt(0)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isIndexing) {
                    mCurrentPosition = getSection(event.getY());
                    // The list is moved again only when the finger crosses into another label's
                    // slot, which avoids repeated `setSelection` calls inside one slot.
                    if (mCurrentPosition != mLastPosition) {
                        if (mCurrentPosition != -1)
                            mListView.setSelection(mAdapter.getPositionForSection(mSections[
                                    mCurrentPosition].charAt(0)));
                        mLastPosition = mCurrentPosition;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isIndexing) {
                    isIndexing = false;
                    // Resetting to -1 means the next gesture always scrolls on its first touch.
                    mLastPosition = -1;
                }
        }
        return false;
    }

    /**
     * Maps a y coordinate to a label index, or to -1 above or below the column. For example, with
     * a top of 100px and 42px slots, y = 230 gives (230 - 100) / 42 = 3, which is "D".
     */
    private int getSection(float y) {
        if (y < mIndexTop) {
            return -1;
        }
        if (y >= mIndexTop + mIndexHeight) {
            return -1;
        }
        return (int) ((y - mIndexTop) / mSingleTextHeight);
    }

}
