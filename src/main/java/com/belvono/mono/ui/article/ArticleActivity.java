/*
 * Shows one article item in a WebView and keeps the page in sync with app state. onCreate resolves
 * the item from the launching intent. With an id and source it fetches the item through
 * fetchItemData and loads the item's URL; otherwise it loads the given URL directly. While a page
 * loads, the progress and client callbacks inject bridge scripts once per load, restore a saved
 * scroll offset at full progress and show a reload button on errors. Back presses save that offset
 * again. Music playback state reaches the page through the bridge handlers and through the
 * ProgressUpdateAsyncTask and MusicService listener callbacks.
 */
package com.belvono.mono.ui.article;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.ReadHistoryItem;
import com.belvono.mono.model.event.OnPlayVideoErrorEvent;
import com.belvono.mono.model.event.ScrollWebViewTopEvent;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.persistence.AppMagicPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.view.GroupInfoBarView;
import com.belvono.mono.ui.article.view.MonoWebView;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.MeowActionBarView;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.ui.music.ProgressUpdateAsyncTask;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.ViewUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleActivity extends BaseWebViewActivity
        implements ProgressUpdateAsyncTask.AsyncTaskActionListener, MusicService.ServiceActionListener {
    static final private String TAG = "ArticleActivity";

    /**
     * Saved scroll offset restored after loading, where 0 means there is nothing to restore. It is
     * set only in configWebView and is written back by onWebViewBackPressed through saveReadItem.
     */
    private int mHistoryPosition;
    /**
     * Guards script injection so it runs once per page load. onProgressChanged resets it whenever
     * progress is at or below 30.
     */
    private boolean mIsJsInjected;
    /**
     * Read from the "back_to_main" extra. When true, back routes to the app's default activity,
     * and configWebView skips scroll restoring.
     */
    private boolean mBackToMainActivity;

    private MeowActionBarView mActionBarView;
    private GroupInfoBarView mGroupInfoBarView;

    private ProgressUpdateAsyncTask mProgressUpdateAsyncTask;

    private AppContentPreference appContentPreference;

    private boolean isError;
    /**
     * The URL last handed to loadUrl, after any host replacement. It is only used in the error
     * report.
     */
    private String mLoadedWebUrl;

    protected MONOApplication mMonoApp = MONOApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        appContentPreference = AppContentPreference.sharedContext();
        setContentView(R.layout.activity_article);
        //WebView
        mWebView = findViewById(R.id.web_view);
        mGroupInfoBarView = findViewById(R.id.group_info_bar_view);
        //Get Params
        Intent intent = getIntent();
        String meowURL = intent.getStringExtra("URL");
        mMeow = (Meow) intent.getSerializableExtra("meow");
        mBackToMainActivity = intent.getBooleanExtra("back_to_main", false);
        String meowID = null;
        String meowSource = null;

        // Sources of the item id are tried in order: notice_value first, then the URL (only when
        // no serialized meow came with the intent), then the explicit meow_id and meow_source
        // extras.
        String noticeValue = intent.getStringExtra("notice_value");
        if (!TextUtils.isEmpty(noticeValue)) {
            // The returned array is read as [source, id], the same order as in the URL branch
            // below.
            String[] idSourceArray = MonoUrlDispatchUtils.extractMeowIDFromNoticeValue(noticeValue);
            meowSource = idSourceArray[0];
            meowID = idSourceArray[1];
        } else {
            if (mMeow == null && !TextUtils.isEmpty(meowURL)) {
                String[] idSourceArray = MonoUrlDispatchUtils.extractMeowParamFromUrl(meowURL);
                meowSource = idSourceArray[0];
                meowID = idSourceArray[1];
            } else {
                meowID = intent.getStringExtra("meow_id");
                meowSource = intent.getStringExtra("meow_source");
            }
        }
        configWebView();
        addItemActionBar();
        configureGroupInfoBarView();
        addJavascriptBridgeHandler();
        ViewUtil.hideMONOReloadingButton(ArticleActivity.this);
        // Both values must be non-empty to fetch, so the item is fetched from the API before
        // anything loads. For example, a serialized meow with no id extras falls through to the
        // else branch and loads meowURL as given.
        if (!TextUtils.isEmpty(meowID) && !TextUtils.isEmpty(meowSource)) {
            fetchItemData(meowSource, meowID);
            // Copies are made because the lambda can capture only effectively final locals, and
            // meowSource and meowID are reassigned above.
            String finalMeowSource = meowSource;
            String finalMeowID = meowID;
            // The reload button retries the same fetch with the same source and id.
            ViewUtil.setMONOReloadingListener(ArticleActivity.this, v -> fetchItemData(finalMeowSource, finalMeowID));
        } else {
            if (mMeow != null) {
                int itemViewType = mMeow.getMeowViewType();
                // 8: song, 7: video
                if (itemViewType == Meow.MUSIC_MEOW && mMonoApp.mMusicService != null) {
                    // For music items with a running service, the WebView height is set to the
                    // full screen height in pixels, taken from the system display metrics.
                    ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                    if (layoutParams != null) {
                        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                        int height = metrics.heightPixels;
                        layoutParams.height = height;
                        mWebView.requestLayout();
                    }
                    configureMusicAction();
                } else if (itemViewType == Meow.VIDEO_MEOW) {
                    EventLogging.onEvent(ArticleActivity.this, "video_play_count", "");
                }
            }

            // This runs even when mMeow is null, so a bare URL extra still opens. The reload
            // button reloads the same URL.
            startLoadURL(meowURL);

            ViewUtil.setMONOReloadingListener(this, v -> {
                startLoadURL(meowURL);
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogging.onResume(this, "MeowPage");

        if (mWebView != null) {
            mWebView.onResume();
        }

        if (mActionBarView != null) {
            mActionBarView.setVisibility(View.VISIBLE);
        }

        MusicService musicService = mMonoApp.mMusicService;
        // The progress task is only driven when the service holds this activity's item. It resumes
        // if that item is playing and pauses otherwise.
        if (mProgressUpdateAsyncTask != null && musicService != null && musicService.isPlayingItem(mMeow)) {
            if (musicService.isPlaying()) {
                mProgressUpdateAsyncTask.resume();
            } else {
                mProgressUpdateAsyncTask.pause();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventLogging.onPause(this, "MeowPage");

        if (mWebView != null) {
            mWebView.onPause();
        }

        // Pausing here stops bridge status updates while the activity is in the background, and
        // onResume restarts them.
        if (mProgressUpdateAsyncTask != null) {
            mProgressUpdateAsyncTask.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener added in configureMusicAction is removed here so the service stops calling
        // back into a destroyed activity.
        if (mMonoApp.mMusicService != null) {
            mMonoApp.mMusicService.removeServiceActionListener(ArticleActivity.this);
        }
        // Exceptions are caught so that super.onDestroy still runs, including when mWebView is
        // null.
        try {
            EventBus.getDefault().unregister(this);
            // Hands the page's current video URL to the picture-in-picture view.
            PIPVideoView.getInstance(this).updateVideoMeowView(mWebView.getVideoMeowUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void configWebView() {
        // The saved offset is only restored on Lollipop and above, when not returning to main, and
        // only for a meow passed in with the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !mBackToMainActivity && mMeow != null && appContentPreference != null) {
            ReadHistoryItem readHistoryItem = appContentPreference.getReadItem(mMeow.id);
            if (readHistoryItem != null && readHistoryItem.offset > 0) {
                mHistoryPosition = readHistoryItem.offset;
            }
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                baseOpenFileChooser(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return baseOnShowFileChooser(filePathCallback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 进度条最少显示15
                if (newProgress < 15) {
                    newProgress = 15;
                }
                mGroupInfoBarView.updateProgress(newProgress);

                // Example: a first callback at 10 is raised to 15, which is at or below 30, so the
                // flag is reset. A later callback at 45 injects the scripts once and sets the
                // flag, and a callback at 80 does nothing more. A new load starting low resets the
                // flag, so the next page gets the scripts again.
                if (newProgress <= 30) {
                    mIsJsInjected = false;
                } else {
                    if (mIsJsInjected == false) {
                        // If the bridge is not ready yet, the flag stays false and the next
                        // progress callback above 30 tries again.
                        if (mBridge != null) {
                            mBridge.loadWebViewJavascriptBridgeJs(view);

                            //注入mono链接js
                            boolean mhm = AppMagicPreference.isMagicSetOn();
                            // When the preference is off, the extra link script is injected.
                            // Otherwise nothing is injected, and only a non-empty app script from
                            // the user context is reported as an error.
                            if (!mhm) {
                                injectExtraLinkJs();
                            } else {
                                //空白页异常上报
                                AppUserContext context = AppUserContext.sharedContext();
                                if (context != null) {
                                    String js = context.loadAppJs();
                                    if (!TextUtils.isEmpty(js) && mWebView != null) {
                                        String msg = "blank page:" + js;
                                        EventLogging.reportError(ArticleActivity.this, msg);
                                    }
                                }
                            }
                            mIsJsInjected = true;
                        }
                    }
                }

                // onPageStarted hid the view when an offset is pending, so the page becomes
                // visible only after scrolling, without showing a jump from the top.
                if (newProgress == 100) {
                    ViewUtil.hideMONOReloadingButton(ArticleActivity.this);
                    if (mHistoryPosition > 0) {
                        // The offset is applied to the same inner view whose getScrollY is saved
                        // in onWebViewBackPressed.
                        view.getView().setScrollY(mHistoryPosition);
                    }
                    view.setVisibility(View.VISIBLE);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This flag is cleared on every started load, so a later successful page restores
                // normal back navigation.
                isError = false;
                // 显示进度条
                mGroupInfoBarView.updateProgressState(true);

                // hide webview until the saved scroll position is restored
                if (mHistoryPosition > 0) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 关闭进度条的显示
                mGroupInfoBarView.updateProgressState(false);

                // set webview visible
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }

                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links to mono hosts go to the app's dispatcher. Returning false for every
                // other URL lets the WebView load it itself.
                if ((url.startsWith("http") || url.startsWith("https")) && MonoUrlDispatchUtils.isMonoHost(url)) {
                    boolean handled = MonoUrlDispatchUtils.dispatchRequestUrl(ArticleActivity.this, url);
                    if (handled) {
                        // If the dispatcher handled the link and the WebView has no history
                        // entries, the activity finishes instead of staying on an empty page.
                        if (view.copyBackForwardList().getSize() == 0) {
                            finish();
                        }
                    }
                    return handled;
                }
                return false;
            }

            //这个方法专用来捕获上报错误
            @Override
            public void onReceivedError(WebView view, int i, String s, String s1) {
                String msg = "[DEBUG]replace url :" + String.format("%s", mLoadedWebUrl);
                EventLogging.reportError(MONOApplication.getInstance(), msg);
                // While isError is set, back skips the WebView history and leaves the page. Every
                // started page clears it again.
                isError = true;
                // The reload button stays until a later load reaches progress 100.
                ViewUtil.showMONOReloadingButton(ArticleActivity.this);
            }
        });
    }


    private void startLoadURL(String url) {
        if (mWebView != null) {
            // The host may be swapped for an IP address, but the headers are still built from the
            // original URL.
            mLoadedWebUrl = ApiClient.replaceHostToIpIfNeeded(url);
            mWebView.loadUrl(mLoadedWebUrl, ApiClient.getMonoHeaders(this, url));
        }
    }

    private void addItemActionBar() {
        // Does nothing without an item. fetchItemData calls it again once the item arrives.
        if (mMeow != null) {
            mActionBarView = findViewById(R.id.action_bar_view);
            // 9: gallery
            if (mMeow.getMeowViewType() == Meow.GALLERY_MEOW) {
                mActionBarView.inflateArticleGalleryActionBarView();
            } else {
                mActionBarView.inflateArticleActionBarView();
            }
            mActionBarView.configureArticleActionBarWithMeow(mMeow);
        }
    }

    @Subscribe
    public void onPlayVideoError(OnPlayVideoErrorEvent event) {
        // Only errors for the URL currently shown are handled, so events meant for other pages are
        // ignored.
        if (mWebView == null || mWebView.getUrl() == null || !mWebView.getUrl().equals(event.web_url)) {
            return;
        }
        mVideoUrl = null;
        if (mBridge != null) {
            // Tells the page's player that playback failed, after clearing the stored video URL.
            mBridge.callHandler("playerVideoErrorHandler", "false");
        }
    }

    @Subscribe
    public void onScrollToTopEvent(ScrollWebViewTopEvent event) {
        if (mWebView == null) return;

        // Only the article whose id matches the event scrolls to the top.
        if (mMeow != null && event.meowId == mMeow.id) {
            mWebView.getView().setScrollY(0);
        }
    }

    @SuppressWarnings("unchecked")
    private void fetchItemData(String source, String id) {
        // The request runs on the IO scheduler, and both callbacks run on the main thread because
        // they touch views.
        ApiClient.init().articleMeowInfo(source, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(meow -> {
                    ViewUtil.hideMONOReloadingButton(ArticleActivity.this);
                    mMeow = meow;
                    // A null result leaves the page unloaded, with the reload button already
                    // hidden.
                    if (mMeow != null) {
                        if (mMeow.getMeowViewType() == Meow.MUSIC_MEOW && mMonoApp.mMusicService != null) {
                            configureMusicAction();
                        }
                        addItemActionBar();
                        configureGroupInfoBarView();

                        startLoadURL(mMeow.getMeowUrl());
                    }
                }, new ErrorHandlerProxy(error -> {
                    //加载空白页
                    startLoadURL("about:blank");

                    ViewUtil.showMONOReloadingButton(ArticleActivity.this);
                    EventLogging.reportJsonFailed(getApplication(), error.toString());
                }));
    }

    private void configureMusicAction() {
        // A new task replaces any earlier one on each call. Callers check that mMusicService is
        // non-null first.
        mProgressUpdateAsyncTask = new ProgressUpdateAsyncTask();
        mProgressUpdateAsyncTask.setAsyncTaskActionListener(ArticleActivity.this);
        mMonoApp.mMusicService.addServiceActionListener(ArticleActivity.this);
        if (mMonoApp.mMusicService.isPlayingItem(mMeow)) {
            if (mMonoApp.mMusicService.isPlaying()) {
                mProgressUpdateAsyncTask.resume();
            } else {
                mProgressUpdateAsyncTask.pause();
            }
        }
    }

    private void configureGroupInfoBarView() {
        if (mMeow != null) {
            mGroupInfoBarView.configure(mMeow);
            // Only the value 1 counts as joined, and any other value shows the not-joined state.
            boolean joinedState = mMeow.has_joined_group == 1;
            mGroupInfoBarView.setJoinedState(joinedState);
        }
    }

    @Override
    public void onBackPressed() {
        // Loading is stopped first, so going back does not race an ongoing load.
        mWebView.stopLoading();
        // After a load error the WebView history is skipped and the article is left directly, as
        // the comments in onReceivedError describe.
        if (!isError && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            onWebViewBackPressed();
        }
    }

    @Override
    protected void addJavascriptBridgeHandler() {
        super.addJavascriptBridgeHandler();

        // Pauses any picture-in-picture video first. The service then either resumes this item, if
        // it already holds it, or is given this item as the new song.
        mBridge.registerHandler("playMusic", (data, callback) -> {
            PIPVideoView pipVideoView = PIPVideoView.getInstance();
            if (pipVideoView != null) {
                pipVideoView.pause();
            }
            if (mMonoApp.mMusicService != null) {
                if (mMonoApp.mMusicService.isPlayingItem(mMeow)) {
                    mMonoApp.mMusicService.startPlayback();
                } else {
                    mMonoApp.mMusicService.setPlayerSong(mMeow);
                }
            }
            // The page always gets an empty JSON reply, even when there is no music service.
            callback.callback("{}");
        });

        mBridge.registerHandler("stopMusic", (data, callback) -> {
            if (mMonoApp.mMusicService != null) {
                mMonoApp.mMusicService.pausePlayback();
            }
            callback.callback("{}");
        });

    }

    /**
     * 保存阅读项目的滚动位置
     */
    public void onWebViewBackPressed() {
        // Saves the current scroll offset under the item id for configWebView to restore next
        // time. Nothing is saved without a title.
        if (mWebView != null && appContentPreference != null && mMeow != null && mMeow.title != null) {
            String thumb = mMeow.thumb != null ? mMeow.thumb.raw : null;
            appContentPreference.saveReadItem(mMeow.id, mMeow.title, mMeow.getMeowSource(), thumb, mWebView.getView().getScrollY());
        }
        stopVideoPlayingInCondition();
        // When launched with back_to_main, the default activity is opened and this one is popped
        // and finished, instead of the default back behaviour.
        if (mBackToMainActivity) {
            MONORouter.backToAppDefaultActivity(this);
            BaseActivity.popOutActivity(ArticleActivity.this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 当前在播放pip视频时，点击返回 结束播放
     */
    private void stopVideoPlayingInCondition() {
        PIPVideoView pipVideoView = PIPVideoView.getInstance();
        if (pipVideoView == null) {
            return;
        }
        pipVideoView.stopPlayingWhenPaused();
    }


    @Override
    public void onPost() {
        if (mMonoApp.mMusicService != null) {
            String status = mMonoApp.mMusicService.isPlaying() ? "play" : "stop";
            // Integer division by 1000 truncates, so 125900 becomes 125.
            int playedTime = mMonoApp.mMusicService.getCurrentPosition() / 1000;
            int duration = mMonoApp.mMusicService.getPlaybackDuration() / 1000;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", status);
                jsonObject.put("duration", duration);
                jsonObject.put("played_time", playedTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = jsonObject.toString();
            mBridge.callHandler("playerStatusHandler", json);
        }
    }

    @Override
    public void onPlaying() {
        if (mProgressUpdateAsyncTask != null) {
            // The task keeps running only while the service plays this activity's item. When
            // another item starts, the task pauses.
            if (mMonoApp.mMusicService.isPlayingItem(mMeow)) {
                mProgressUpdateAsyncTask.resume();
            } else {
                mProgressUpdateAsyncTask.pause();
            }
        }
    }

    @Override
    public void onPaused() {
        if (mProgressUpdateAsyncTask != null) {
            mProgressUpdateAsyncTask.pause();
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onCompletion() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "stop");
            jsonObject.put("duration", 0);
            jsonObject.put("played_time", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        mBridge.callHandler("playerStatusHandler", json);
    }
}
