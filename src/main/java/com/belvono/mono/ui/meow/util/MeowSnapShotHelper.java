/*
 * Captures a view's drawing cache as a bitmap and, unless told not to, returns a mutable copy with
 * a small text watermark centered near its bottom.
 */
package com.belvono.mono.ui.meow.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class MeowSnapShotHelper {

    public static Bitmap getSnapShot(View view, boolean withoutWatermark) {
        // Destroying the cache first makes getDrawingCache rebuild it from the view's current
        // content.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            if (withoutWatermark) {
                return bitmap;
            } else {
                try {
                    // If copying for the watermark runs out of memory, the unmarked capture is
                    // returned instead.
                    return drawTextToBitmap(view.getContext(), bitmap, "MONO海报");
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    return bitmap;
                }
            }
        }

        return null;
    }

    public static Bitmap drawTextToBitmap(Context mContext, Bitmap bitmap, String mText) {
        Resources resources = mContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.RGB_565;
        }

        // copy(..., true) gives a mutable bitmap, which Canvas needs, and leaves the captured
        // cache unchanged.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color
        paint.setColor(Color.parseColor("#99ffffff"));
        // text size in pixels
        paint.setTextSize((int) (12 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.GRAY);

        // draw text horizontally centered near the bottom
        Rect bounds = new Rect();
        paint.getTextBounds(mText, 0, mText.length(), bounds);
        float x = (bitmap.getWidth() - bounds.width()) / 2;
        // y is the text baseline, set one text-height above the bottom edge. x centers the text: a
        // 1080px bitmap with 200px-wide text gives 440.
        float y = bitmap.getHeight() - bounds.height();
        canvas.drawText(mText, x, y, paint);

        return bitmap;
    }
}
