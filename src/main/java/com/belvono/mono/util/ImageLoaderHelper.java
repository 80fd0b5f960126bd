package com.belvono.mono.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images into views through Universal Image Loader (Glide for loadNormalImageByGlide).
 * ImageLoader must have been initialised with a configuration before the first call.
 *
 * Sizes in the URL helpers of ImageUtils are in pixels: a positive width and height crop a
 * Qiniu-hosted image to that size, 0 only reformats it, and any other URL (file://,
 * drawable://, other hosts) is loaded as given.
 */
public class ImageLoaderHelper {

    /**
     * Corner radius in dp for the rounded-rectangle loaders that take none.
     */
    private static final int DEFAULT_CORNER_RADIUS_DP = 5;

    private static final int FADE_IN_DURATION = 200;

    /**
     * Memory and disk cache, and the EXIF orientation applied.
     */
    private static DisplayImageOptions.Builder baseOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    private static DisplayImageOptions.Builder alphaOptions() {
        return baseOptions().bitmapConfig(Bitmap.Config.ARGB_8888);
    }

    /**
     * The image as is; a reused view is cleared first so the previous image does not linger.
     */
    public static void loadNormalImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView,
                baseOptions().resetViewBeforeLoading(true).build());
    }

    /**
     * The image cropped to width x height pixels on the image server before it is loaded.
     */
    public static void displayCropImageBySize(String url, int width, int height, ImageView imageView) {
        ImageLoader.getInstance().displayImage(ImageUtils.imageURLBySize(url, width, height), imageView,
                baseOptions().resetViewBeforeLoading(true).build());
    }

    /**
     * A round avatar, fading in once loaded.
     */
    public static void loadAvatarImage(String url, ImageView imageView) {
        loadAvatarImage(url, imageView, null);
    }

    /**
     * The listener hears the load's start, failure, completion and cancel.
     */
    public static void loadAvatarImage(String url, ImageView imageView, ImageLoadingListener listener) {
        DisplayImageOptions options = alphaOptions()
                .resetViewBeforeLoading(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options, listener);
    }

    /**
     * Images picked for a meow, usually file:// paths. The view keeps its image until the new one
     * arrives; the listener decides what to show meanwhile.
     */
    public static void loadMeowImage(String url, ImageView imageView, ImageLoadingListener listener) {
        DisplayImageOptions options = baseOptions()
                .cacheOnDisk(false)
                .build();
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options, listener);
    }

    public static void loadFadeInImage(String url, ImageView imageView) {
        DisplayImageOptions options = baseOptions()
                .displayer(new FadeInBitmapDisplayer(FADE_IN_DURATION))
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * The album cover of the player. The current cover stays until the new one fades in, so a
     * track change does not flash an empty square.
     */
    public static void loadPlayerAlbumImage(String url, ImageView imageView) {
        DisplayImageOptions options = baseOptions()
                .displayer(new FadeInBitmapDisplayer(FADE_IN_DURATION))
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Cropped to width x height pixels (0 keeps the image's own size), with corners of the default
     * radius.
     */
    public static void loadRoundRectangleImage(String url, ImageView imageView, int width, int height) {
        loadRoundRectangleImage(url, imageView, width, height, DEFAULT_CORNER_RADIUS_DP);
    }

    /**
     * Cropped to width x height pixels (0 keeps the image's own size), with corners of
     * cornerRadiusDp.
     */
    public static void loadRoundRectangleImage(String url, ImageView imageView, int width, int height,
                                               int cornerRadiusDp) {
        loadRoundRectangleImageWithUrl(ImageUtils.imageURLBySize(url, width, height), imageView,
                ViewUtil.dpToPx(cornerRadiusDp));
    }

    /**
     * Cropped to the view's measured size (uncropped before layout), with corners of the default
     * radius.
     */
    public static void loadCropRoundRectangleImage(String url, ImageView imageView) {
        loadRoundRectangleImageWithUrl(ImageUtils.cropUrlByMeasureSize(imageView, url), imageView,
                ViewUtil.dpToPx(DEFAULT_CORNER_RADIUS_DP));
    }

    /**
     * The URL as given, with corners of roundPixels pixels.
     */
    public static void loadRoundRectangleImageWithUrl(String url, ImageView imageView, int roundPixels) {
        DisplayImageOptions options = alphaOptions()
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(roundPixels))
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void loadNormalImageByGlide(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
