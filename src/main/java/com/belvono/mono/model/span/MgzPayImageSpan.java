/*
 * Image span that draws its drawable at the text's x position but at a fixed vertical offset. The
 * drawable comes from a weak-reference cache, so repeated draws reuse it for as long as it is
 * still reachable.
 */
package com.belvono.mono.model.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.belvono.mono.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * Mgz pay Image Span
 */
public class MgzPayImageSpan extends ImageSpan {
    private WeakReference<Drawable> mDrawableRef;

    public MgzPayImageSpan(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        // Saving and restoring the canvas keeps the translation to this one drawable, so later
        // drawing on the same canvas is not shifted.
        canvas.save();

        // The vertical position comes only from ViewUtil.dpToPx(4); top, y and bottom are ignored.
        canvas.translate(x, ViewUtil.dpToPx(4));
        b.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        Drawable d = null;

        if (mDrawableRef != null) {
            d = mDrawableRef.get();
        }

        // If there is no reference yet, or garbage collection has cleared it, getDrawable builds a
        // fresh drawable from the resource id, and that drawable is cached again.
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }

}
