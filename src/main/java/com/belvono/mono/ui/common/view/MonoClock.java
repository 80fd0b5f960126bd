/*
 * Custom view that draws an analog clock face centred in its canvas: a dark centre dot, a white
 * ring of radius 300 px with a translucent halo, twelve tick marks, a green dot and arc, the logo
 * below the centre, and a second hand for the current second. All sizes are fixed pixels, not
 * scaled to the view. onDraw ends by invalidating itself, so the face is redrawn continuously and
 * the hand follows the clock.
 */
package com.belvono.mono.ui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belvono.mono.R;

import java.util.Calendar;
import java.util.Date;

public class MonoClock extends View {

    private Context mContext;
    private Drawable mLogoDrawable;

    public MonoClock(Context context) {
        super(context);

        mContext = context;
        // Both constructors load the logo once; onDraw only sets its bounds and draws it.
        mLogoDrawable = context.getResources().getDrawable(R.drawable.logo_mono);
    }

    public MonoClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mLogoDrawable = context.getResources().getDrawable(R.drawable.logo_mono);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int xCenter = canvas.getWidth()/2;
        int yCenter = canvas.getHeight()/2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff000000);
        RectF rf = new RectF(xCenter-6,yCenter-6,xCenter+6,yCenter+6);
        canvas.drawOval(rf,paint);

        paint.setColor(0xffffffff);

        int left = xCenter-300;
        int top = yCenter-300;
        int right = xCenter+300;
        int bottom = yCenter+300;

        RectF rectOuter = new RectF(left,top,right,bottom);
        // 10 px larger on every side, so the halo ring is centred on radius 310.
        RectF glowRectOuter = new RectF(left-10,top-10,right+10,bottom+10);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(0xf8f0f0ff);
        canvas.drawArc(rectOuter, 0, 360, false, paint);

        paint.setStrokeWidth(35);
        paint.setColor(0x66232424);
        // With a 35 px stroke centred on radius 310, this translucent band spans radius 292.5 to
        // 327.5 and so covers the 295 to 305 band of the white ring drawn before it.
        canvas.drawArc(glowRectOuter, 0, 360, false, paint);

        paint.setColor(0xffffffff);
        paint.setStrokeWidth(3);
        // Twelve 30-degree turns add up to 360, leaving the canvas in its original orientation for
        // what follows; each tick runs from radius 285 to 300.
        for (int i = 0; i < 12; i++) {
            canvas.rotate(30, xCenter, yCenter);
            canvas.drawLine(xCenter + 300 - 15,yCenter,
                    xCenter + 300,yCenter,paint);
        }

        paint.setColor(0xff00ff00);
        paint.setStyle(Paint.Style.FILL);
        // At 120 degrees, measured clockwise from the positive x axis because y grows downward,
        // the dot sits at the centre plus (-125, about 216.5), below and to the left.
        canvas.drawCircle(xCenter+(float)(250*Math.cos(Math.toRadians(120))),yCenter+(float)(250*Math.sin(Math.toRadians(120))),10,paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // The negative sweep draws counter-clockwise from 30 to -60 degrees, a quarter circle on
        // the right at radius 250.
        canvas.drawArc(new RectF(xCenter-250,yCenter-250,xCenter+250,yCenter+250),30,-90,false,paint);

        int deltaX = 120;
        int deltaY = 120;
        // 240 px wide and 100 px tall, with its top edge 120 px below the centre.
        mLogoDrawable.setBounds(xCenter-deltaX,yCenter+deltaY,xCenter+deltaX,yCenter+deltaY + 100);
        mLogoDrawable.draw(canvas);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        // 6 degrees per second. The hand is drawn pointing up, so at 15 s it turns 90 degrees and
        // points right, since canvas angles grow clockwise.
        float fSecond = second * 6;
        paint.setStrokeWidth(20);
        paint.setColor(0xffffffff);

        canvas.rotate(fSecond, xCenter, yCenter);
        canvas.drawLine(xCenter, yCenter, xCenter, yCenter-200, paint);

        // Undoes the hand rotation so the canvas is left unrotated.
        canvas.rotate(-fSecond, xCenter, yCenter);

        this.invalidate();

    }


}
