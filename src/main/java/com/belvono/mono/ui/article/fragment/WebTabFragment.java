/*
 * Shows a Meow's web page in a Tencent X5 WebView inside BaseWebViewFragment, which supplies
 * mWebView, mBridge, mVideoUrl and mLoadingProgressBar. updateWebView loads the page once; the
 * chrome client drives the progress bar and injects the JS bridge and extra script once per load,
 * and the web client hands mono-host links to the app and shows a reload view on error. The flags
 * isFinishLoad, isError and mIsJsInjected are shared between these callbacks, updateWebView and
 * onBackPressed. The fragment is registered with EventBus from onCreate to onDestroy to hear video
 * errors from the full-screen player and scroll-to-top requests.
 */
package com.belvono.mono.ui.article.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.OnPlayVideoErrorEvent;
import com.belvono.mono.model.event.ScrollWebViewTopEvent;
import com.belvono.mono.persistence.AppMagicPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.BaseWebViewFragment;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebTabFragment extends BaseWebViewFragment {

    private static final String TAG = WebTabFragment.class.getSimpleName();
    private FrameLayout mLoadingLayout;
    private boolean isFinishLoad = false;
    private boolean isError;
    private boolean mIsJsInjected;
    private Meow mMeow;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onPlayVideoError(OnPlayVideoErrorEvent event) {
        // Only the tab whose current URL exactly equals the failing page's URL reacts; it drops
        // its video URL and tells the page through the "playerVideoErrorHandler" bridge handler.
        if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().equals(event.web_url)) {
            // 清空videoUrl
            mVideoUrl = null;
            if (mBridge != null) {
                mBridge.callHandler("playerVideoErrorHandler", "false");
            }
        }
    }

    @Subscribe
    public void onScrollToTopEvent(ScrollWebViewTopEvent event) {
        // Only the visible tab whose Meow id matches the event scrolls to the top.
        if (getUserVisibleHint() && mWebView != null && mMeow != null && event.meowId == mMeow.id) {
            mWebView.getView().setScrollY(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root frame layout is both the returned view and the container for the loading and
        // reload views.
        View view = inflater.inflate(R.layout.view_article_link_other, null);
        mLoadingLayout = ButterKnife.findById(view, R.id.root_frameLayout);
        mWebView = ButterKnife.findById(view, R.id.other_web_view);
        mLoadingProgressBar = ButterKnife.findById(view, R.id.loading_progress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and up, media in the page only plays after a user gesture.
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }

        configWebView();
        return mLoadingLayout;
    }

    public boolean onBackPressed() {
        mWebView.stopLoading();
        if (mMeow == null) return true;

        if (isError || !mWebView.canGoBack() || mWebView.getUrl().replace("https://", "http://")
                .startsWith(mMeow.getMeowUrl().replace("https://", "http://"))) {
            return true;
        }

        mWebView.goBack();
        return false;
    }

    public void updateWebView(Meow meow) {
        // isFinishLoad is set once a load reaches 100 or fails, so later calls are ignored. The
        // first load uses rec_url, while the reload button loads the Meow URL; both go through
        // replaceHostToIpIfNeeded and get the mono headers.
        if (isFinishLoad) return;
        if (meow != null) {
            mMeow = meow;
            String url = mMeow.getMeowUrl();
            if (TextUtils.isEmpty(url)) {
                getActivity().finish();
                return;
            }
            String replaceUrl = ApiClient.replaceHostToIpIfNeeded(mMeow.rec_url);
            mWebView.loadUrl(replaceUrl, ApiClient.getMonoHeaders(getContext(), mMeow.rec_url));
            hideMONOReloadingView(mLoadingLayout);
            setMONOReloadingListener(mLoadingLayout, view -> {
                mWebView.loadUrl(ApiClient.replaceHostToIpIfNeeded(url), ApiClient.getMonoHeaders(getContext(), url));
            });
        }
    }

    private void configWebView() {
        addJavascriptBridgeHandler();

        mWebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {

                // Progress is floored at 15 so the bar shows some fill at once, and the bar only
                // moves forward: reports of 8 then 12 both show 15.
                int newProgress = (progress < 15) ? 15 : progress;
                if (mLoadingProgressBar != null) {
                    if (mLoadingProgressBar.getVisibility() != View.VISIBLE) {
                        mLoadingProgressBar.setVisibility(View.VISIBLE);
                    }
                    if (newProgress > mLoadingProgressBar.getProgress()) {
                        mLoadingProgressBar.setProgress(newProgress);
                    }
                }
                // A value of 30 or less is taken as a new load and clears the injected flag; the
                // first report above 30 injects the bridge script once. With the magic setting on,
                // the app script is only logged as an error, not run.
                if (newProgress <= 30) {
                    mIsJsInjected = false;
                } else if (!mIsJsInjected && mBridge != null) {
                    mBridge.loadWebViewJavascriptBridgeJs(view);
                    if (!AppMagicPreference.isMagicSetOn()) {
                        injectExtraLinkJs();
                    } else {
                        AppUserContext userContext = AppUserContext.sharedContext();
                        if (userContext != null) {
                            String appJs = userContext.loadAppJs();
                            if (!TextUtils.isEmpty(appJs) && mWebView != null) {
                                EventLogging.reportError(getContext(), "blank page:" + appJs);
                            }
                        }
                    }
                    mIsJsInjected = true;
                }
                // Reaching 100 marks the load finished, which also stops updateWebView from
                // loading again.
                if (newProgress == 100) {
                    isFinishLoad = true;
                    hideMONOReloadingView(mLoadingLayout);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                if (mLoadingProgressBar != null) {
                    mLoadingProgressBar.setVisibility(View.GONE);
                }

                super.onPageFinished(webView, s);

                // If automatic image loading is off when a page finishes, it is turned back on.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean isIntercept = false;

                // 文章链接里可能包含mono的app指令，如果是的话，交给APP处理
                if ((url.startsWith("http") || url.startsWith("https"))
                        && MonoUrlDispatchUtils.isMonoHost(url)) {
                    // Only http or https links on the mono host go to the dispatcher; returning
                    // true keeps the WebView from loading the link. If the app handled it and the
                    // WebView has no history, the host activity is closed.
                    isIntercept = MonoUrlDispatchUtils.dispatchRequestUrl(getContext(), url);
                    // 已处理且没有浏览历史时关闭页面
                    if (isIntercept && webView.copyBackForwardList().getSize() == 0 &&
                            getActivity() != null) {
                        getActivity().finish();
                    }
                }
                return isIntercept;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    // isError makes onBackPressed close instead of going back, and isFinishLoad
                    // blocks further updateWebView loads; reloading then goes through the listener
                    // set in updateWebView.
                    showMONOReloadingView(mLoadingLayout);
                    isError = true;
                    isFinishLoad = true;
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs the app's stored script in the page by loading it as a javascript: URL; nothing happens
     * without a shared user context or with an empty script.
     */
    protected void injectExtraLinkJs() {
        AppUserContext context = AppUserContext.sharedContext();
        if (context != null) {
            String js = context.loadAppJs();
            if (!TextUtils.isEmpty(js) && mWebView != null) {
                mWebView.loadUrl("javascript:" + js);
            }
        }
    }
}
