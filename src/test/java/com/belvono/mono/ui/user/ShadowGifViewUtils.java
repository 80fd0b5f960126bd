package com.belvono.mono.ui.user;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GIF library decodes with a native library that a phone has and the JVM has not. Asked to
 * show a drawable resource, GifImageView first lets the decoder try it as a GIF and falls back to
 * a plain image when the decoder finds none; the app's resources here hold no GIF, so this gives
 * the decoder's answer for them: not a GIF.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
