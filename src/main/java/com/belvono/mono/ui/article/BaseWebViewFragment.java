/*
 * Fragment counterpart of the web view activity: it manages the MonoWebView lifecycle and
 * registers the same kinds of JavaScript bridge handlers, but has no image chooser and no
 * picture-in-picture embedding. Video playback instead opens a separate full-screen activity and
 * stores mVideoUrl, so later getVideoParams requests are answered true at once. The bridge builder
 * takes any MonoWebView and returns the bridge, while the no-argument form builds it on mWebView
 * and keeps it in mBridge.
 */
package com.belvono.mono.ui.article;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.belvono.mono.app.util.DownloadApkTask;
import com.belvono.mono.model.CategoryTagResponse;
import com.belvono.mono.model.GallerySubject;
import com.belvono.mono.model.Tag;
import com.belvono.mono.model.User;
import com.belvono.mono.model.VideoCookieResponse;
import com.belvono.mono.model.WebViewGroupData;
import com.belvono.mono.model.WebViewMeowData;
import com.belvono.mono.ui.article.view.MonoWebView;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.category.CategoryTagActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.vender.WebViewJavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewFragment extends BaseFragment {
    protected WebViewJavascriptBridge mBridge;
    protected MonoWebView mWebView;
    protected ProgressBar mLoadingProgressBar;
    /**
     * Set by the playVideo handler; while it is non-empty, getVideoParams replies true without
     * preparing anything.
     */
    protected String mVideoUrl;
    /**
     * Created with the fragment on its thread; it carries the getVideoParams timeouts, which
     * onDestroy clears.
     */
    protected Handler mHandler = new Handler();

    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pending timeout replies are removed before the web view is torn down, and teardown
        // errors are only logged so super.onDestroy still runs.
        mHandler.removeCallbacksAndMessages(null);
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

    protected void addJavascriptBridgeHandler() {
        // Builds the handler set on mWebView, so call it after mWebView exists.
        mBridge = addJavascriptBridgeHandler(mWebView);
    }

    protected WebViewJavascriptBridge addJavascriptBridgeHandler(MonoWebView webView) {
        // The bridge is bound to the host activity; handlers look up getContext() each time they
        // run.
        WebViewJavascriptBridge bridge = new WebViewJavascriptBridge(getActivity(), webView);
        // Each handler decodes the page's JSON; those that return on null data send no reply.
        bridge.registerHandler("openGroup", (data, function) -> {
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            WebViewGroupData groupData = gson.fromJson(data, WebViewGroupData.class);
            MonoUrlDispatchUtils.launchGroup(getContext(), String.valueOf(groupData.group_id));
        });
        bridge.registerHandler("openMeow", (data, function) -> {
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            WebViewMeowData meowData = gson.fromJson(data, WebViewMeowData.class);
            if (meowData != null) {
                MonoUrlDispatchUtils.openMeowByBridge(getContext(), meowData.meow_id, meowData.category,
                        false);
            }
        });
        bridge.registerHandler("viewGallery", (data, function) -> {
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            GallerySubject.WebViewGallerySubject gallery = gson.fromJson(data,
                    GallerySubject.WebViewGallerySubject.class);
            MONORouter.startGalleryActivityFor(getContext(), gallery.urls, gallery.captions, gallery.current);
        });
        bridge.registerHandler("openCommentPage", (data, function) -> {
            if (data == null) {
                return;
            }
            Gson gson = new Gson();
            WebViewMeowData meowData = gson.fromJson(data, WebViewMeowData.class);
            if (meowData != null) {
                MonoUrlDispatchUtils.openMeowByBridge(getContext(), meowData.meow_id, meowData.category, true);
            }
        });
        // Replies with an empty object in every case, including null data.
        bridge.registerHandler("openUserProfilePage", (data, function) -> {
            if (data != null) {
                Gson gson = new Gson();
                User user = gson.fromJson(data, User.class);
                MONORouter.startUserLineActivity(getContext(), user);
            }
            function.callback("{}");
        });
        // back, close, hideBar and showBar are registered with empty bodies, so calls to them do
        // nothing.
        bridge.registerHandler("back", (data, function) -> {
        });
        bridge.registerHandler("close", (data, function) -> {
        });
        bridge.registerHandler("hideBar", (data, function) -> {
        });
        bridge.registerHandler("showBar", (data, function) -> {
        });

        // Records video_url, then opens full-screen playback with this bridge's web view URL;
        // there is no network check or in-page container. Malformed JSON is only logged.
        bridge.registerHandler("playVideo", (data, function) -> {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String videoUrl = jsonObject.getString("video_url");
                mVideoUrl = videoUrl;
                // 启动新 activity 播放视频
                WebFullScreenVideoActivity.launchFullScreenVideoActivity(getContext(), webView.getUrl(), videoUrl);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        bridge.registerHandler("categoryTag", (data, function) -> {
            Gson gson = new Gson();
            CategoryTagResponse tag = gson.fromJson(data, CategoryTagResponse.class);
            if (tag != null) {
                Tag realTag = new Tag();
                realTag.id = tag.tag_id;
                realTag.name = tag.tag_name;
                CategoryTagActivity.launchCategoryTagActivity(getContext(), realTag, tag.category_id);
            }
        });

        // Same rules as in the activity: true once mVideoUrl is set, an immediate false for type 1
        // below KitKat, and otherwise a false reply posted after timeout seconds (3 gives 3000 ms)
        // that success cancels. Cookie and token preparation go through the mWebView field, not
        // the webView argument.
        bridge.registerHandler("getVideoParams", (data, function) -> {
            if (TextUtils.isEmpty(mVideoUrl)) {
                Gson gson = new Gson();
                VideoCookieResponse result = gson.fromJson(data, VideoCookieResponse.class);
                if (result == null || TextUtils.isEmpty(result.video_url)) {
                    return;
                }
                int type = result.type;
                // type为1时，4.4以下直接返回失败
                if (type == 1) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        function.callback("{\"result\":false}");
                        return;
                    }
                }
                int timeout = result.timeout;
                Runnable runnable = () -> function.callback("{\"result\":false}");
                mHandler.postDelayed(runnable, timeout * 1000);
                // Type 0 replies a fixed true once cookies are ready; other types forward the
                // token JSON from the listener.
                if (type == 0) {
                    mWebView.prepareThirdPartyCookies(result.video_url,
                            new MonoWebView.OnThirdPartyCookiesUpdateListener() {
                        @Override
                        public void onSuccess(String json) {
                            function.callback("{\"result\":true}");
                            mHandler.removeCallbacks(runnable);
                        }

                        @Override
                        public void onFailure() {
                            mHandler.removeCallbacks(runnable);
                            runnable.run();
                        }
                    });
                } else {
                    mWebView.prepareThirdPartyTokens(result.video_url, result.expires,
                            new MonoWebView.OnThirdPartyCookiesUpdateListener() {
                        @Override
                        public void onSuccess(String json) {
                            function.callback(json);
                            mHandler.removeCallbacks(runnable);
                        }

                        // Failure cancels the timer and replies false immediately.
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
        bridge.registerHandler("copyToClipboard", (data, function) -> {
            // Copies the text value under the label web; bad JSON is only logged.
            try {
                JSONObject json = new JSONObject(data);
                String text = json.getString("text");
                TextUtil.copyToClipboard(getContext(), text, "web");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Starts the APK download with no toast and no reply; a missing url key is only logged.
        bridge.registerHandler("openDownloadUrl", (data, function) -> {
            try {
                JSONObject json = new JSONObject(data);
                String url = json.getString("url");
                new DownloadApkTask(getContext()).execute(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Reads integer meow_id and category; a missing key is logged and nothing is shared.
        bridge.registerHandler("shareMeow", (data, function) -> {
            try {
                JSONObject json = new JSONObject(data);
                int meow_id = json.getInt("meow_id");
                int category = json.getInt("category");
                MonoUrlDispatchUtils.handleShareMeow(getContext(), meow_id, category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Same payload as shareMeow; the reply function goes to favMeow.
        bridge.registerHandler("favMeow", (data, function) -> {
            try {
                JSONObject json = new JSONObject(data);
                int meow_id = json.getInt("meow_id");
                int category = json.getInt("category");
                MonoUrlDispatchUtils.favMeow(getContext(), meow_id, category, function);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Returned so a caller can keep a bridge for a web view other than mWebView.
        return bridge;
    }
}
