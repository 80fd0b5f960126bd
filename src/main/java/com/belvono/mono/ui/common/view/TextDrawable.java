/*
 * An oval ShapeDrawable filled with one colour, whose draw adds white text. The size of the text
 * and its position come from the current bounds at each draw, and the builder only wraps the
 * private constructor.
 */
package com.belvono.mono.ui.common.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round drawable in one colour with a short white text centred on it.
 */
public class TextDrawable extends ShapeDrawable {

    private final String mText;
    private final Paint mTextPaint;

    private TextDrawable(String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        mText = text;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // Text size is a third of the shorter side, so 90 px bounds give 30 px text.
        mTextPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 3f);
        // The ascent is negative and the descent positive, so subtracting their mean centres the
        // glyphs vertically instead of the baseline.
        float y = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // The centre alignment set in the constructor makes x the middle of the text.
        canvas.drawText(mText, bounds.exactCenterX(), y, mTextPaint);
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}
