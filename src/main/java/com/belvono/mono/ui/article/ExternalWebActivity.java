/*
 * Shows any web page in an embedded WebView with a title, a progress bar and back, forward,
 * refresh, close and more buttons. A URL reaches it as the "URL" intent extra through
 * launchExternalWebActivity. initView reads that extra, configExternalWebView installs the
 * download listener and the chrome and page clients, and startLoadURL loads the page with the
 * app's request headers. mIsError is set when a load fails and cleared when a page finishes; while
 * it is set, in-page back, forward and refresh are skipped. mIsJsInjected makes the bridge script
 * load once per page, once progress passes 30.
 */
package com.belvono.mono.ui.article;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.app.util.DownloadApkTask;
import com.belvono.mono.persistence.AppMagicPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.view.MonoWebView;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ViewUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExternalWebActivity extends BaseWebViewActivity implements View.OnClickListener {
    private static final String TAG = ExternalWebActivity.class.getSimpleName();
    /**
     * Starting URL, used for the first load, for the reload button and as the prefix at which
     * in-page back navigation stops.
     */
    private String mUrlString;
    /**
     * Read from the "back_to_main" extra and false by default; when true, leaving goes to the
     * app's default activity instead of the previous screen.
     */
    private boolean mBackToMainActivity;
    private TextView mHeadTitle;
    private ProgressBar mLoadingProgress;
    private boolean mIsError;
    private boolean mIsJsInjected;

    /**
     * For Mono-host URLs with both an id and a type, the article info request runs first and the
     * activity starts from its success or its error callback, so a launch waits for the request
     * but never depends on its outcome.
     */
    public static void launchExternalWebActivity(Context context, String url) {

        if (MonoUrlDispatchUtils.isMonoHost(url)) {
            try {
                String[] params = MonoUrlDispatchUtils.extractMeowParamFromUrl(url);
                String meowId = params[0];
                String meowType = params[1];

                if (!TextUtils.isEmpty(meowId) && !TextUtils.isEmpty(meowType)) {
                    ApiClient.init().articleMeowInfo(meowId, meowType)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(meow -> startExternalLink(context, url),
                                    error -> startExternalLink(context, url));
                    // Returning here means the activity starts once, from whichever callback
                    // fires; the fetched info is not used.
                    return;
                }
            } catch (Throwable e) {
                // Any failure while extracting the parameters, such as an array shorter than two,
                // falls through to an immediate launch.
                e.printStackTrace();
            }
        }

        startExternalLink(context, url);
    }

    private static void startExternalLink(Context context, String url) {
        Intent intent = new Intent(context, ExternalWebActivity.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);
        // pushInActivity needs an Activity, so with a plain Context the activity is only started.
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external_web);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    private void initView() {
        Intent intent = getIntent();
        mUrlString = intent.getStringExtra("URL");
        mBackToMainActivity = intent.getBooleanExtra("back_to_main", false);
        // With no URL the activity shows a tip and closes. super.onBackPressed skips this class's
        // override, which reads mWebView, and mWebView has not been looked up yet at this point.
        if (TextUtils.isEmpty(mUrlString)) {
            showTips("链接地址有误！");
            super.onBackPressed();
            return;
        }
        mHandler = new Handler();

        // set WebView
        mHeadTitle = (TextView)findViewById(R.id.head_title);
        mWebView = (MonoWebView)findViewById(R.id.web_view);
        mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        // SRC_IN keeps the shape of the progress drawable and replaces its colour with the
        // selection colour.
        mLoadingProgress.getProgressDrawable().
                setColorFilter(getResources().getColor(R.color.default_bg_select_color),
                        PorterDuff.Mode.SRC_IN);

        ImageView btnNext = (ImageView) findViewById(R.id.btn_next);
        ImageView btnMore = (ImageView) findViewById(R.id.btn_more);
        ImageView btnClose = (ImageView) findViewById(R.id.btn_close);
        ImageView btnPreview = (ImageView) findViewById(R.id.btn_preview);
        ImageView btnRefresh = (ImageView) findViewById(R.id.btn_refresh);

        btnPreview.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // webView 配置
        configExternalWebView();

        // 启动加载页面异常时的重新加载按钮
        ViewUtil.setMONOReloadingListener(this, v -> startLoadURL(mUrlString));
        // The reload button always reloads the starting URL, not the current page, and stays
        // hidden until a load error shows it.
        ViewUtil.hideMONOReloadingButton(this);
        startLoadURL(mUrlString);
    }

    private void configExternalWebView(){

        addJavascriptBridgeHandler();

        // Pages are always fetched from the network and never served from the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                URL weburl = new URL(url);
                // Only an .apk from this exact host with the Android package MIME type is
                // downloaded in-app. Every other download, and any URL that fails to parse, gets a
                // tip instead.
                if ("apk-downloads.example".equals(weburl.getHost()) &&
                        url.endsWith(".apk") &&
                        "application/vnd.android.package-archive".equals(mimetype)) {
                    new DownloadApkTask(this).execute(url);
                    showTips("开始下载MONO客户端");
                    return;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            showTips("点击右下角按钮，打开系统浏览器进行下载！");
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar never shows less than 15, so it is visible at once: a newProgress of 7
                // shows 15 and a newProgress of 60 shows 60.
                int progress = 15;
                if (newProgress >= 15) {
                    progress = newProgress;
                }

                if (mLoadingProgress != null) {
                    mLoadingProgress.setProgress(progress);
                }
                if (progress == 100) {
                    // loading finished
                    ViewUtil.hideMONOReloadingButton(ExternalWebActivity.this);
                }
                // At 30 or below a new page is taken to be starting, so the flag resets. The first
                // callback above 30 injects the bridge script and sets the flag, so each load
                // injects it once. If mBridge is null, nothing is injected and the flag stays
                // false, so later callbacks try again.
                if (progress <= 30) {
                    mIsJsInjected = false;
                } else if (!mIsJsInjected) {
                    if (mBridge != null) {
                        mBridge.loadWebViewJavascriptBridgeJs(view);
                        // With AppMagicPreference off, injectExtraLinkJs runs right after the
                        // bridge script.
                        if (!AppMagicPreference.isMagicSetOn()) {
                            injectExtraLinkJs();
                        } else {
                            // app用户上下文
                            AppUserContext userContext = AppUserContext.sharedContext();
                            if (userContext != null) {
                                String js = userContext.loadAppJs();
                                if (!TextUtils.isEmpty(js) && mWebView != null) {
                                    EventLogging.reportError(ExternalWebActivity.this, "blank page:" + js);
                                }
                            }
                        }
                        mIsJsInjected = true;
                    }
                }
            }

            // The older openFileChooser and the newer onShowFileChooser both hand their callback
            // to the base activity.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
                baseOpenFileChooser(uploadFile);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return baseOnShowFileChooser(filePathCallback);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);

                mLoadingProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Each finished page clears the error flag, which enables in-page back, forward
                // and refresh again.
                mIsError = false;

                mLoadingProgress.setVisibility(View.GONE);
                super.onPageFinished(webView, url);
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }

                String title = webView.getTitle();
                // An empty title leaves the previous header text in place.
                if (!TextUtils.isEmpty(title)) {
                    mHeadTitle.setText(title);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean success = false;
                // Only Mono-host URLs go to the app's URL dispatcher. Returning true keeps the
                // WebView from loading the URL, and false lets it load normally.
                if ((url.startsWith("http") || url.startsWith("https")) && MonoUrlDispatchUtils.isMonoHost(url)) {
                    success = MonoUrlDispatchUtils.dispatchRequestUrl(ExternalWebActivity.this, url);
                    // An empty back/forward list means the very first navigation was handed to the
                    // app, so there is no page left to show and the activity closes.
                    if (success && webView.copyBackForwardList().getSize() == 0) {
                        ExternalWebActivity.this.finish();
                    }
                }

                return success;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                mIsError = true;
                // The failed page is replaced with a blank one, and the reload button that brings
                // back mUrlString is shown.
                startLoadURL("about:blank");
                ViewUtil.showMONOReloadingButton(ExternalWebActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!mIsError && mWebView.canGoBack() && !TextUtils.isEmpty(mUrlString)) {
            String url = mWebView.getUrl();
            url = url.replace("https://", "http://");
            String pageUrlString = mUrlString.replace("https://", "http://");
            if (!url.startsWith(pageUrlString)) {
                mWebView.stopLoading();
                mWebView.goBack();
                return;
            }
        }
        onActivityBack();
    }

    /**
     * Leaves without looking at the WebView history. With mBackToMainActivity it routes to the
     * default activity, pops and finishes; otherwise super.onBackPressed skips this class's
     * in-page back.
     */
    private void onActivityBack() {
        if (mBackToMainActivity) {
            MONORouter.backToAppDefaultActivity(this);
            popOutActivity(ExternalWebActivity.this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every load, about:blank included, carries the headers ApiClient builds for that URL. Before
     * mWebView is set, the call does nothing.
     */
    private void startLoadURL(String urlString){
        if (mWebView != null) {
            mWebView.loadUrl(urlString, ApiClient.getMonoHeaders(ExternalWebActivity.this, urlString));
        }
    }

    /**
     * Preview acts as back, refresh and next act only while no error is shown, more opens the link
     * menu, and close leaves at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_preview:
                onBackPressed();
                break;
            case R.id.btn_refresh:
                if (!mIsError && mWebView != null) {
                    // The page reloads itself through JavaScript rather than through a WebView
                    // reload.
                    mWebView.loadUrl("javascript:window.location.reload(true)");
                }
                break;
            case R.id.btn_next:
                if (!mIsError && mWebView.canGoForward()) {
                    mWebView.stopLoading();
                    mWebView.goForward();
                }
                break;
            case R.id.btn_more:
                showMoreDialog();
                break;
            case R.id.btn_close:
                // Unlike preview, close ignores the WebView history entirely.
                onActivityBack();
                break;
        }
    }

    private void showMoreDialog() {
        // The URL is captured when the dialog opens. Item 0 copies it to the clipboard with the
        // label "link", and item 1 opens it in the system browser.
        final String url = mWebView.getUrl();
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setItems(new String[]{"复制链接", "浏览器打开"}, (dialog, which) -> {
                    if (which == 0) {
                        TextUtil.copyToClipboard(ExternalWebActivity.this, url, "link");
                    } else if(which == 1) {
                        MONORouter.startOtherSystemWebView(ExternalWebActivity.this, url);
                    }
                })
                .create()
                .show();
    }
}
