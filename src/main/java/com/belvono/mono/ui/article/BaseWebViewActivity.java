/*
 * Hosts a MonoWebView in an activity and connects its JavaScript bridge to native screens, video
 * playback and an image picker. A subclass sets mWebView and then calls
 * addJavascriptBridgeHandler, so each named handler decodes the page's JSON and routes it to
 * dispatch, router or picture-in-picture helpers. The video handlers share mVideoUrl and
 * mVideoAttachLayout. playVideo and getVideoPosition attach a WebViewChildContainer inside the web
 * view, getVideoParams answers true once mVideoUrl is set, and onResume rebinds the
 * picture-in-picture player to a visible container. The file-chooser entry points store a callback
 * and launch a picker, and onActivityResult must deliver one result and clear it.
 */
package com.belvono.mono.ui.article;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.google.gson.Gson;
import com.belvono.mono.app.util.DownloadApkTask;
import com.belvono.mono.model.CategoryTagResponse;
import com.belvono.mono.model.GallerySubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Tag;
import com.belvono.mono.model.User;
import com.belvono.mono.model.VideoCookieResponse;
import com.belvono.mono.model.WebViewGroupData;
import com.belvono.mono.model.WebViewMeowData;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.view.MonoWebView;
import com.belvono.mono.ui.article.view.WebViewChildContainer;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.category.CategoryTagActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.belvono.mono.vender.WebViewJavascriptBridge;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewActivity extends BaseActivity {
    /**
     * Created by addJavascriptBridgeHandler and null until then.
     */
    protected WebViewJavascriptBridge mBridge;
    protected MonoWebView mWebView;
    /**
     * Set by playVideo only after video_url, top and height all parse; while it is non-empty,
     * getVideoParams answers true without preparing anything.
     */
    protected String mVideoUrl;
    /**
     * Passed to the picture-in-picture player by playVideo when non-null.
     */
    protected Meow mMeow;
    /**
     * Bound to the looper of the thread that constructs the activity; it carries the
     * getVideoParams timeout runnables, which onDestroy clears.
     */
    protected Handler mHandler = new Handler();
    /**
     * Container placed inside the web view's AbsoluteLayout to hold the native video player;
     * replaced on each playVideo call and on a getVideoPosition call with no PIP record.
     */
    protected WebViewChildContainer mVideoAttachLayout;

    /**
     * Request code that ties onActivityResult back to openImageChooserActivity.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 101;
    /**
     * Single-Uri callback from the pre-5.0 chooser path; it must receive one value and then be
     * cleared.
     */
    protected ValueCallback<Uri> valueCallback;
    /**
     * Uri-array callback from the 5.0+ chooser path; it must receive one value, possibly null, and
     * then be cleared.
     */
    protected ValueCallback<Uri[]> valueCallbackAboveL;

    @Override
    protected void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
            // If a video container is showing, hand it back to the shared PIP player with the
            // page's video URL so playback is tied to it again.
            if (mVideoAttachLayout!=null && mVideoAttachLayout.isVideoVisible()){
                PIPVideoView.getInstance(this).updateWebVideoView(mVideoAttachLayout,mWebView.getVideoMeowUrl());
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drop pending timeout runnables so getVideoParams does not reply into a destroyed page.
        mHandler.removeCallbacksAndMessages(null);
        // Child views are removed before destroy, and any teardown exception is only logged so
        // super.onDestroy still runs.
        try {
            if (mWebView != null) {
                mWebView.removeAllViews();
                mWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Must run after mWebView is set, because the bridge is built on it. Each handler receives the
     * page's JSON string as data, plus a function some handlers use to reply; handlers that return
     * early on null data send no reply.
     */
    protected void addJavascriptBridgeHandler() {
        mBridge = new WebViewJavascriptBridge(this, mWebView);
        // Gson decodes group_id, which is passed on as a string.
        mBridge.registerHandler("openGroup", (data, function) -> {
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            WebViewGroupData groupData = gson.fromJson(data, WebViewGroupData.class);
            MonoUrlDispatchUtils.launchGroup(BaseWebViewActivity.this, String.valueOf(groupData.group_id));
        });
        mBridge.registerHandler("openMeow", (data, function) -> {
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            WebViewMeowData meowData = gson.fromJson(data, WebViewMeowData.class);
            if (meowData != null) {
                MonoUrlDispatchUtils.openMeowByBridge(BaseWebViewActivity.this, meowData.meow_id, meowData.category,false);
            }
        });
        // Opens the native gallery with the page's URL list, captions and starting index.
        mBridge.registerHandler("viewGallery", (data, function) -> {
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            GallerySubject.WebViewGallerySubject gallery = gson.fromJson(data, GallerySubject.WebViewGallerySubject.class);
            MONORouter.startGalleryActivityFor(BaseWebViewActivity.this, gallery.urls, gallery.captions, gallery.current);
        });
        // Same payload as openMeow; the true flag is the only difference from that handler.
        mBridge.registerHandler("openCommentPage", (data, function) -> {
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            WebViewMeowData meowData = gson.fromJson(data, WebViewMeowData.class);
            if (meowData != null) {
                MonoUrlDispatchUtils.openMeowByBridge(BaseWebViewActivity.this, meowData.meow_id,meowData.category, true);
            }
        });
        // Always replies with an empty object, even when data is null and no screen opens.
        mBridge.registerHandler("openUserProfilePage", (data, function) -> {
            if (data != null) {
                Gson gson = new Gson();
                User user = gson.fromJson(data, User.class);
                MONORouter.startUserLineActivity(BaseWebViewActivity.this, user);
            }
            function.callback("{}");
        });
        // 留着的几个接口
        mBridge.registerHandler("back", (data, function) -> {
        });
        mBridge.registerHandler("close", (data, function) -> {
        });
        mBridge.registerHandler("hideBar", (data, function) -> {
        });
        mBridge.registerHandler("showBar", (data, function) -> {
        });
        // Ignored while a video container is already visible. On a mobile connection the
        // data-usage dialog is shown first, and playback starts only on confirm; cancelling does
        // nothing.
        mBridge.registerHandler("playVideo", (data, function) -> {
            if ((mVideoAttachLayout != null)&&(mVideoAttachLayout.getVisibility() == View.VISIBLE)){
                return;
            }
            if (NetUtil.isMobile(BaseWebViewActivity.this)) {
                DialogUtil.showGPRSFlowTips(BaseWebViewActivity.this, (dialog, which) -> {
                    // 解析并播放
                    playVideo(data);
                }, (dialog, which) -> {
                    // do nothing
                });
            } else {
                playVideo(data);
            }
        });
        // Copies tag_id and tag_name into a Tag and opens the tag list for the given category_id.
        mBridge.registerHandler("categoryTag",(data, function) -> {
            Gson gson = new Gson();
            CategoryTagResponse tag = gson.fromJson(data, CategoryTagResponse.class);
            if (tag != null){
                Tag realTag = new Tag();
                realTag.id = tag.tag_id;
                realTag.name = tag.tag_name;
                CategoryTagActivity.launchCategoryTagActivity(this,realTag,tag.category_id);
            }
        });
        // Answers the page about video access. Once mVideoUrl is set it replies true straight
        // away; otherwise the payload decides, and a missing payload or video_url sends no reply
        // at all.
        mBridge.registerHandler("getVideoParams", (data, function) -> {
            if (TextUtils.isEmpty(mVideoUrl)) {
                Gson gson = new Gson();
                VideoCookieResponse videoParams = gson.fromJson(data, VideoCookieResponse.class);
                if (videoParams == null || TextUtils.isEmpty(videoParams.video_url)) {
                    return;
                }
                int type = videoParams.type;
                // type为1时，4.4以下直接返回失败
                if (type == 1) {
                    // Type 1 below KitKat (API 19) gets an immediate false and no timer.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        function.callback("{\"result\":false}");
                        return;
                    }
                }
                // The timeout is in seconds: a timeout of 5 posts the false reply after 5000 ms
                // unless a listener cancels it first.
                int timeout = videoParams.timeout;
                Runnable runnable = () -> function.callback("{\"result\":false}");
                mHandler.postDelayed(runnable, timeout * 1000);
                // Type 0 prepares third-party cookies and replies a fixed true; any other type
                // prepares tokens with the expiry and forwards the JSON the listener returns.
                if (type == 0) {
                    mWebView.prepareThirdPartyCookies(videoParams.video_url, new MonoWebView.OnThirdPartyCookiesUpdateListener() {
                        @Override
                        public void onSuccess(String json) {
                            function.callback("{\"result\":true}");
                            mHandler.removeCallbacks(runnable);
                        }

                        @Override
                        public void onFailure() {
                            // Failure cancels the timer and sends false now, so the page gets a
                            // single false instead of waiting out the timeout.
                            mHandler.removeCallbacks(runnable);
                            runnable.run();
                        }
                    });
                } else {
                    mWebView.prepareThirdPartyTokens(videoParams.video_url, videoParams.expires, new MonoWebView.OnThirdPartyCookiesUpdateListener() {
                        @Override
                        public void onSuccess(String json) {
                            function.callback(json);
                            mHandler.removeCallbacks(runnable);
                        }

                        @Override
                        public void onFailure() {
                            mHandler.removeCallbacks(runnable);
                            runnable.run();
                        }
                    });
                }
            } else {
                function.callback("{\"result\":true}");
            }
        });
        // 给h5用的
        mBridge.registerHandler("copyToClipboard",(data, function) -> {
            // Expects a text key; malformed JSON or a missing key is only logged, and nothing is
            // copied.
            try {
                JSONObject json = new JSONObject(data);
                String text = json.getString("text");
                TextUtil.copyToClipboard(BaseWebViewActivity.this,text,"web");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Starts a background APK download of the given url and shows a toast; no reply is sent.
        mBridge.registerHandler("openDownloadUrl",(data, function) -> {
            try {
                JSONObject json = new JSONObject(data);
                String  url = json.getString("url");
                new DownloadApkTask(BaseWebViewActivity.this).execute(url);
                showTips("开始下载客户端");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Needs integer meow_id and category; a missing key is logged and nothing is shared.
        mBridge.registerHandler("shareMeow",(data, function) -> {
            try {
                JSONObject json = new JSONObject(data);
                int meow_id = json.getInt("meow_id");
                int category = json.getInt("category");
                MonoUrlDispatchUtils.handleShareMeow(this,meow_id,category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Same payload as shareMeow; the bridge reply function is passed to favMeow instead of
        // being called here.
        mBridge.registerHandler("favMeow",(data, function) -> {
            try {
                JSONObject json = new JSONObject(data);
                int meow_id = json.getInt("meow_id");
                int category = json.getInt("category");
                MonoUrlDispatchUtils.favMeow(this,meow_id,category,function);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        //处理h5页面的video位置
        mBridge.registerHandler("getVideoPosition", (data, function) -> {
            // Reads the container height in dp from the page and returns quietly if the web view
            // is gone.
            try {
                JSONObject json = new JSONObject(data);
                int height = json.getInt("height");
                if(mWebView == null) return;

                PIPVideoView pipVideoView = PIPVideoView.getInstance(BaseWebViewActivity.this);
                final String url = mWebView.getVideoMeowUrl();
                // 如果没有记录，需要创建WebViewChildContainer，并向WebView添加
                if(pipVideoView.IfNeedEntryWebPlay(url)) {
                    mVideoAttachLayout = new WebViewChildContainer(BaseWebViewActivity.this, mWebView);
                    View webView = mWebView.getView();
                    // The container is added only when the web view's underlying view is an
                    // AbsoluteLayout; otherwise it is created but not placed.
                    if (webView != null && webView instanceof AbsoluteLayout) {
                        ViewGroup mFrameLayout = (ViewGroup) webView;
                        AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(height), 0, 0);
                        mFrameLayout.addView(mVideoAttachLayout, p);
                    }
                    pipVideoView.hideSmallWindow(url);
                    pipVideoView.addWebViewVideoView(mVideoAttachLayout, url,null);
                } else {
                    // 有记录就直接拉起全屏
                    pipVideoView.entryVideoActivity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the script stored in AppUserContext and runs it in the current page through a
     * javascript: URL; does nothing without a context, script or web view.
     */
    protected void injectExtraLinkJs() {
        // 注入额外的js
        AppUserContext userContext = AppUserContext.sharedContext();
        if (userContext != null) {
            String appJs = userContext.loadAppJs();
            if (!TextUtils.isEmpty(appJs)) {
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:" + appJs);
                }
            }
        }
    }

    /**
     * Parses video_url, top and height (both in dp) and embeds the player at that spot. With top
     * 120 and height 200, the container is full width, dpToPx(200) tall, at x 0 and y dpToPx(120).
     * A missing key throws before mVideoUrl is set, so nothing changes.
     */
    private void playVideo(String data) {
        JSONObject jsonObject = null;
        String videoUrl = null;
        int top = 0;
        int height = 0;
        try {
            jsonObject = new JSONObject(data);
            videoUrl = jsonObject.getString("video_url");
            top = jsonObject.getInt("top");
            height = jsonObject.getInt("height");
            mVideoUrl = videoUrl;
            if (mWebView == null) return;
            mVideoAttachLayout = new WebViewChildContainer(BaseWebViewActivity.this, mWebView);
            View webView = mWebView.getView();
            if (webView != null && webView instanceof AbsoluteLayout) {
                ViewGroup mFrameLayout = (ViewGroup) webView;
                AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(height), 0, ViewUtil.dpToPx(top));
                mFrameLayout.addView(mVideoAttachLayout, p);
            }
            // The shared player is reset with destroy before the meow and the new container are
            // set on it.
            PIPVideoView pipVideoView = PIPVideoView.getInstance(BaseWebViewActivity.this);
            pipVideoView.destroy();
            if(mMeow != null){
                pipVideoView.setMeow(mMeow);
            }
            pipVideoView.addWebViewVideoView(mVideoAttachLayout, mWebView.getVideoMeowUrl(),videoUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 5.0以下文件选择框
    protected void baseOpenFileChooser(ValueCallback<Uri> fileChooserCallback) {
        // Keep the callback until onActivityResult or the no-app branch delivers a value.
        this.valueCallback = fileChooserCallback;
        openImageChooserActivity();
    }

    // 5.0以上文件选择框
    protected boolean baseOnShowFileChooser(ValueCallback<Uri[]> fileChooserCallbackAboveL) {
        this.valueCallbackAboveL = fileChooserCallbackAboveL;
        openImageChooserActivity();
        return true;
    }

    /**
     * Asks for any openable image through a system chooser.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

        // 检测是否有相册可用
        boolean be_has_album_app = (chooserIntent.resolveActivity(getPackageManager()) != null);
        // When no app can handle the intent, a toast is shown and both pending callbacks are
        // answered with null and cleared.
        if (be_has_album_app) {
            startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
        } else {
            ToastUtil.showMessage(this, "手机上没有可用的相册应用");
            if (valueCallbackAboveL != null) {
                valueCallbackAboveL.onReceiveValue(null);
                valueCallbackAboveL = null;
            }
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
                valueCallback = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result arriving with no pending callback is dropped.
            if (valueCallback == null && valueCallbackAboveL == null) return;
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            // The array callback takes precedence when both are pending; the single-Uri one gets
            // the picked Uri, or null when the picker was cancelled or returned no data.
            if (valueCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (valueCallback != null) {
                valueCallback.onReceiveValue(result);
                valueCallback = null;
            }
        }
    }

    /**
     * Builds the Uri array with one entry per ClipData item, but a non-null data string replaces
     * that list with just its parsed Uri. A cancelled or empty result delivers null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || valueCallbackAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        valueCallbackAboveL.onReceiveValue(results);
        valueCallbackAboveL = null;
    }
}
