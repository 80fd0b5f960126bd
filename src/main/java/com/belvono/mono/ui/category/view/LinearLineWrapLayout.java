/*
 * onMeasure and onLayout walk the children with the same wrapping rule, so the rows that are
 * measured are the rows that are laid out. GONE children are skipped in both passes and take no
 * spacing. Both passes cast child params to MarginLayoutParams, which the layout-params overrides
 * at the end make sure of. The spacing fields are set only in the constructor.
 */
package com.belvono.mono.ui.category.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in a row, left to right, and starts a new row below whenever the next
 * child would not fit in the width. Rows are as tall as their tallest child. Child margins are
 * kept; android:horizontalSpacing and android:verticalSpacing set the gaps between children and
 * between rows.
 */
public class LinearLineWrapLayout extends ViewGroup {

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = new int[]{android.R.attr.horizontalSpacing,
            android.R.attr.verticalSpacing};

    /**
     * Pixel gaps between neighbouring children in a row and between rows; each is 0 when its
     * attribute is absent.
     */
    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    public LinearLineWrapLayout(Context context) {
        this(context, null);
    }

    public LinearLineWrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLineWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indexes 0 and 1 of the TypedArray follow the order of ATTRS.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mHorizontalSpacing = a.getDimensionPixelSize(0, 0);
        mVerticalSpacing = a.getDimensionPixelSize(1, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every child stays on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        boolean lineEmpty = true;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The used width passed is 0, so a MATCH_PARENT child is measured to the whole inner
            // width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A child that does not fit starts a new row, unless the row is still empty: a child
            // wider than the limit sits alone on its row and overflows. Example: limit 300, row at
            // 200, spacing 10, child 100: 200 + 10 + 100 = 310 > 300, so the row closes.
            if (!lineEmpty && lineWidth + mHorizontalSpacing + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + mVerticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
                lineEmpty = true;
            }
            // Spacing goes only between children, never before the first one in a row.
            lineWidth += (lineEmpty ? 0 : mHorizontalSpacing) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineEmpty = false;
        }
        // Closes the last row, which gets no trailing vertical spacing.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        // resolveSize keeps the content size under an AT_MOST limit and takes the given size when
        // the spec is EXACTLY.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content right edge relative to this view; since x starts at the left padding, the
        // test below compares the row width with the inner width, as onMeasure does.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean lineEmpty = true;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            if (!lineEmpty && x + mHorizontalSpacing + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
                lineEmpty = true;
            }
            if (!lineEmpty) {
                x += mHorizontalSpacing;
            }
            // Margins offset the child inside its slot, and childWidth, which includes them,
            // advances x.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineEmpty = false;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When this returns false, adding a child converts its params through
        // generateLayoutParams, so the casts in both passes hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the layout_margin attributes of the child from XML.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
