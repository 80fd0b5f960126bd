/*
 * Downloads GIF or still images through a Volley queue and shows them in GifImageView instances,
 * keeping the raw downloaded bytes in a small in-memory LRU cache keyed by URL. A load first
 * checks that cache and decodes on the calling thread. On a miss it cancels an in-flight request
 * for the same view unless the URL matches, then queues a low-priority byte request. On delivery,
 * bytes that start with the GIF signature become a GifDrawable, and other bytes become a
 * downsampled, optionally circle-clipped BitmapDrawable. The view's tag keeps a result out of a
 * view that has since been given another load.
 */
package com.belvono.mono.ui.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.ViewUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifImageViewLoader {
    public static final String TAG = GifImageViewLoader.class.getName();

    /**
     * Lazily created by sharedLoader and shared by every caller in the process.
     */
    private static GifImageViewLoader loaderInstance;

    /**
     * Receives true once the bytes were decoded, even when a changed view tag meant nothing was
     * drawn.
     */
    public interface GifImageLoaderCompleted {
        void loaderCompleted(Boolean isSuccess);
    }

    public interface GifDataLoaderCompleted {
        void loaderCompleted(Boolean isSuccess, byte[] gifData);
    }

    /**
     * Built once in the constructor, and all requests from this loader go into it.
     */
    public RequestQueue mRequestQueue;
    /**
     * No sizeOf override, so each entry counts as 1 and the cache holds up to 20 byte arrays
     * whatever their length.
     */
    private final LruCache<String, byte[]> mMemoryCache = new LruCache<>(20);

    // 限制同一imageview的重复请求
    private final Map<View, WeakReference<GifImageRequest>> mCurrentRequests =
            new WeakHashMap<>();

    /**
     * The unlocked check is the fast path, and the locked re-check stops two threads from both
     * creating an instance. Only the first caller's context is used, and later arguments are
     * ignored.
     */
    public static GifImageViewLoader sharedLoader(Context context) {
        if (loaderInstance != null) {
            return loaderInstance;
        } else {
            synchronized (GifImageViewLoader.class) {
                if (loaderInstance == null) {
                    loaderInstance = new GifImageViewLoader(context);
                }
                return loaderInstance;
            }
        }
    }

    private GifImageViewLoader(Context context) {
        // Uses the application context so the long-lived singleton does not hold an Activity, and
        // the second argument caps the queue's disk cache at 20 * 1024 * 1024 = 20,971,520 bytes.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), 20 * 1024 * 1024);
    }

    /**
     * 假定头像是正方形的，所以用size(减去两侧边框宽度)进行头像的crop
     */
    public void loadAvatarGifImageToView(final GifImageView imageView, String requestTag, String imageUrl, int size, int borderWidth) {
        // Only a positive size is reduced, for example size 100 with borderWidth 4 requests a 92 x
        // 92 image, while 0 or a negative size is passed to the URL helper unchanged.
        if (size > 0) {
            size -= borderWidth * 2;
        }
        // Draws rounded with the default radius, and the fade-in runs whether or not the load
        // succeeded.
        loadGifImageToView(imageView, requestTag, ImageUtils.gifURLBySize(imageUrl, size, size),
                true, isSuccess -> ImageUtils.fadeInImageView(imageView)
        );
    }

    /**
     * Same as the avatar load but with a caller-chosen corner radius and no border adjustment.
     */
    public void loadRoundGifImageToView(final GifImageView imageView, String requestTag, String imageUrl, int size,
                                        final float cornerRadius) {
        loadGifImageToView(imageView, requestTag, ImageUtils.gifURLBySize(imageUrl, size, size),
                true, isSuccess -> ImageUtils.fadeInImageView(imageView), cornerRadius);
    }

    /**
     * Not rounded, with an empty listener so callers need not supply one.
     */
    public void loadGifImageToView(final GifImageView imageView, String requestTag, String imageUrl) {
        loadGifImageToView(imageView, requestTag, imageUrl, false, isSuccess -> {
        });
    }

    public void loadGifCropBySize(final GifImageView imageView, String requestTag, String imageUrl, int width, int height) {
        loadGifImageToView(imageView, requestTag, ImageUtils.gifURLBySize(imageUrl, width, height));
    }

    public void loadGifImageToView(final GifImageView imageView, String requestTag, final String imageUrl,
                                   final boolean isRound, final GifImageLoaderCompleted listener) {
        // Passes 1000f as the corner radius for GIFs, while still images that are rounded go
        // through getCircleBitmap instead.
        loadGifImageToView(imageView, requestTag, imageUrl, isRound, listener, 1000f);
    }

    public void loadGifImageToView(final GifImageView imageView, String requestTag, final String imageUrl,
                                   final boolean isRound, final GifImageLoaderCompleted listener, final float cornerRadius) {
        // The method owns the view's tag only when the view arrived untagged, and a caller-set tag
        // is left alone.
        boolean haslocalTag = false;
        if (imageView.getTag() == null) {
            haslocalTag = true;
        }

        if (haslocalTag) {
            // Marks the view with this load's tag so the draw step can tell whether a newer load
            // has replaced it.
            imageView.setTag(requestTag);
        }

        // 先从memory cache找
        if (mMemoryCache.get(imageUrl) != null) {
            try {
                byte[] mGifData = mMemoryCache.get(imageUrl);
                Drawable drawable;

                // The first three bytes choose the decoder, GIF data goes to GifDrawable and
                // anything else to BitmapFactory.
                if (isGifExif(mGifData)) {
                    GifDrawable gifDrawable = new GifDrawable(mGifData);
                    drawable = gifDrawable;
                    if (isRound) {
                        gifDrawable.setCornerRadius(cornerRadius);
                        gifDrawable.getPaint().setAntiAlias(true);
                    }
                } else {
                    // The first decode only fills in the image's dimensions without allocating
                    // pixels, the helper picks a sample size from them against a 512 x 512 target,
                    // and the second decode allocates the scaled bitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(mGifData, 0, mGifData.length, options);
                    options.inSampleSize = ViewUtil.calculateInSampleSize(options, 512, 512);
                    options.inJustDecodeBounds = false;

                    Bitmap originImage = BitmapFactory.decodeByteArray(mGifData, 0, mGifData.length, options);
                    Bitmap finalImage;
                    if (isRound) {
                        finalImage = getCircleBitmap(originImage);
                    } else {
                        finalImage = originImage;
                    }
                    drawable = new BitmapDrawable(finalImage);
                }

                // When this call set the tag, the drawable is applied only if the tag still equals
                // requestTag, and the tag is then cleared so the next load can claim the view. A
                // caller-set tag means the drawable is applied unconditionally.
                if (haslocalTag) {
                    if (imageView.getTag() != null && imageView.getTag().equals(requestTag)) {
                        imageView.setTag(null);
                        imageView.setImageDrawable(drawable);
                    }
                } else {
                    imageView.setImageDrawable(drawable);
                }
                if (listener != null) {
                    listener.loaderCompleted(true);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.loaderCompleted(false);
                }
            }
        } else {
            // 为相同的 imageView 取消之前的请求
            WeakReference<GifImageRequest> surrogate = mCurrentRequests.get(imageView);
            // A same-URL request still in flight ends the call without invoking the listener,
            // leaving the tag set above in place.
            if (surrogate != null) {
                GifImageRequest request = surrogate.get();
                if (request != null) {
                    // 同样的 url 不取消
                    if (request.getOriginUrl().equals(imageUrl)) {
                        Log.i(TAG, "request is already existed for gif view");
                        return;
                    }
                    // A cancelled Volley request never delivers, so its listener and its finally
                    // block do not run, and the put below overwrites its map entry.
                    request.cancel();
                }
            }

            // 再使用网络请求
            final boolean finalHasLocalTag = haslocalTag;
            // Volley runs both lambdas on the main thread, which is why they can touch the view
            // directly.
            GifImageRequest request = new GifImageRequest(
                    imageUrl,
                    response -> {
                        try {
                            // Null or empty bytes skip drawing and the listener, and the finally
                            // block still clears the map entry.
                            if (response != null && response.length > 0) {
                                Drawable drawable;
                                if (isGifExif(response)) {
                                    GifDrawable gifDrawable = new GifDrawable(response);
                                    drawable = gifDrawable;
                                    if (isRound) {
                                        gifDrawable.setCornerRadius(cornerRadius);
                                        gifDrawable.getPaint().setAntiAlias(true);
                                    }
                                } else {
                                    Bitmap finalImage = null;
                                    try {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeByteArray(response, 0, response.length, options);
                                        options.inSampleSize = ViewUtil.calculateInSampleSize(options, 512, 512);
                                        options.inJustDecodeBounds = false;

                                        Bitmap originImage = BitmapFactory.decodeByteArray(response, 0, response.length, options);
                                        // Undecodable data yields a null bitmap and is reported as
                                        // a failure, and the return still runs the finally block.
                                        if (originImage == null) {
                                            if (listener != null) {
                                                listener.loaderCompleted(false);
                                            }
                                            return;
                                        }
                                        if (isRound) {
                                            finalImage = getCircleBitmap(originImage);
                                        } else {
                                            finalImage = originImage;
                                        }
                                        drawable = new BitmapDrawable(finalImage);
                                    } catch (OutOfMemoryError oom) {
                                        oom.printStackTrace();
                                        // For example, with 15 cached entries on API 17 or later,
                                        // trimToSize(13) evicts the two least recently used. With
                                        // 12 or fewer entries, or on older releases, the whole
                                        // cache is emptied. The listener then gets false and
                                        // nothing is drawn.
                                        int cacheCount = mMemoryCache.size();
                                        // memcache数量超过12时, 则删掉其中两个
                                        if (cacheCount > 12) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                mMemoryCache.trimToSize(cacheCount - 2);
                                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                mMemoryCache.resize(cacheCount - 2);
                                            } else {
                                                mMemoryCache.evictAll();
                                            }
                                        } else {
                                            // 否则清除所有
                                            mMemoryCache.evictAll();
                                        }
                                        if (listener != null) {
                                            listener.loaderCompleted(false);
                                        }
                                        return;
                                    }
                                }
                                // Applies the same tag check as the cache path, using the
                                // ownership decided before the request was queued.
                                if (finalHasLocalTag) {
                                    if (imageView.getTag() != null && imageView.getTag().equals(requestTag)) {
                                        imageView.setTag(null);
                                        imageView.setImageDrawable(drawable);
                                    }
                                } else {
                                    imageView.setImageDrawable(drawable);
                                }
                                // Bytes are cached only after a successful decode, and because raw
                                // bytes rather than drawables are stored, each cache hit decodes
                                // again.
                                mMemoryCache.put(imageUrl, response);
                                if (listener != null) {
                                    listener.loaderCompleted(true);
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            if (listener != null) {
                                listener.loaderCompleted(false);
                            }
                        } finally {
                            // Runs on success, failure and early return alike, so a finished
                            // request no longer blocks a new load for this view.
                            mCurrentRequests.remove(imageView);
                        }
                    },
                    error -> {
                        // Reached on network failure, timeout after all retries, or a parse error
                        // from doParse.
                        mCurrentRequests.remove(imageView);
                        if (listener != null) {
                            listener.loaderCompleted(false);
                        }
                    }
            );
            // Lets cancel(requestTag) drop every request queued under the same tag.
            request.setTag(requestTag);
            request.viewRef = new WeakReference<>(imageView);

            mRequestQueue.add(request);
            // Both the view key and the request value are held weakly, so this map keeps neither
            // alive.
            mCurrentRequests.put(imageView, new WeakReference<>(request));
        }
    }

    /**
     * Unlike loadGifImageToView, this variant never sets or clears the view's tag, drawing only
     * when the caller has already tagged the view with requestTag. It uses a fixed 1000f radius
     * and catches only IOException.
     */
    public void loadGifImageToViewWithOutRepeat(final GifImageView imageView, String requestTag, final String imageUrl,
                                                final boolean isRound, final GifImageLoaderCompleted listener) {
        // 先从memory cache找
        if (mMemoryCache.get(imageUrl) != null) {
            try {
                byte[] mGifData = mMemoryCache.get(imageUrl);
                Drawable drawable;

                if (isGifExif(mGifData)) {
                    GifDrawable gifDrawable = new GifDrawable(mGifData);
                    drawable = gifDrawable;
                    if (isRound) {
                        gifDrawable.setCornerRadius(1000f);
                        gifDrawable.getPaint().setAntiAlias(true);
                    }
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(mGifData, 0, mGifData.length, options);
                    options.inSampleSize = ViewUtil.calculateInSampleSize(options, 512, 512);
                    options.inJustDecodeBounds = false;

                    Bitmap originImage = BitmapFactory.decodeByteArray(mGifData, 0, mGifData.length, options);
                    Bitmap finalImage;
                    if (isRound) {
                        finalImage = getCircleBitmap(originImage);
                    } else {
                        finalImage = originImage;
                    }
                    drawable = new BitmapDrawable(finalImage);
                }

                // The tag is not cleared, so later loads with the same tag keep drawing into this
                // view. A mismatched tag still reports success to the listener.
                if (imageView.getTag() != null && imageView.getTag().equals(requestTag)) {
                    imageView.setImageDrawable(drawable);
                }
                if (listener != null) {
                    listener.loaderCompleted(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.loaderCompleted(false);
                }
            }
        } else {
            // 为相同的 imageView 取消之前的请求
            WeakReference<GifImageRequest> surrogate = mCurrentRequests.get(imageView);
            if (surrogate != null) {
                GifImageRequest request = surrogate.get();
                if (request != null) {
                    // 同样的 url 不取消
                    if (request.getOriginUrl().equals(imageUrl)) {
                        Log.i(TAG, "request is already existed for gif view");
                        return;
                    }
                    request.cancel();
                }
            }

            // 再使用网络请求
            GifImageRequest request = new GifImageRequest(
                    imageUrl,
                    response -> {
                        try {
                            Drawable drawable;
                            // Skips the empty check of the other path, relying on doParse turning
                            // null or empty bodies into errors before delivery.
                            if (isGifExif(response)) {
                                GifDrawable gifDrawable = new GifDrawable(response);
                                drawable = gifDrawable;
                                if (isRound) {
                                    gifDrawable.setCornerRadius(1000f);
                                    gifDrawable.getPaint().setAntiAlias(true);
                                }
                            } else {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(response, 0, response.length, options);
                                options.inSampleSize = ViewUtil.calculateInSampleSize(options, 512, 512);
                                options.inJustDecodeBounds = false;

                                Bitmap originImage = BitmapFactory.decodeByteArray(response, 0, response.length, options);
                                // A null bitmap returns false early, and the finally block still
                                // removes the map entry.
                                if (originImage == null) {
                                    if (listener != null) {
                                        listener.loaderCompleted(false);
                                    }
                                    return;
                                }
                                Bitmap finalImage;
                                if (isRound) {
                                    finalImage = getCircleBitmap(originImage);
                                } else {
                                    finalImage = originImage;
                                }
                                drawable = new BitmapDrawable(finalImage);
                            }
                            // Uses the same caller-owned tag rule as the cache branch.
                            if (imageView.getTag() != null && imageView.getTag().equals(requestTag)) {
                                imageView.setImageDrawable(drawable);
                            }
                            // Cached only after a successful decode, exactly as in the other path.
                            mMemoryCache.put(imageUrl, response);
                            if (listener != null) {
                                listener.loaderCompleted(true);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.loaderCompleted(false);
                            }
                        } finally {
                            // Always releases the per-view slot, whatever the outcome inside the
                            // try.
                            mCurrentRequests.remove(imageView);
                        }
                    },
                    error -> {
                        // Network or parse failure clears the slot and reports false.
                        mCurrentRequests.remove(imageView);
                        if (listener != null) {
                            listener.loaderCompleted(false);
                        }
                    }
            );
            request.setTag(requestTag);
            // Stores a weak reference so the queued request does not keep the view alive.
            request.viewRef = new WeakReference<GifImageView>(imageView);

            mRequestQueue.add(request);
            mCurrentRequests.put(imageView, new WeakReference<>(request));
        }
    }

    /**
     * Returns raw bytes to the caller's listener without caching them or tracking a view, so
     * repeated calls always go to the queue.
     */
    public void loadGifImageData(String requestTag, String imageUrl, Response.Listener listener, Response.ErrorListener errorListener) {
        GifImageRequest request = new GifImageRequest(imageUrl, listener, errorListener);
        request.setTag(requestTag);
        mRequestQueue.add(request);
    }

    /**
     * Cancels every queued or running request whose tag equals the given object, and cancelled
     * requests call neither listener.
     */
    public void cancel(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Reads the first three bytes; an array holding fewer than three is not treated as GIF.
     */
    public boolean isGifExif(byte[] imageData) {
        // The three values are ASCII 'G', 'I', 'F', the start of every GIF header.
        if (imageData.length >= 3 && imageData[0] == 0x47 && imageData[1] == 0x49 && imageData[2] == 0x46)
            return true;
        else
            return false;
    }

    // ----- helper ----

    public Bitmap getCircleBitmap(Bitmap bitmap) {
        // Draws an opaque circle centred on the bitmap with radius width / 2, then copies the
        // source through SRC_IN so pixels survive only inside it. For example, a 200 x 100 input
        // gets a circle centred at (100, 50) with radius 100, which the top and bottom edges cut
        // off, so only square input gives a full circle.
        Bitmap output = bitmap;
        Bitmap _output = Bitmap.createBitmap(output.getWidth(),
                output.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(_output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        paint.setAntiAlias(true);
        // Starts fully transparent so everything outside the circle keeps alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2,
                output.getWidth() / 2, paint);
        // SRC_IN keeps the source bitmap only where the destination, the circle, is already
        // opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, rect, rect, paint);
        return _output;
    }

    // ------ nested class ----
    private static class GifImageRequest extends Request<byte[]> {

        /**
         * With Volley's default retry policy each retry adds timeout × multiplier, so the attempts
         * wait 1000, 3000 and 9000 ms, three attempts in all.
         */
        private static final int IMAGE_TIMEOUT_MS = 1000;
        private static final int IMAGE_MAX_RETRIES = 2;
        private static final float IMAGE_BACKOFF_MULT = 2f;

        /**
         * Set by the loader methods but not consulted during parsing or delivery.
         */
        public WeakReference<GifImageView> viewRef;

        private final Response.Listener<byte[]> mListener;
        /**
         * Static, so at most one response is parsed at a time across all network dispatcher
         * threads.
         */
        private static final Object sDecodeLock = new Object();

        public GifImageRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
            mListener = listener;
        }

        /**
         * Lets requests of higher priority in the same queue be dispatched ahead of image
         * downloads.
         */
        @Override
        public Priority getPriority() {
            return Priority.LOW;
        }

        /**
         * Runs on a worker thread, and an OutOfMemoryError here becomes a ParseError that reaches
         * the error listener instead of crashing.
         */
        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // Serialize all parsing on a global lock.
            synchronized (sDecodeLock) {
                try {
                    return doParse(response);
                } catch (OutOfMemoryError e) {
                    VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                    return Response.error(new ParseError(e));
                }
            }
        }

        /**
         * A null or empty body is an error, while other bodies pass through unchanged, with cache
         * metadata from the HTTP headers so the disk cache follows them.
         */
        private Response<byte[]> doParse(NetworkResponse response) {
            byte[] imageData = response.data;
            if (imageData == null || imageData.length < 1) {
                return Response.error(new ParseError(response));
            } else {
                return Response.success(imageData, HttpHeaderParser.parseCacheHeaders(response));
            }

        }

        @Override
        protected void deliverResponse(byte[] response) {
            // Called by Volley on the delivery thread, the main thread for a queue from
            // Volley.newRequestQueue, and skipped when the request was cancelled.
            mListener.onResponse(response);
        }
    }
    /* end GifImageRequest */

}
