package com.belvono.mono.ui.ugc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Text written in vertical lines, one character under the other, the first line on the right and
 * the following ones to its left. A line ends at a '\n' or where the next character would pass the
 * bottom of the view. Each line takes lineWidth pixels across, which by default is the text size.
 * <p>
 * setTextSize takes pixels. android:textColor and android:textSize are read from the layout.
 */
public class TextViewVertical extends View {

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = new int[]{android.R.attr.textSize, android.R.attr.textColor};

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private float mLineWidth;

    public TextViewVertical(Context context) {
        this(context, null);
    }

    public TextViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mTextPaint.setTextSize(a.getDimension(0, defaultTextSize));
        mTextPaint.setColor(a.getColor(1, Color.BLACK));
        a.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /**
     * @param size text size in pixels
     */
    public void setTextSize(float size) {
        mTextPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /**
     * @param lineWidth width of one vertical line in pixels
     */
    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        requestLayout();
        invalidate();
    }

    private float getLineWidth() {
        return mLineWidth > 0 ? mLineWidth : mTextPaint.getTextSize();
    }

    private float getCharHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Characters that fit one under the other in the given height, at least one.
     */
    private int getCharsPerLine(int height) {
        int chars = (int) ((height - getPaddingTop() - getPaddingBottom()) / getCharHeight());
        return Math.max(1, chars);
    }

    private int countLines(int charsPerLine) {
        int lines = 1;
        int charsInLine = 0;
        for (int i = 0; i < mText.length(); i++) {
            char c = mText.charAt(i);
            if (c == '\n') {
                lines++;
                charsInLine = 0;
            } else {
                if (charsInLine == charsPerLine) {
                    lines++;
                    charsInLine = 0;
                }
                charsInLine++;
            }
        }
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a height limit, everything up to a '\n' stays in one line.
        int longestLine = 0;
        int charsInLine = 0;
        for (int i = 0; i < mText.length(); i++) {
            if (mText.charAt(i) == '\n') {
                charsInLine = 0;
            } else {
                charsInLine++;
                longestLine = Math.max(longestLine, charsInLine);
            }
        }
        int wantedHeight = (int) Math.ceil(longestLine * getCharHeight())
                + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wantedHeight, heightMeasureSpec);

        int lines = countLines(getCharsPerLine(height));
        int wantedWidth = (int) Math.ceil(lines * getLineWidth())
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText.length() == 0) {
            return;
        }
        float lineWidth = getLineWidth();
        float charHeight = getCharHeight();
        float ascent = -mTextPaint.getFontMetrics().ascent;
        int charsPerLine = getCharsPerLine(getHeight());

        // x is the centre of the current line, y the top of the next character.
        float x = getWidth() - getPaddingRight() - lineWidth / 2;
        float y = getPaddingTop();
        int charsInLine = 0;
        for (int i = 0; i < mText.length(); i++) {
            char c = mText.charAt(i);
            if (c == '\n' || charsInLine == charsPerLine) {
                x -= lineWidth;
                y = getPaddingTop();
                charsInLine = 0;
                if (c == '\n') {
                    continue;
                }
            }
            canvas.drawText(String.valueOf(c), x, y + ascent, mTextPaint);
            y += charHeight;
            charsInLine++;
        }
    }
}
