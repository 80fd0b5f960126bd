package com.belvono.mono.model.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span centred on the text line instead of sitting on the baseline. The drawable must
 * have its bounds set.
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * The width is the drawable's. A drawable taller than the text widens the line's metrics
     * evenly above and below, so it is not clipped.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
            int fontHeight = paintMetrics.descent - paintMetrics.ascent;
            int drawableHeight = rect.bottom - rect.top;
            int centerY = paintMetrics.ascent + fontHeight / 2;

            fm.ascent = Math.min(paintMetrics.ascent, centerY - drawableHeight / 2);
            fm.descent = Math.max(paintMetrics.descent, centerY + drawableHeight / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return rect.right;
    }

    /**
     * Draws the drawable with its middle on the middle of the text, e.g. a 12dp icon beside 15sp
     * text sits level with the letters.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int drawableHeight = drawable.getBounds().bottom - drawable.getBounds().top;
        int transY = y + (fm.descent + fm.ascent) / 2 - drawableHeight / 2;

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
