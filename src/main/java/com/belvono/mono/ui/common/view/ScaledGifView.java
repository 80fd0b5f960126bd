/*
 * View that plays an animated GIF fetched from a URL, drawing each frame scaled from the top-left
 * corner over a solid background. The URL constructor downloads and decodes the image on a
 * background thread, prepares an offscreen bitmap the size of the animation, then requests a
 * redraw on the main thread. onDraw picks the frame from the time since playback started, renders
 * it offscreen, scales it and keeps invalidating while an animation is loaded. Until then, or if
 * loading fails, only the background colour is drawn.
 */
package com.belvono.mono.ui.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ScaledGifView extends View {

    private long mMovieStart;

    /**
     * Volatile and written last by the loading thread, so once onDraw reads it non-null, the
     * bitmap, canvas and start time assigned before it are visible too.
     */
    private volatile Movie mMovie = null;
    private Bitmap mTmpBitmap = null;
    private Canvas mTmpCanvas = null;
    private int mBackgroundColor = 0xff000000;
    /**
     * With the default 1.5, a 100 by 80 animation is drawn 150 by 120.
     */
    private float mScaleFactor = 1.5f;


    public ScaledGifView(Context context) {

        super(context);
    }

    public ScaledGifView(Context context, final String url) {

        super(context);

        Thread t = new Thread(new Runnable(){

            @Override
            public void run() {
                URL aURL = null;
                try {
                    aURL = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                BufferedInputStream is = null;
                if(aURL != null){
                    try {
                        is = new BufferedInputStream(aURL.openStream());
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    Movie movie = Movie.decodeStream(is);
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // An undecodable stream ends loading here, and the view keeps drawing only its
                    // background.
                    if (movie == null) {
                        return;
                    }

                    mTmpBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                    mTmpCanvas = new Canvas(mTmpBitmap);
                    long now = android.os.SystemClock.uptimeMillis();

                    mMovieStart = now;
                    mMovie = movie;

                    // invalidate is posted to the main looper because the view must be invalidated
                    // from the UI thread.
                    android.os.Handler handle = new android.os.Handler(Looper.getMainLooper());
                    handle.post(new Runnable(){

                        @Override
                        public void run() {

                            invalidate();
                        }
                    });
                }
            }});
        t.start();

    }

    /**
     * Reads the stream to its end into a byte array; an IOException stops the read, and the bytes
     * gathered so far are returned.
     */
    private static byte[] streamToBytes(InputStream is) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
            }
        } catch (java.io.IOException e) {
        }
        return os.toByteArray();
    }

    public void setScaleFactor(float factor){
        mScaleFactor = factor;
    }
    public void setCanvasDrawBackground(int backgroundColor){
        mBackgroundColor = backgroundColor;
    }

    protected void onDraw(Canvas canvas){
        canvas.drawColor(mBackgroundColor);
        Paint paint = new Paint(); // only used with canvas.drawBitmap
        paint.setAntiAlias(true);

        long now = android.os.SystemClock.uptimeMillis();

        //      If first draw, begin animation
        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        if(mMovie !=null){


            int dur = mMovie.duration();
            // A zero duration would make the modulo below throw, so 1000 ms is used instead.
            if (dur == 0) {
                dur = 1000;
            }

            // Position within one loop; for example, a duration of 800 ms with 2000 ms elapsed
            // gives frame time 400.
            int relTime = (int)((now - mMovieStart) % dur);
            mMovie.setTime(relTime);   // How long into the animation
            int cw = getWidth();
            int gw = mMovie.width();
            int ch = getHeight();
            int gh = mMovie.height();

            // Clears the offscreen bitmap first, so transparent pixels in a frame do not show the
            // previous frame beneath.
            mTmpCanvas.drawColor(mBackgroundColor);
            mMovie.draw(mTmpCanvas, 0,0);
            int scaleWidth = (int)(mScaleFactor * mMovie.width());// 新的尺寸
            int scaleHeight = (int) (mScaleFactor * mMovie.height());
            canvas.drawBitmap(Bitmap.createScaledBitmap(mTmpBitmap, scaleWidth, scaleHeight, false), 0, 0, paint);

            this.invalidate(); // 不停的重绘

        }




    }
}
