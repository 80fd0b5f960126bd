/*
 * Rewrites image URLs into resized or re-encoded variants. It only touches URLs that
 * NetUtil.isQiniuUrlString accepts, by removing any existing query and appending an imageMogr2
 * command that sets size and output format. It also tells GIFs apart by a subject's format field
 * or by URL suffix, crops bitmaps to a centred square and fades image views in.
 */
package com.belvono.mono.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.belvono.mono.model.ImageSubject;

import java.net.URI;
import java.net.URL;
import java.util.Locale;

public class ImageUtils {

    public interface OnGetFormatFromServerCallback {
        public void onGetFormat(boolean isGif);
    }

    /**
     * This is the main entry point. Other URLs pass through untouched. A GIF is always re-encoded
     * as jpg, while any other image is cropped to width x height when both are positive and
     * otherwise only re-encoded.
     */
    public static String imageURLBySize(String urlString, int width, int height) {
        if (NetUtil.isQiniuUrlString(urlString)) {
            // GIF images
            if (isGifByUrl(urlString)) {
                urlString = gifURLFormatJPG(urlString, width, height);
            } else {
                if (width > 0 && height > 0) {
                    urlString = imageURLCroppedByViewSize(urlString, width, height);
                } else {
                    urlString = imageURLFormatJpgOrWebP(urlString);
                }
            }
        }

        return urlString;
    }

    /**
     * Unlike imageURLBySize, this adds no format step and does not check that the sizes are
     * positive.
     */
    public static String gifURLBySize(String urlString, int width, int height) {
        if (NetUtil.isQiniuUrlString(urlString)) {
            urlString = gifURLCroppedByViewSize(urlString, width, height);
        }

        return urlString;
    }

    /**
     * 获取根据 view 大小裁剪并调整格式为 webp or jpeg 的 imageUrl
     */
    public static String imageURLCroppedByViewSize(String urlString, int width, int height) {
        // 裁剪 url 显示不支持
        if (urlString.contains("?vframe/jpg/offset/")) {
            return urlString;
        }

        // Drops the old query first, so any earlier processing command is replaced rather than
        // added on top.
        String currentUrl = getPureImageUrl(urlString);

        String formatString = "format/jpg";
        // Webp is chosen only on JELLY_BEAN or later, and only when the path's extension maps to
        // some MIME type. Otherwise jpg stays.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            String mimeType = getMimeType(currentUrl);
            if (mimeType != null) {
                formatString = "format/webp";
            }
        }

        // For example, a path ending in /a.png with 200 by 100 becomes
        // /a.png?imageMogr2/thumbnail/!200x100r/gravity/center/crop/200x100/format/webp, because
        // png maps to a MIME type.
        return String.format(Locale.CHINA,
                "%s?imageMogr2/thumbnail/!%dx%dr/gravity/center/crop/%dx%d/%s",
                currentUrl,
                width,
                height,
                width,
                height,
                formatString);
    }

    public static String gifURLCroppedByViewSize(String urlString, int width, int height) {
        String currentUrl = getPureImageUrl(urlString);

        return String.format(Locale.CHINA,
                "%s?imageMogr2/thumbnail/!%dx%dr/gravity/center/crop/%dx%d",
                currentUrl,
                width,
                height,
                width,
                height);
    }

    /**
     * 调整七牛图片格式为 webp 或 jpg
     */
    public static String imageURLFormatJpgOrWebP(String urlString) {
        // 裁剪 url 显示不支持
        if (urlString.contains("?vframe/jpg/offset/")) {
            return urlString;
        }

        String currentUrl = getPureImageUrl(urlString);

        String formatString = "format/jpg";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            String mimeType = getMimeType(currentUrl);
            if (mimeType != null) {
                formatString = "format/webp";
            }
        }

        // Same format choice as the cropped variant, but without thumbnail or crop, giving for
        // example /a.png?imageMogr2/format/webp.
        return String.format(Locale.CHINA, "%s?imageMogr2/%s", currentUrl, formatString);
    }

    public static String gifURLFormatJPG(String urlString, int width, int height) {
        // If either size is zero or negative, for example before a view is measured, the URL is
        // only re-encoded to jpg.
        if (width <= 0 || height <= 0) {
            return String.format(Locale.CHINA,
                    "%s?imageMogr2/%s",
                    getPureImageUrl(urlString),
                    "format/jpg");
        }

        return String.format(Locale.CHINA,
                "%s?imageMogr2/thumbnail/!%dx%dr/gravity/center/crop/%dx%d/%s",
                getPureImageUrl(urlString),
                width,
                height,
                width,
                height,
                "format/jpg");
    }

    /**
     * A non-empty format other than "unknown" decides the result on its own, compared without
     * regard to case. So format "png" returns false even when raw ends in .gif. Only a missing or
     * unknown format falls back to the raw URL.
     */
    public static boolean isGif(ImageSubject subject) {
        if (subject == null) {
            return false;
        }

        String formatString = subject.format;
        if (!TextUtils.isEmpty(formatString) && !formatString.equals("unknown")) {
            return formatString.toLowerCase().equals("gif");
        } else if (!TextUtils.isEmpty(subject.raw) && isGifByUrl(subject.raw)) {
            return true;
        }

        return false;
    }

    public static boolean isGifByUrl(String urlString) {
        if (urlString == null) {
            return false;
        }

        Uri uri = Uri.parse(urlString);
        // The path check catches URLs such as /a.gif?x whose query hides the suffix. Both checks
        // are case-sensitive, so .GIF does not match.
        if (urlString.endsWith(".gif")) {
            return true;
        } else if (uri.getPath() != null && uri.getPath().endsWith(".gif")) {
            return true;
        }

        return false;
    }


    /**
     * Returns null when no extension is found or the extension has no known mapping.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Rebuilds the URL from protocol, host and path only when a non-empty query exists. Any parse
     * failure is printed and the input is returned unchanged.
     */
    public static String getPureImageUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            if (!TextUtils.isEmpty(url.getQuery())) {
                URI uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), null);
                return uri.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return urlString;
    }

    /**
     * Any non-empty query counts as processed, and a string that cannot be parsed also yields
     * true.
     */
    public static boolean isCroppedImageUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            return !TextUtils.isEmpty(url.getQuery());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Measured sizes are 0 before layout, so calling this too early takes the format-only path of
     * imageURLBySize.
     */
    public static String cropUrlByMeasureSize(ImageView view, String urlString) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        return imageURLBySize(urlString, width, height);
    }

    /**
     * Cuts a centred square whose side is the shorter dimension. For example, 400 by 300 starts at
     * x = (400 - 300) / 2 = 50, y = 0 and is 300 by 300.
     */
    public static Bitmap cropImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int minValue = width > height ? height : width;

        return Bitmap.createBitmap(bitmap,
                width > height ? (width - height) / 2 : 0,
                width > height ? 0 : (height - width) / 2,
                minValue,
                minValue,
                null,
                true);
    }

    /**
     * Fades from invisible to opaque over 200 ms, starting slowly and speeding up.
     */
    public static void fadeInImageView(ImageView view) {
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        fadeInAnimation.setDuration(200);
        view.startAnimation(fadeInAnimation);
    }
}
