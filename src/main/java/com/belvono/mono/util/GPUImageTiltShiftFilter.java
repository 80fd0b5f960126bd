/*
 * Blends a sharp image with a Gaussian-blurred copy according to vertical position. Rows near the
 * focus levels stay sharp, and rows farther out fade to full blur over the fall-off distance. The
 * constructor only stores the three levels. onInit looks up their uniform locations, and
 * onInitialized then uploads the stored values and adds the blur and the two-input blend stages to
 * the group.
 */
package com.belvono.mono.util;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class GPUImageTiltShiftFilter extends GPUImageFilterGroup {


    /**
     * Texture y runs from 0 to 1. With top 0.4, bottom 0.6 and fall-off 0.2, y = 0.1 gives 1 -
     * smoothstep(0.2, 0.4, 0.1) = 1 (fully blurred), y = 0.5 gives 0 (sharp), and y = 0.7 gives
     * smoothstep(0.6, 0.8, 0.7) = 0.5.
     */
    public static final String TILTSHIFT_FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n" +
    " varying highp vec2 textureCoordinate2;\n" +
    " \n" +
    " uniform sampler2D inputImageTexture;\n" +
    " uniform sampler2D inputImageTexture2; \n" +
    " \n" +
    " uniform highp float mTopFocusLevel;\n" +
    " uniform highp float bottomFocusLevel;\n" +
    " uniform highp float focusFallOffRate;\n" +
    " \n" +
    " void main()\n" +
    " {\n" +
    "     lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
    "     lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
    "     \n" +
    "     lowp float blurIntensity = 1.0 - smoothstep(mTopFocusLevel - focusFallOffRate, mTopFocusLevel, textureCoordinate2.y);\n" +
    "     blurIntensity += smoothstep(bottomFocusLevel, bottomFocusLevel + focusFallOffRate, textureCoordinate2.y);\n" +
    "     \n" +
    "     gl_FragColor = mix(sharpImageColor, blurredImageColor, blurIntensity);\n" +
    " }";

    private float blurRadiusInPixels = 7.0f;
    private float mTopFocusLevel = 0.4f;
    private float mBottomFocusLevel = 0.6f;
    private float mFocusFallOffRate = 0.2f;

    private int mTopFocusLevelLocation;
    private int mBottomFocusLevelLocation;
    private int mFocusFallOffRateLocation;

    /**
     * The uniform locations do not exist yet, so the values are only stored here and sent to the
     * GPU in onInitialized.
     */
    public GPUImageTiltShiftFilter(float topFocusLevel, float bottomFocusLevel, float fallOffRate) {
        mTopFocusLevel = topFocusLevel;
        mBottomFocusLevel = bottomFocusLevel;
        mFocusFallOffRate = fallOffRate;
    }

    @Override
    public void onInit() {
        super.onInit();
        // These names must match the shader's uniform declarations exactly, including the
        // m-prefixed name used for the top level.
        mTopFocusLevelLocation = GLES20.glGetUniformLocation(getProgram(), "mTopFocusLevel");
        mBottomFocusLevelLocation = GLES20.glGetUniformLocation(getProgram(), "bottomFocusLevel");
        mFocusFallOffRateLocation = GLES20.glGetUniformLocation(getProgram(), "focusFallOffRate");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Must run after onInit has filled the location fields, because each setter writes to the
        // location it holds.
        setTopFocusLevel(mTopFocusLevel);
        setBottomFocusLevel(mBottomFocusLevel);
        setFocusFallOffRate(mFocusFallOffRate);

        addFilter(new GPUImageGaussianBlurFilter());
        addFilter(new GPUImageTwoInputFilter(TILTSHIFT_FRAGMENT_SHADER));
    }


    /**
     * Updates both the field and the uniform, so onInitialized re-applies the latest value.
     */
    public void setTopFocusLevel(float topFocusLevel) {
        this.mTopFocusLevel = topFocusLevel;
        setFloat(mTopFocusLevelLocation, topFocusLevel);
    }

    public void setBottomFocusLevel(float bottomFocusLevel) {
        this.mBottomFocusLevel = bottomFocusLevel;
        setFloat(mBottomFocusLevelLocation, bottomFocusLevel);
    }

    public void setFocusFallOffRate(float rate) {
        this.mFocusFallOffRate = rate;
        setFloat(mFocusFallOffRateLocation, rate);
    }
}
