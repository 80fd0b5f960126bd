/*
 * Multiplies each pixel of the input image by a fixed opaque color and fills transparent areas
 * with that color, through a fragment shader passed to the GPUImage two-input filter base class.
 */
package com.belvono.mono.ui.ugc.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class GPUImagePagerOverlayBlendFilter extends GPUImageTwoInputFilter {
    /**
     * Overlay alpha is 1, so the last term is zero and the output alpha is always 1; an opaque
     * white pixel becomes the overlay color, and a transparent pixel (0,0,0,0) becomes it too.
     */
    public static final String OVERLAY_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec4 overlayColor;\n" +
            "     overlayColor.r = 219.0 / 255.0;\n" +
            "     overlayColor.g = 219.0 / 255.0;\n" +
            "     overlayColor.b = 212.0 / 255.0;\n" +
            "     overlayColor.a = 1.0;\n" +
            "     gl_FragColor = overlayColor * textureColor + overlayColor * (1.0 - textureColor.a) + textureColor * (1.0 - overlayColor.a);\n" +
            " }";

    public GPUImagePagerOverlayBlendFilter() {
        super(OVERLAY_BLEND_FRAGMENT_SHADER);
    }

}
