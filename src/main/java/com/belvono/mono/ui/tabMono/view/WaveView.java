package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filling the view from the bottom, its surface drawn as two sine waves: a paler one behind,
 * a quarter wave length ahead, and a stronger one in front. The properties are ratios of the
 * view's size and are meant to be driven by ObjectAnimator:
 * waterLevelRatio (0 empty, 1 full), amplitudeRatio (wave height over view height) and
 * waveShiftRatio (0 to 1 shifts the waves by one whole wave length, the width of the view).
 * Nothing is drawn until setShowWave(true).
 */
public class WaveView extends View {

    private static final int BEHIND_WAVE_COLOR = 0x28FFFFFF;
    private static final int FRONT_WAVE_COLOR = 0x3CFFFFFF;
    // Pixels between two computed points of the wave line.
    private static final int WAVE_STEP = 4;

    private boolean mShowWave;
    private float mWaterLevelRatio = 0.5f;
    private float mAmplitudeRatio = 0.05f;
    private float mWaveShiftRatio = 0f;

    private final Paint mBehindWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBehindWavePaint.setStyle(Paint.Style.FILL);
        mBehindWavePaint.setColor(BEHIND_WAVE_COLOR);
        mFrontWavePaint.setStyle(Paint.Style.FILL);
        mFrontWavePaint.setColor(FRONT_WAVE_COLOR);
    }

    public void setShowWave(boolean showWave) {
        mShowWave = showWave;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        if (mWaterLevelRatio != waterLevelRatio) {
            mWaterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        if (mAmplitudeRatio != amplitudeRatio) {
            mAmplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        if (mWaveShiftRatio != waveShiftRatio) {
            mWaveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (!mShowWave || width == 0 || height == 0) {
            return;
        }
        // The behind wave runs a quarter wave length ahead of the front one.
        drawWave(canvas, width, height, mWaveShiftRatio + 0.25f, mBehindWavePaint);
        drawWave(canvas, width, height, mWaveShiftRatio, mFrontWavePaint);
    }

    private void drawWave(Canvas canvas, int width, int height, float shiftRatio, Paint paint) {
        float waterLevel = height * (1f - mWaterLevelRatio);
        float amplitude = height * mAmplitudeRatio;
        double angularFrequency = 2f * Math.PI / width;
        double shift = 2f * Math.PI * shiftRatio;

        mWavePath.reset();
        mWavePath.moveTo(0, height);
        for (int x = 0; x <= width + WAVE_STEP; x += WAVE_STEP) {
            float y = (float) (waterLevel + amplitude * Math.sin(angularFrequency * x + shift));
            mWavePath.lineTo(x, y);
        }
        mWavePath.lineTo(width + WAVE_STEP, height);
        mWavePath.close();
        canvas.drawPath(mWavePath, paint);
    }
}
