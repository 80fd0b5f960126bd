/*
 * Keeps one process-wide store of advertisement data. It fetches the latest ad lists from the
 * server, saves the response as JSON in a file cache, and downloads the images and videos it
 * references into that same cache, each keyed by the upper-case MD5 of its URL.
 * Foreground/background changes and network-change events trigger a sync, and syncs are throttled
 * to one per thirty minutes. Images download on any connection, videos only on Wi-Fi, and video
 * calls are cancelled when Wi-Fi is lost. Callers set up the instance with
 * createSharedInstanceAndInit before using get, then ask for a splash ad whose file is already
 * cached and load it through a callback.
 */
package com.belvono.mono.ui.spalsh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.Foreground;
import com.belvono.mono.app.NetworkChangeReceiver;
import com.belvono.mono.model.AdVideo;
import com.belvono.mono.model.AdvertisementDataModel;
import com.belvono.mono.model.AdvertisementsResponseModel;
import com.belvono.mono.model.Entity;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifDrawable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Shared state is changed from the main thread (the sync result, delayed retries) and from
 * download results on io threads. The three ready flags let a download pass skip a category once
 * every one of its URLs has a cache file.
 */
public class AdvertisementManager {
    /**
     * Stays null until createSharedInstanceAndInit runs, so get and getTeaBannerAdModel return
     * null before then.
     */
    private static AdvertisementManager instance = null;

    private final String TAG = AdvertisementManager.class.getName();

    /**
     * Stops overlapping sync requests. It is set before the request and cleared in the success and
     * error handlers.
     */
    private boolean mRequesting = false;
    /**
     * Each ready flag is set only when a download pass finds a cache file for every URL in its
     * category. All three are reset when a new response differs from the stored JSON.
     */
    private boolean mAdImageResourceReady = false;
    private boolean mAdVideoResourceReady = false;
    private boolean mSplashAdVideoResourceReady = false;

    private Context mContext = null;
    /**
     * Last time each ad was shown, keyed by its integer id. It is held only in memory, so after a
     * restart or re-init every ad counts as never shown.
     */
    private SparseArray<Date> mAdvertisementShownDate;

    /**
     * Parsed and raw forms of the last accepted response. The raw string is what new responses are
     * compared against.
     */
    private AdvertisementsResponseModel mLatestAdvertisementResponseModel;
    private String mLatestAdvertisementJSON;

    /**
     * Holds both the response JSON and the downloaded resource files.
     */
    private ACache mFileCache;

    /**
     * Its dispatcher is scanned for calls tagged "video" when they must be cancelled.
     */
    private OkHttpClient mDownloadClient;

    /**
     * Counts failed sync attempts. A failure retries immediately while the count is below 3; the
     * failure after that resets it to 0 without retrying.
     */
    private int mRetryCount;

    /**
     * Set only after a successful sync. While it is null the throttle always lets a sync through.
     */
    private Date mLastSyncDate;

    /**
     * Entity of the first qualifying kind-2 banner ad. Responses with no qualifying ad leave it
     * unchanged.
     */
    private Entity mTeaAdEntity;

    /**
     * Keeps failed image downloads from scheduling more than one delayed retry pass at a time.
     */
    private boolean mResourceDownloadRetryFlag = false;

    /**
     * Private, so instances only come from createSharedInstanceAndInit.
     */
    private AdvertisementManager(Context context) {
        mContext = context;
    }

    /**
     * The first call creates the instance and keeps its context. Every call runs initDefault
     * again, which adds another Foreground listener and replaces the cache, client and shown-date
     * map. Init failures are reported, not thrown, so a partly set-up instance is still returned.
     */
    public static AdvertisementManager createSharedInstanceAndInit(Context ctx) {
        if (instance == null) {
            instance = new AdvertisementManager(ctx);
        }
        try {
            instance.initDefault();
        } catch (Throwable e) {
            EventLogging.reportError(ctx, e);
        }

        return instance;
    }

    public static AdvertisementManager get() {
        return instance;
    }

    /**
     * Both foreground and background transitions request a sync, and the thirty-minute throttle
     * decides whether it actually runs.
     */
    private void initDefault() {

        Foreground.get().addListener(new Foreground.Listener() {

            @Override
            public void onBecameForeground() {
                updateAdvertisementsFromServerIfNeeded();
            }

            @Override
            public void onBecameBackground() {
                updateAdvertisementsFromServerIfNeeded();
            }
        });

        mAdvertisementShownDate = new SparseArray<>();
        mFileCache = ACache.get(mContext, "advertisement");

        mDownloadClient = new OkHttpClient.Builder().build();

        // Checked first so a repeated init does not register the same object on the bus again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Restores the last stored response so splash ads can be served before any network sync.
        // If nothing was read, the model stays null.
        mLatestAdvertisementJSON = readAdvertisementsJSON();
        if (mLatestAdvertisementJSON != null) {
            Gson gson = new Gson();
            mLatestAdvertisementResponseModel = gson.fromJson(mLatestAdvertisementJSON, AdvertisementsResponseModel.class);
        }
    }

    /**
     * Runs on every connectivity change. When connected it starts a throttled sync and queues
     * missing resources from the current model. When not on Wi-Fi, which includes being
     * disconnected, it cancels video downloads.
     */
    @Subscribe
    public void onEvent(NetworkChangeReceiver.NetworkChangeMessageEvent event) {
        int state = NetworkChangeReceiver.networkState();
        if (state != NetworkChangeReceiver.NOT_CONNECTED) {
            try {
                updateAdvertisementsFromServerIfNeeded();
                // This pass uses the model already in memory because the sync above finishes
                // asynchronously. The sync's success handler runs another pass with the new data.
                downloadAdvertisementResourcesIfNeeded();
            } catch (Throwable e) {
                EventLogging.reportError(mContext, e);
            }

        }

        // 取消当前在下载的视频
        if (state != NetworkChangeReceiver.CONNECTED_WIFI) {
            // Both the queued and the running lists are searched, because a video call may not
            // have started yet.
            for (Call call : mDownloadClient.dispatcher().queuedCalls()) {
                if (call.request().tag().equals("video")) {
                    call.cancel();
                }
            }
            for (Call call : mDownloadClient.dispatcher().runningCalls()) {
                if (call.request().tag().equals("video")) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Asks for ads sized to the screen's pixel width and height. The request runs on an io thread
     * and the result is handled on the main thread, where the stored state is updated.
     */
    private void updateAdvertisementsFromServer() {
        try {
            if (mRequesting) {
                return;
            }
            mRequesting = true;

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            ApiClient.init().monoRecentAds(dm.widthPixels, dm.heightPixels)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AdvertisementsResponseModel>() {
                @Override
                public void call(AdvertisementsResponseModel advertisementsResponseModel) {
                    // The response is turned back into JSON with Gson, both to compare it with the
                    // stored string and to save it. A response that serialises identically counts
                    // as unchanged, so flags and cached files are left as they are.
                    String jsonData = new Gson().toJson(advertisementsResponseModel);
                    LogUtil.d(TAG, jsonData);

                    // 更新茶馆广告
                    List<AdvertisementDataModel> adList = advertisementsResponseModel.banner_ad;
                    if (adList != null && adList.size() > 0) {
                        addTeaAd(adList);
                    }

                    if (mLatestAdvertisementJSON == null ||
                            !mLatestAdvertisementJSON.equals(jsonData)) {
                        mLatestAdvertisementJSON = jsonData;
                        // The previous model is kept so cleanUnusedAdvertisementResources can
                        // delete files that only the old ads referenced.
                        AdvertisementsResponseModel lastResponseModel =
                                mLatestAdvertisementResponseModel;
                        mLatestAdvertisementResponseModel = advertisementsResponseModel;

                        // Clearing the flags makes the download pass below rescan every category
                        // for the new URLs.
                        mAdImageResourceReady = false;
                        mAdVideoResourceReady = false;
                        mSplashAdVideoResourceReady = false;

                        storeAdvertisementsJSON(jsonData);
                        cleanUnusedAdvertisementResources(lastResponseModel, advertisementsResponseModel);
                    }

                    // Runs even when nothing changed, to restart downloads that failed or were
                    // cancelled earlier.
                    downloadAdvertisementResourcesIfNeeded();

                    // Recorded only on success, so a failed sync does not delay the next attempt
                    // by thirty minutes.
                    mLastSyncDate = new Date();

                    mRequesting = false;
                }
            }, new ErrorHandlerProxy(new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // Cleared before retrying, otherwise the recursive call would return at the
                    // mRequesting check. Trace: with counts 0, 1 and 2 each failure retries, and
                    // the next failure resets the count to 0 and stops.
                    mRequesting = false;

                    if (mRetryCount < 3) {
                        mRetryCount++;
                        updateAdvertisementsFromServer();
                    } else {
                        mRetryCount = 0;
                    }
                }
            }));
        } catch (Throwable e) {
            // Failures while building or subscribing to the request are reported here instead of
            // being thrown.
            EventLogging.reportError(mContext, e);
        }
    }

    /**
     * Stops at the first non-null ad with kind 2 that passes isTeaAdValid, so later matches in the
     * list are ignored.
     */
    private void addTeaAd(List<AdvertisementDataModel> adList) {
        Iterator<AdvertisementDataModel> iter = adList.iterator();
        while (iter.hasNext()) {
            AdvertisementDataModel model = iter.next();
            if (model != null && model.kind == 2 && model.isTeaAdValid()) {
                mTeaAdEntity = model.entity;
                return;
            }
        }
    }

    /**
     * Image ads are tried before video ads. Only the first in-window, valid ad of each list is
     * checked, and it is returned only if its file is cached. If that file is missing, the method
     * does not look further down the same list. Any exception gives null.
     */
    public AdvertisementDataModel availableSplashAdvertisement() {

        try {
            if (mLatestAdvertisementResponseModel != null) {
                if (mLatestAdvertisementResponseModel.splash_image_ad != null
                        && !mLatestAdvertisementResponseModel.splash_image_ad.isEmpty()) {
                    AdvertisementDataModel adDataModel =
                            getAvailableAdData(mLatestAdvertisementResponseModel.splash_image_ad);
                    if (adDataModel != null && isAdResExists(adDataModel.image_url)) {
                        return adDataModel;
                    }
                }

                if (mLatestAdvertisementResponseModel.splash_video_ad != null
                        && !mLatestAdvertisementResponseModel.splash_video_ad.isEmpty()) {
                    AdvertisementDataModel adDataModel =
                            getAvailableAdData(mLatestAdvertisementResponseModel.splash_video_ad);
                    if (adDataModel != null && isAdResExists(adDataModel.video_url)) {
                        return adDataModel;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            EventLogging.reportError(mContext, e);
        }
        return null;

    }

    /**
     * Empty or null URLs count as absent. Otherwise the cache looks up the MD5 key and the file
     * must exist on disk.
     */
    private boolean isAdResExists(String url) {
        if (!TextUtils.isEmpty(url)) {
            File file = mFileCache.file(StringUtils.md5UpperCase(url));
            return file != null && file.exists();
        }
        return false;
    }

    /**
     * Compares start and end in seconds, with both ends inclusive, and returns the first match in
     * list order. Example: with now = 150, an ad with start 100 and end 150 matches, but one with
     * end 149 does not.
     */
    private AdvertisementDataModel getAvailableAdData(List<AdvertisementDataModel> adDataModels) {
        Long currentDate = System.currentTimeMillis() / 1000;
        for (AdvertisementDataModel model : adDataModels) {
            if (model.start <= currentDate &&
                    model.end >= currentDate &&
                    model.isValid()) {
                return model;
            }
        }

        return null;
    }

    /**
     * Adds a frequency cap to availableSplashAdvertisement. Example: display_interval 2 allows
     * 2*60*60*1000 = 7,200,000 ms, so an ad shown 7,000,000 ms ago gives null. An ad with no
     * recorded show date is returned.
     */
    public AdvertisementDataModel availableSplashAdvertisementWhenBackToForeground() {
        Long currentDate = System.currentTimeMillis();
        AdvertisementDataModel model = availableSplashAdvertisement();
        if (model != null) {
            Date date = mAdvertisementShownDate.get(model.id);
            if (date == null ||
                    (currentDate - date.getTime()) > model.display_interval * 60 * 60 * 1000) {
                return model;
            }
        }

        return null;
    }

    /**
     * Callers record a show here so the cap in availableSplashAdvertisementWhenBackToForeground
     * takes effect. Showing the same id again overwrites the earlier date.
     */
    public void updateAdvertisementLastShownDateForAdvertisementID(Integer id) {
        mAdvertisementShownDate.put(id, new Date());
    }

    /**
     * Calls the callback synchronously on the caller's thread. A non-empty image_url takes
     * precedence: the video branch is skipped even if that image is not cached. A null model, a
     * missing file or an exception ends in onPending.
     */
    public void loadImageDataForAdvertisement(
            AdvertisementDataModel model, onAdReadyCallback callback) {
        try {

            if (model != null) {
                if (!TextUtils.isEmpty(model.image_url)) {
                    String k = StringUtils.md5UpperCase(model.image_url);
                    File f = mFileCache.file(k);
                    if (f != null && f.exists()) {

                        Drawable drawable;
                        // URLs ending in ".gif" are decoded from raw bytes into an animated
                        // GifDrawable; other images go through the cache's drawable decoding.
                        if (model.image_url.endsWith(".gif")) {
                            byte[] data = mFileCache.getAsBinary(k);
                            drawable = new GifDrawable(data);
                        } else {
                            drawable = mFileCache.getAsDrawable(k);
                        }

                        if (callback != null) {
                            callback.onImageReady(drawable);
                        }

                        // Returning here keeps onPending from following a ready callback that
                        // completes normally.
                        return;
                    }
                } else if (!TextUtils.isEmpty(model.video_url)) {
                    String k = StringUtils.md5UpperCase(model.video_url);
                    File f = mFileCache.file(k);
                    if (f != null && f.exists()) {
                        if (callback != null) {
                            callback.onVideoReady(f.getAbsolutePath());
                        }

                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            EventLogging.reportError(mContext, e);
        }

        if (callback != null) {
            callback.onPending();
        }
    }

    /**
     * A sync runs only if there has never been one or the last was more than 60*30*1000 =
     * 1,800,000 ms (thirty minutes) ago.
     */
    private void updateAdvertisementsFromServerIfNeeded() {
        if (mLastSyncDate == null || mLastSyncDate.getTime() < new Date().getTime() - 60 * 30 * 1000)
            updateAdvertisementsFromServer();
    }

    /**
     * Order matters. Images are queued on any connection, then the Wi-Fi check gates both video
     * categories. Nothing happens without a model or without a connection.
     */
    private void downloadAdvertisementResourcesIfNeeded() {
        try {
            if (mLatestAdvertisementResponseModel == null) {
                return;
            }

            if (NetworkChangeReceiver.networkState() == NetworkChangeReceiver.NOT_CONNECTED) {
                return;
            }

            if (!mAdImageResourceReady && mLatestAdvertisementResponseModel.splash_image_ad != null) {
                boolean needMoreDownload = false;
                for (AdvertisementDataModel model : mLatestAdvertisementResponseModel.splash_image_ad) {
                    String k = StringUtils.md5UpperCase(model.image_url);
                    File f = mFileCache.file(k);
                    // Only a null lookup result queues a download. Queued downloads finish
                    // asynchronously, so the flag stays false until a later pass finds every file.
                    if (f == null) {
                        addDownloadImageTask(model.image_url);
                        needMoreDownload = true;
                    }
                }

                if (!needMoreDownload) {
                    mAdImageResourceReady = true;
                }
            }

            // Video downloads need an active, available, connected network that is also Wi-Fi.
            // Returning here leaves both video flags false, so a later pass rescans them.
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null ||
                    connectivityManager.getActiveNetworkInfo() == null ||
                    !connectivityManager.getActiveNetworkInfo().isAvailable() ||
                    !connectivityManager.getActiveNetworkInfo().isConnected() ||
                    !connectivityManager.getNetworkInfo(
                            ConnectivityManager.TYPE_WIFI).isConnected()) {
                return;
            }

            if (!mSplashAdVideoResourceReady && mLatestAdvertisementResponseModel.splash_video_ad != null) {
                boolean needMoreDownload = false;
                for (AdvertisementDataModel model : mLatestAdvertisementResponseModel.splash_video_ad) {
                    if (model != null && !TextUtils.isEmpty(model.video_url)) {
                        String k = StringUtils.md5UpperCase(model.video_url);
                        File f = mFileCache.file(k);
                        if (f == null) {
                            addDownloadVideoTask(model.video_url);
                            needMoreDownload = true;
                        }
                    }
                }

                if (!needMoreDownload) {
                    mSplashAdVideoResourceReady = true;
                }
            }

            // Feed video URLs sit under model.video, while splash video URLs are read directly
            // from model.video_url.
            if (!mAdVideoResourceReady && mLatestAdvertisementResponseModel.rec_feed_video_ad != null) {
                boolean needMoreDownload = false;
                for (AdvertisementDataModel model : mLatestAdvertisementResponseModel.rec_feed_video_ad) {
                    if (model.video != null && !TextUtils.isEmpty(model.video.video_url)) {
                        String url = model.video.video_url;
                        String k = StringUtils.md5UpperCase(url);
                        File f = mFileCache.file(k);
                        if (f == null) {
                            addDownloadVideoTask(url);
                            needMoreDownload = true;
                        }
                    }
                }

                if (!needMoreDownload) {
                    mAdVideoResourceReady = true;
                }
            }

        } catch (Throwable e) {
            EventLogging.reportError(mContext, e);
        }
    }

    /**
     * The request is tagged "video" so the network-change handler can cancel it. A non-success
     * response is closed and turned into an error. The body is streamed in 2048-byte chunks into a
     * new cache file, which is then registered with the cache.
     */
    private void addDownloadVideoTask(String url) {
        if (url == null) {
            return;
        }

        final String key = StringUtils.md5UpperCase(url);
        Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {

                try {
                    Call call = mDownloadClient.newCall(new Request.Builder()
                            .url(url)
                            .tag("video")
                            .build());
                    // A blocking call, which is acceptable because this subscription runs on an io
                    // thread.
                    Response response = call.execute();

                    if (!response.isSuccessful()) {
                        response.close();
                        subscriber.onError(new Exception("error"));
                        return;
                    }

                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .map(new Func1<Response, File>() {
                    @Override
                    public File call(Response response) {
                        InputStream input = null;
                        OutputStream out = null;
                        File destFile = null;
                        try {
                            // OkHttp reports -1 when the length is unknown. The value is only
                            // logged.
                            long total = response.body().contentLength();
                            LogUtil.e(TAG, "total------>" + total);
                            long current = 0;
                            input = response.body().byteStream();
                            destFile = mFileCache.newFile(key);
                            out = new FileOutputStream(destFile);
                            byte[] data = new byte[2048];
                            int len = 0;
                            while ((len = input.read(data)) != -1) {
                                current += len;
                                out.write(data, 0, len);
                                LogUtil.e(TAG, "current------>" + current);
                            }
                            out.flush();
                        } catch (IOException e) {
                            Log.e(TAG, "download error" + e.toString());
                            // A copy failure produces null instead of an error, so the success
                            // action receives it and the error action is not called.
                            return null;
                        } finally {
                            // Both streams are closed on success and on failure. Errors while
                            // closing are only logged.
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                        return destFile;
                    }
                })
                .subscribe(new Action1<File>() {
                               @Override
                               public void call(File file) {

                                   // Registering the finished file lets later lookups by the MD5
                                   // key find it.
                                   mFileCache.put(file);

                               }
                           }, //Action1<Throwable> onError
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                // Removes any cache entry under this key when the request fails or
                                // the response is not successful.
                                mFileCache.remove(key);
                            }
                        }
                );
    }

    /**
     * Images are read fully into memory and stored as bytes. Any failure, whether an IOException,
     * a non-success response or a missing body, reaches onError.
     */
    private void addDownloadImageTask(final String url) {
        if (url == null) {
            return;
        }

        final String key = StringUtils.md5UpperCase(url);
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                try {
                    Call call = mDownloadClient.newCall(new Request.Builder()
                            .url(url)
                            .build());
                    Response response = call.execute();

                    if (response != null && response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            // Reading the whole body this way also releases the response.
                            byte[] bytes = response.body().bytes();

                            subscriber.onNext(bytes);
                            subscriber.onCompleted();

                            return;
                        }
                    }
                    if (response != null) {
                        response.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "call: error");
                }

                // Reached for a non-success response, a null body or an IOException. The earlier
                // success path returns before this line.
                subscriber.onError(new Exception("error"));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<byte[]>() {
            @Override
            public void call(byte[] bytes) {
                if (bytes != null) {
                    // The time given is 1,209,600 s, that is 14 × 86,400.
                    mFileCache.put(key, bytes, 1209600); // cache two weeks
                }

                Log.e(TAG, "add ad file : error");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Many failures at once collapse into one pass scheduled 60,000 ms later on the
                // main looper. The flag is cleared after that pass so later failures can schedule
                // another. The pass re-queues images because the failed pass left
                // mAdImageResourceReady false.
                if (!mResourceDownloadRetryFlag) {
                    mResourceDownloadRetryFlag = true;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        downloadAdvertisementResourcesIfNeeded();
                        mResourceDownloadRetryFlag = false;
                    }, 1000 * 60);
                }
            }
        });
    }

    /**
     * Removes cached files of old ads that are outdated or missing from the new lists, with
     * membership decided by contains. Video categories also remove files when videoUpdated reports
     * a change. With no previous model nothing is removed; a null new list removes every old file
     * in that category.
     */
    private void cleanUnusedAdvertisementResources(
            AdvertisementsResponseModel lastAdvertisementsResponseModel,
            AdvertisementsResponseModel newAdvertisementsResponseModel) {

        if (lastAdvertisementsResponseModel == null) {
            return;
        }

        List<AdvertisementDataModel> lastModelList = lastAdvertisementsResponseModel.splash_image_ad;
        if (lastModelList != null) {
            for (AdvertisementDataModel m : lastModelList) {
                if (m.isOutdated() ||
                        newAdvertisementsResponseModel == null ||
                        newAdvertisementsResponseModel.splash_image_ad == null ||
                        !newAdvertisementsResponseModel.splash_image_ad.contains(m)) {
                    mFileCache.remove(StringUtils.md5UpperCase(m.image_url));
                }
            }
        }

        // Feed video files are keyed by the nested video URL, so ads without one are skipped.
        lastModelList = lastAdvertisementsResponseModel.rec_feed_video_ad;
        if (lastModelList != null) {
            for (AdvertisementDataModel m : lastModelList) {
                if (m.isOutdated() ||
                        newAdvertisementsResponseModel == null ||
                        newAdvertisementsResponseModel.rec_feed_video_ad == null ||
                        !newAdvertisementsResponseModel.rec_feed_video_ad.contains(m) ||
                        m.videoUpdated(newAdvertisementsResponseModel.rec_feed_video_ad)) {
                    AdVideo adVideo = m.video;
                    if (adVideo != null && adVideo.video_url != null) {
                        mFileCache.remove(StringUtils.md5UpperCase(adVideo.video_url));
                    }
                }
            }
        }

        lastModelList = lastAdvertisementsResponseModel.splash_video_ad;
        if (lastModelList != null) {
            for (AdvertisementDataModel m : lastModelList) {
                if (m.isOutdated() ||
                        newAdvertisementsResponseModel == null ||
                        newAdvertisementsResponseModel.splash_video_ad == null ||
                        !newAdvertisementsResponseModel.splash_video_ad.contains(m) ||
                        m.videoUpdated(newAdvertisementsResponseModel.splash_video_ad)) {
                    if (m.video_url != null) {
                        mFileCache.remove(StringUtils.md5UpperCase(m.video_url));
                    }
                }
            }
        }
    }

    /**
     * A null string is ignored. The JSON is saved under the fixed key that readAdvertisementsJSON
     * reads during init.
     */
    private void storeAdvertisementsJSON(String advertisementsJSON) {
        if (advertisementsJSON == null) {
            return;
        }

        mFileCache.put("advertisement_info.json", advertisementsJSON,
                2592000); // 保存三十天
    }

    private String readAdvertisementsJSON() {
        return mFileCache.getAsString("advertisement_info.json");
    }

    /**
     * Checks a feed-video file by its nested URL. It returns false before the cache exists or when
     * the ad has no video URL. The model itself must not be null.
     */
    public boolean checkIfAdvertisementVideoResourceReady(AdvertisementDataModel model) {
        if (mFileCache != null && model.video != null && model.video.video_url != null) {
            File f = mFileCache.file(StringUtils.md5UpperCase(model.video.video_url));
            return f != null && f.exists();
        }

        return false;
    }

    /**
     * Returns null before the instance exists or before any response contained a qualifying banner
     * ad.
     */
    public static Entity getTeaBannerAdModel() {
        if (instance != null) {
            return instance.mTeaAdEntity;
        }
        return null;
    }

    /**
     * For a given call, loadImageDataForAdvertisement calls onImageReady or onVideoReady and
     * returns; otherwise it falls through to onPending.
     */
    public interface onAdReadyCallback {
        void onImageReady(Drawable drawable);
        void onVideoReady(String path);
        void onPending();
    }

}
