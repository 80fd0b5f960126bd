/*
 * Paints nothing itself: each draw sets a shape drawable as background and tints it with the
 * stored color. setBgColor takes a hex string with or without a leading '#' and falls back to the
 * default source-bar color when the string cannot be parsed.
 */
package com.belvono.mono.ui.homeline.item_view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belvono.mono.R;

public class PolygonView extends View {

    private int mBgColor = getResources().getColor(R.color.default_source_bar_bg_color);

    public PolygonView(Context context) {
        super(context);
    }

    public PolygonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            setBackgroundResource(R.drawable.program_bg_shape);
            // mutate() gives this background its own drawable state, so setting the color does not
            // tint other views using the same resource.
            GradientDrawable myGrad = (GradientDrawable) this.getBackground().mutate();
            myGrad.setColor(mBgColor);
        } catch (Exception e) {
            Log.e(PolygonView.class.getName(), e.toString());
        }
    }

    /**
     * The text "ff0000" and "#ff0000" both become "#ff0000". Nothing is invalidated here, so the
     * new color appears on the next draw.
     */
    public void setBgColor(String color) {
        try {
            String goodColor = color.replace("#", "");
            mBgColor = Color.parseColor("#" + goodColor);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mBgColor = getResources().getColor(R.color.default_source_bar_bg_color);
        }
    }

}
