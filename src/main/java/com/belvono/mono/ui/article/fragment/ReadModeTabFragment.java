/*
 * Shows a Meow article's read-mode page in the X5 web view inherited from BaseWebViewFragment,
 * with a progress bar and a reload overlay on failure. updateReadModeHtml starts the load through
 * startLoadURL, and the web clients then update the progress bar, inject the JavaScript bridge,
 * dispatch in-app links and show errors. isUpdateFinished is shared between the clients and the
 * loaders, so once a load finishes or fails, later update calls do nothing. The fragment registers
 * with EventBus in onCreate and unregisters in onDestroy so that scroll-to-top events reach it
 * while it exists.
 */
package com.belvono.mono.ui.article.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.ScrollWebViewTopEvent;
import com.belvono.mono.ui.article.BaseWebViewFragment;
import com.belvono.mono.ui.article.view.MonoWebView;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReadModeTabFragment extends BaseWebViewFragment {
    /**
     * Set from the article in updateReadModeHtml and compared with incoming scroll events, so the
     * default 0 matches only events for article 0.
     */
    private int mMeowId;
    private FrameLayout mLoadingLayout;
    /**
     * Keeps the bridge script to one injection per page load.
     */
    private boolean mIsJsInjected;
    /**
     * Set true once the page finishes, fails, or fetched HTML is loaded; after that,
     * updateReadModeHtml returns at once.
     */
    private boolean isUpdateFinished;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and its root frame is returned as the fragment
        // view, which also serves as the host for the reload overlay.
        View rootView = inflater.inflate(R.layout.view_article_link_other, null);
        mLoadingLayout = ButterKnife.findById(rootView, R.id.root_frameLayout);
        mWebView = ButterKnife.findById(rootView, R.id.other_web_view);
        mLoadingProgressBar = ButterKnife.findById(rootView, R.id.loading_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WebSettings settings = mWebView.getSettings();
            settings.setMediaPlaybackRequiresUserGesture(true);
        }

        addJavascriptBridgeHandler();

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is shown as at least 15, and the bar only moves forward: 10 shows as
                // 15, and a later report lower than the bar is ignored.
                int progress = newProgress < 15 ? 15 : newProgress;
                if (mLoadingProgressBar != null) {
                    if (mLoadingProgressBar.getVisibility() != View.VISIBLE) {
                        mLoadingProgressBar.setVisibility(View.VISIBLE);
                    }
                    if (progress > mLoadingProgressBar.getProgress()) {
                        mLoadingProgressBar.setProgress(progress);
                    }
                }

                // At 30 or below a new page is assumed to be loading, so the flag resets; the
                // first report above 30, for example 40, injects the bridge once, and 70
                // afterwards skips it. With a null bridge the flag stays false and injection is
                // retried on the next report.
                if (newProgress <= 30) {
                    mIsJsInjected = false;
                } else if (!mIsJsInjected) {
                    if (mBridge != null) {
                        mBridge.loadWebViewJavascriptBridgeJs(view);
                        mIsJsInjected = true;
                    }
                }
                // At full progress the reload overlay is hidden, even when an earlier error showed
                // it.
                if (newProgress == 100) {
                    hideMONOReloadingView(mLoadingLayout);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isUpdateFinished = true; //webview 已经加载完成

                if (mLoadingProgressBar != null) {
                    mLoadingProgressBar.setVisibility(View.GONE);
                }
                // Image loading is turned back on once the page is done if it was off before.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Only mono hosts are handled here, and false for any other URL lets the web view
                // load it itself.
                if (MonoUrlDispatchUtils.isMonoHost(url)) {
                    result = MonoUrlDispatchUtils.dispatchRequestUrl(getContext(), url);

                    if (result) {
                        // An empty back-forward list means the link was dispatched before any page
                        // entered the history, so the host activity is finished.
                        if (view.copyBackForwardList().getSize() == 0 && getActivity() != null)
                            getActivity().finish();
                    }
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load also counts as finished, so the next updateReadModeHtml is ignored
                // and retrying goes through the reload overlay's listener.
                isUpdateFinished = true;
                showTips("加载阅读模式失败");
                showMONOReloadingView(mLoadingLayout);
            }
        });
        return mLoadingLayout;
    }

    /**
     * 加载文章正文.
     *
     * @param meow 文章
     */
    public void updateReadModeHtml(final Meow meow) {
        //从web view加载完成成功(或失败),对于状态不需要做过多处理
        if(isUpdateFinished){
            return;
        }
        try {
            //已经在提示状态的话必须拦写触发,以便刷新
            if(getActivity() != null && isAdded()){
                // Hides a reload overlay that may already be showing and rebinds its listener to
                // this article's URL, so tapping it retries this article.
                hideMONOReloadingView(mLoadingLayout);
                setMONOReloadingListener(mLoadingLayout, v -> {
                    startLoadURL(meow.getMonoMeowUrl());
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The id is stored before loading, so scroll events for this article are matched from now
        // on.
        mMeowId = meow.id;
        startLoadURL(meow.getMonoMeowUrl());
    }

    private void startLoadURL(String url){
        // Null before onCreateView has run, in which case the call does nothing.
        if (mWebView != null) {
            // The host may be replaced by an IP, but the headers are built from the unmodified
            // URL.
            mWebView.loadUrl(ApiClient.replaceHostToIpIfNeeded(url), ApiClient.getMonoHeaders(getContext(), url));
        }
    }

    /**
     * 加载文章阅读模式.
     *
     * @param meowId 文章id
     */
    private void fetReadModeHtml(int meowId, int width) {
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the web view is touched.
        ApiClient.init().readModeHtml(meowId, width)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(htmlContent -> {
                    String html = htmlContent.content;
                    // Empty content leaves the flag unchanged, so the page stays as it was;
                    // non-empty content is loaded with a null base URL.
                    if (!TextUtils.isEmpty(html)) {
                        isUpdateFinished = true;
                        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    }
                }, new ErrorHandlerProxy(e ->
                                isUpdateFinished = false
                ));
    }

    public View getWebView() {
        // Requires onCreateView to have run, since mWebView is assigned there.
        return mWebView.getView();
    }

    @Override
    public void onDestroy() {
        // Unregisters in the same lifecycle pair that registered, so the bus keeps no reference
        // after destroy.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onScrollToTopEvent(ScrollWebViewTopEvent event) {
        // Only the fragment the user can see, showing the article the event names, scrolls back to
        // the top.
        if (getUserVisibleHint() && mWebView != null && event.meowId == mMeowId) {
            mWebView.getView().setScrollY(0);
        }
    }
}
