/*
 * Configures a com.tencent.smtt WebView for article pages and adds helpers around it. initWebView
 * applies the script, storage, cookie and cache settings at construction. Vertical scroll offsets
 * go to one optional listener, and long-pressing an image offers to save it through the SaveImage
 * task. prepareThirdPartyTokens and prepareThirdPartyCookies each load a URL in a separate helper
 * view that no layout holds. They report through OnThirdPartyCookiesUpdateListener and destroy the
 * helper afterwards, but each first tries a shortcut: a cached token, or a host timestamp under
 * six hours old in the application's cookieStore.
 */
package com.belvono.mono.ui.article.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;

import com.google.gson.Gson;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.VideoParamResponse;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.persistence.AppVideoCache;
import com.belvono.mono.util.MonoPermissionUtils;
import com.belvono.mono.util.ToastUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public class MonoWebView extends WebView {

    private OnVerticalScrollChangedListener mVerticalScrollListener;

    public MonoWebView(Context context) {
        this(context, null);
    }

    public MonoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public MonoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    /**
     * Images load automatically only from KitKat on. From Lollipop, third-party cookies are
     * accepted for this view, while older versions only switch cookies on in general.
     */
    private void initWebView() {
        getView().setOverScrollMode(OVER_SCROLL_NEVER);
        WebSettings settings = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);
        // 1024 * 1024 * 5 = 5,242,880 bytes, kept in a WebView folder under the app's cache
        // directory.
        settings.setAppCacheMaxSize(1024 * 1024 * 5);
        settings.setAppCachePath(getContext().getCacheDir().getPath().concat("/WebView"));
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getContext().getDatabasePath("WebView").getPath());
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getView().setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }


    @Override
    public int computeHorizontalScrollOffset() {
        return -1;
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setBackgroundColor(Color.WHITE);
        requestFocus();
    }

    /**
     * Delivers video parameters for url to listener. A non-empty cached token goes straight to
     * onSuccess. Otherwise a helper view loads the page, runs the app's script and then
     * mono_get_video_ext_info. The result is wrapped in a VideoParamResponse, sent as JSON and,
     * when tokenCacheTimeout is positive, cached until now plus that timeout. An exception from
     * the cache lookup is only printed, and the page load follows.
     */
    public void prepareThirdPartyTokens(String url, long tokenCacheTimeout, OnThirdPartyCookiesUpdateListener listener) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String token = AppVideoCache.sharedContext(getContext()).getAvailableToken(url);
                if (!TextUtils.isEmpty(token)) {
                    listener.onSuccess(token);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Images are switched off in the helper, because only the page's scripts and cookies are
        // used from it.
        final com.tencent.smtt.sdk.WebView webView = new com.tencent.smtt.sdk.WebView(getContext());
        com.tencent.smtt.sdk.WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(true);
        webView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient());
        webView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {

            // Makes the listener hear from this page at most once. Whichever of onPageFinished or
            // onReceivedError fires first sets the flag, and every later call returns at once,
            // which also covers onPageFinished firing again after redirects.
            private boolean finished;

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String finishedUrl) {
                super.onPageFinished(view, finishedUrl);
                if (finished) {
                    return;
                }
                finished = true;
                // Cookies the page set are written to storage: by flush on Lollipop and later, or
                // by CookieSyncManager.sync before that, creating the sync manager if none exists
                // yet. Failures are printed and do not stop the script step.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
                        cookieManager.flush();
                    } else {
                        com.tencent.smtt.sdk.CookieSyncManager syncManager = com.tencent.smtt.sdk.CookieSyncManager.getInstance();
                        if (syncManager == null) {
                            syncManager = com.tencent.smtt.sdk.CookieSyncManager.createInstance(MonoWebView.this.getContext());
                        }
                        if (syncManager != null) {
                            syncManager.sync();
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                AppUserContext appUserContext = AppUserContext.sharedContext();
                if (appUserContext != null) {
                    String appJS = appUserContext.loadAppJs();
                    if (!TextUtils.isEmpty(appJS)) {
                        view.evaluateJavascript("javascript:" + appJS, null);
                        // On every path through this callback, success or failure, destroying the
                        // helper is scheduled 5,000 ms after the script result arrives.
                        view.evaluateJavascript("javascript:mono_get_video_ext_info()", value -> {
                            view.postDelayed(() -> destroyHelper(view), 5000);

                            try {
                                if (!TextUtils.isEmpty(value)) {
                                    Gson gson = new Gson();
                                    // The script result arrives JSON-encoded, so it is parsed
                                    // twice: first as a JSON string literal into plain text, then
                                    // that text into a Map. An empty value or a parse error falls
                                    // through to onFailure.
                                    VideoParamResponse response = new VideoParamResponse(true, gson.fromJson(gson.<String>fromJson(value, String.class), Map.class));
                                    String data = gson.toJson(response);
                                    listener.onSuccess(data);
                                    // Example: with tokenCacheTimeout 600000 the entry expires ten
                                    // minutes after now. A timeout of 0 or an empty url skips
                                    // caching, but onSuccess has already been called.
                                    if (!TextUtils.isEmpty(url) && tokenCacheTimeout > 0) {
                                        AppVideoCache.sharedContext(MonoWebView.this.getContext()).addCache(url, System.currentTimeMillis() + tokenCacheTimeout, data);
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            listener.onFailure();
                        });
                    } else {
                        // Without stored app script, or without a user context below, the helper
                        // is destroyed at once and the call fails.
                        destroyHelper(view);
                        listener.onFailure();
                    }
                } else {
                    destroyHelper(view);
                    listener.onFailure();
                }
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView view, int i, String s, String s1) {
                super.onReceivedError(view, i, s, s1);
                if (finished) {
                    return;
                }
                finished = true;
                destroyHelper(view);
                listener.onFailure();
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Makes sure the cookies for url are current, then calls onSuccess(null). cookieStore keeps,
     * per host hash, the time of the last successful helper load. Within 6 * 60 * 60 * 1000 =
     * 21,600,000 ms of that time the load is skipped, provided the URL's cookies are non-empty and
     * dropping expired cookies leaves them unchanged. Otherwise a helper view loads the page so
     * its cookies are set and stored.
     */
    public void prepareThirdPartyCookies(String url, OnThirdPartyCookiesUpdateListener listener) {
        int urlHash = 0;
        try {
            Uri uri = Uri.parse(url);
            // A null url or a URL without a host throws here. The catch leaves urlHash at 0, the
            // page is still loaded, and no timestamp is recorded afterwards.
            urlHash = uri.getHost().hashCode();
            if (!TextUtils.isEmpty(url)) {
                Long lastUpdateTime = MONOApplication.getInstance().cookieStore.get(urlHash, 0L);
                // 6 hours
                if ((System.currentTimeMillis() - lastUpdateTime) <= 6 * 60 * 60 * 1000) {
                    com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
                    String oldCookie = cookieManager.getCookie(url);
                    // Reading the cookie string before and after removing expired cookies shows
                    // whether any had lapsed. For example, "a=1; b=2" both times skips the reload,
                    // while a shorter string afterwards forces it.
                    cookieManager.removeExpiredCookie();
                    String newCookie = cookieManager.getCookie(url);
                    if (!TextUtils.isEmpty(oldCookie) && oldCookie.equals(newCookie)) {
                        listener.onSuccess(null);
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        final com.tencent.smtt.sdk.WebView webView = new com.tencent.smtt.sdk.WebView(getContext());
        com.tencent.smtt.sdk.WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(true);
        webView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient());
        int finalUrlHash = urlHash;
        webView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {

            private boolean finished;

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
                if (finished) {
                    return;
                }
                finished = true;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
                        cookieManager.flush();
                    } else {
                        com.tencent.smtt.sdk.CookieSyncManager syncManager = com.tencent.smtt.sdk.CookieSyncManager.getInstance();
                        if (syncManager == null) {
                            syncManager = com.tencent.smtt.sdk.CookieSyncManager.createInstance(MonoWebView.this.getContext());
                        }
                        if (syncManager != null) {
                            syncManager.sync();
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Success is reported before the timestamp is stored and the helper destroyed. An
                // exception from the listener skips both, so that host is loaded again on the next
                // call.
                try {
                    listener.onSuccess(null);
                    if (finalUrlHash != 0) {
                        MONOApplication.getInstance().cookieStore.put(finalUrlHash, System.currentTimeMillis());
                    }
                    view.stopLoading();
                    view.removeAllViews();
                    view.destroy();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView view, int i, String s, String s1) {
                super.onReceivedError(view, i, s, s1);
                if (finished) {
                    return;
                }
                finished = true;
                destroyHelper(view);
                listener.onFailure();
            }
        });
        webView.loadUrl(url);
    }


    /**
     * Stops, empties and destroys a helper view. Any exception is printed, not thrown, so callers
     * go on to report their result.
     */
    private static void destroyHelper(com.tencent.smtt.sdk.WebView view) {
        try {
            view.stopLoading();
            view.removeAllViews();
            view.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press on an image, or on an image inside a link, adds a save option using the address
     * from getExtra. Choosing it runs SaveImage on that address through
     * MonoPermissionUtils.requestStorage.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

        final HitTestResult result = getHitTestResult();
        if (result == null) {
            return;
        }
        switch (result.getType()) {
            case HitTestResult.IMAGE_TYPE:
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                final String url = result.getExtra();
                menu.setHeaderTitle("提示");
                //添加保存图片的点击事件
                menu.add(0, getId(), 0, "保存到手机").setOnMenuItemClickListener(item -> {
                    if (item.getTitle() == "保存到手机" && !TextUtils.isEmpty(url)) {
                        // 保存图片
                        MonoPermissionUtils.requestStorage(getContext(), () -> new SaveImage().execute(url));
                        return true;
                    }
                    return false;
                });
            default:
                break;
        }
    }

    /**
     * Only the new vertical offset t is forwarded, to the single listener from
     * setOnVerticalScrollChangedListener; setting a new one replaces it and null removes it.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mVerticalScrollListener != null) {
            mVerticalScrollListener.onChange(t);
        }
    }

    public void setOnVerticalScrollChangedListener(OnVerticalScrollChangedListener listener) {
        mVerticalScrollListener = listener;
    }

    public String getVideoMeowUrl() {
        return this.getUrl() + "get_video/";
    }

    /**
     * 保存图片的异步任务
     */
    private class SaveImage extends AsyncTask<String, Void, String> {

        /**
         * Downloads params[0] into a Download folder on external storage, names the file by the
         * current time in milliseconds, and returns the message for the toast. That message is the
         * saved path on success, or the failure text plus the exception message if anything
         * throws, connection errors included.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                String sdcard = Environment.getExternalStorageDirectory().toString();
                File file = new File(sdcard + "/Download");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The extension is taken from the last '.' of the last path segment and keeps the
                // dot, so ".../p.jpg" gives ".jpg" and the file becomes "<millis>.jpg". A segment
                // with no '.' gives no extension.
                String lastSegment = Uri.parse(params[0]).getLastPathSegment();
                int dot = lastSegment == null ? -1 : lastSegment.lastIndexOf(".");
                String fileName = dot < 0 ? "" : lastSegment.substring(dot);
                File imageFile = new File(sdcard + "/Download/" + new Date().getTime() + fileName);
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setRequestMethod("GET");
                    // The connection waits up to 20,000 ms to connect.
                    connection.setConnectTimeout(20000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                    }
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    outputStream = new FileOutputStream(imageFile);
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    connection.disconnect();
                }
                result = "图片已保存至：" + imageFile.getAbsolutePath();
            } catch (Exception e) {
                result = "保存失败！" + e.getLocalizedMessage();
            }
            return result;
        }

        /**
         * Runs on the main thread after the download and shows whichever message doInBackground
         * returned.
         */
        @Override
        protected void onPostExecute(String result) {
            ToastUtil.showMessage(getContext(), result);
        }
    }

    /**
     * Receives the web view's vertical scroll offset on every scroll change.
     */
    public interface OnVerticalScrollChangedListener {
        void onChange(int scrollY);
    }

    /**
     * Shared by both prepare methods. onSuccess gets the token or the video-parameter JSON from
     * prepareThirdPartyTokens, and null from prepareThirdPartyCookies. onFailure carries no
     * detail.
     */
    public interface OnThirdPartyCookiesUpdateListener {
        void onSuccess(String data);

        void onFailure();
    }
}
