/*
 * Hosts one shared video player (an IjkVideoView with a MonoMediaController) inside a FrameLayout,
 * and moves it between inline list or web containers, a full-screen activity and a floating small
 * window. addVideoView attaches the view to a container. If the page URL already has a resolved
 * stream in the cache, playback starts at once; otherwise the page is loaded in a FakeVideoWebView
 * under a 15-second timeout, and onGetVideoPathSuccess caches the stream and starts it. mMeowUrl
 * is the key for the item now playing, and most visibility handlers act only when the URL they
 * receive equals it. Errors, completion and the close button all end in onExit, which detaches the
 * view and clears its state. A 200 ms poller can also report once when playback passes half the
 * video or five minutes.
 */
package com.belvono.mono.ui.tabMono.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.MeowFavedCache;
import com.belvono.mono.model.event.OnPlayVideoErrorEvent;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.ArticleActivity;
import com.belvono.mono.ui.article.view.FakeVideoWebView;
import com.belvono.mono.ui.article.view.WebViewChildContainer;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.activity.FullScreenVideoActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.ui.video.IjkVideoView;
import com.belvono.mono.ui.video.MonoMediaController;
import com.belvono.mono.ui.video.VideoControllerView;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ToastUtil;
import com.pnikosis.materialishprogress.ProgressWheel;

import ezy.assist.compat.SettingsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as listener for the player, the controller's close, full-screen and action buttons, and the
 * web view that resolves stream addresses; initView registers this one object for all of them.
 */
public class PIPVideoView extends FrameLayout implements IMediaPlayer.OnPreparedListener, View.OnClickListener
        , VideoControllerView.VideoFullScreenListener
        , IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener
        , FakeVideoWebView.OnPlayVideoClickListener
        , VideoControllerView.OnControllerClickListener {

    public static final String TAG = "PIPVideoView";

    /**
     * Process-wide instance; addVideoView and switchFullScreenVideoView do nothing until it
     * exists.
     */
    private static PIPVideoView mPipVideoView;

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static PIPVideoView getInstance() {
        return mPipVideoView;
    }

    /**
     * Lazily creates the instance; the context only matters on the first call, and later contexts
     * are ignored.
     */
    public static PIPVideoView getInstance(Context context) {
        if (mPipVideoView == null) {
            mPipVideoView = new PIPVideoView(context);
        }
        return mPipVideoView;
    }

    /**
     * Fragment that was visible when inline playback began, chosen by setAttachFragment; its
     * user-visible hint, together with its parent's, decides whether the inline player or the
     * small window is shown; stop(false) clears it.
     */
    @Nullable
    private Fragment mVideoAttachFragment;
    /**
     * View registered through setClickVideoView; updateVideoMeowView calls update on it once, then
     * drops it.
     */
    private BaseView mVideoAttachedView;
    /**
     * Activity that was current when inline playback began; updateOnActivityChanged compares new
     * activities against it.
     */
    private Activity mVideoAttachActivity;

    public static final String TAG_PIP_VIDEO_VIEW = "PIP_VIDEO_VIEW";

    /**
     * Set by setFullScreenActivityContext; while it is non-null no small window is opened, and
     * onExit finishes it.
     */
    @Nullable
    private Activity mFullScreenActivity;

    private IjkVideoView mIjkVideoView;
    private MonoMediaController mMediaController;

    private MONOApplication mApplication;

    /**
     * Last parent passed to addVideoView, including a floating-window container; switchToLineView
     * returns the player here.
     */
    private ViewGroup mNormalViewParent;
    /**
     * Page URL of the current item, which keys mVideoPathCache and every same-item check;
     * mVideoPath holds the resolved stream being played.
     */
    private String mMeowUrl;
    private String mVideoPath;

    /**
     * Maps page URL to resolved stream so revisiting an item skips the web-view lookup;
     * onGetVideoPathError removes the entry for a failing URL.
     */
    private HashMap<String, String> mVideoPathCache = new HashMap<>();
    private Handler mHandler;
    /**
     * Pending 15-second lookup timeout; stop and onGetVideoPathSuccess cancel it and set it to
     * null.
     */
    private Runnable mRunnable;
    private FrameLayout mProgressLayout;
    private ProgressWheel mProgressWheel;

    /**
     * Only non-window parents are kept here, so returning from the small window can reattach to
     * the inline container.
     */
    private ViewGroup mInlineViewParent;
    private FakeVideoWebView mFakeVideoWebView;

    /**
     * mIsWindow marks small-window mode, mIsFullScreen is flipped by toggleFullScreen,
     * mIsScrollToRecycle marks a window opened because the inline container scrolled away, and
     * mIsSwitchFragmentCausedDestroy suppresses the next scroll-triggered window after a fragment
     * switch.
     */
    private boolean mIsWindow, mIsPlaying, mIsFullScreen,
            mIsSwitchFragmentCausedDestroy, mIsScrollToRecycle;

    private ACache mACache;
    private Meow mMeow;
    private MeowFavedCache mMeowFavedCache;

    public PIPVideoView(Context context) {
        this(context, null);
    }

    public PIPVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PIPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        // A failure in the framework attach is logged and reported instead of crashing the host
        // layout.
        try {
            super.onAttachedToWindow();
        } catch (Throwable e) {
            e.printStackTrace();
            EventLogging.reportError(getContext(), e);
        }
    }

    /**
     * The layout must be inflated before the findById lookups, and the controller built before it
     * is handed to the video view.
     */
    private void initView() {
        // The tag lets other code find this view in a hierarchy with findViewWithTag.
        setTag(TAG_PIP_VIDEO_VIEW);

        // Handler() binds to the constructing thread's looper; the lookup timeout is posted here.
        mHandler = new Handler();
        mApplication = MONOApplication.getInstance();

        inflate(getContext(), R.layout.activity_fullscreen_video_layout, this);

        // Native load and profiling failures are only printed, so construction still finishes.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Favorite controller requires this
        mACache = ACache.get(getContext());
        // Locally remembered favourite IDs; when nothing is stored, an empty list is used, and
        // onFav writes the list back under the same key.
        mMeowFavedCache = (MeowFavedCache) mACache.getAsObject("meowFavedCache");
        if (mMeowFavedCache == null) {
            mMeowFavedCache = new MeowFavedCache();
            mMeowFavedCache.favedMeows = new ArrayList<String>();
        }

        // set to get the video url
        mFakeVideoWebView = new FakeVideoWebView(getContext());
        // The web view resolves a page URL into a playable stream and reports back through this
        // listener.
        mFakeVideoWebView.setOnPlayVideoClickListener(this);

        // construct the media controller
        mMediaController = new MonoMediaController(getContext(), false);
        // The same object receives controller button clicks, the close click (handled in onClick)
        // and full-screen toggles.
        mMediaController.setOnControllerClickListener(this);
        mMediaController.setControllerViewResId(R.layout.view_media_controller_large);
        mMediaController.setOnCloseListener(this);
        mMediaController.setOnVideoFullScreenListener(this);

        mIjkVideoView = (IjkVideoView) ButterKnife.findById(this, R.id.video_view);
        mProgressLayout = (FrameLayout) ButterKnife.findById(this, R.id.progress_layout);
        mProgressWheel = (ProgressWheel) ButterKnife.findById(this, R.id.progress_wheel);
        // make the ProgressWheel focusable
        mProgressWheel.setFocusable(true);
        mProgressWheel.setFocusableInTouchMode(true);

        // The video view reports prepared, error and completion events back here.
        mIjkVideoView.setMediaController(mMediaController);
        mIjkVideoView.setOnErrorListener(this);
        mIjkVideoView.setOnPreparedListener(this);
        mIjkVideoView.setOnCompletionListener(this);
    }

    /**
     * A non-empty mediaUrl starts inline playback of that page; a null or empty one moves the
     * current stream into a container marked with the "window" tag. mMeowUrl keeps its old value
     * when mediaUrl is null.
     */
    public void addVideoView(ViewGroup parent, String mediaUrl) {
        if (null != parent && !"window".equals(parent.getTag())) {
            mInlineViewParent = parent;
        }
        mNormalViewParent = parent;
        if (mediaUrl != null) {
            mMeowUrl = mediaUrl;
        }

        // The parent fields are written before this check, so a null parent also clears
        // mNormalViewParent.
        if (parent == null || mPipVideoView == null) {
            return;
        }

        // A View can have only one parent, and addView throws if it already has one, so the view
        // is detached from any other container first.
        if (getParent() != null && !getParent().equals(parent)) {
            removeVideoView();
        }

        if (getParent() == null) {
            // The video surface stays invisible until onPrepared or restart shows it; the render
            // z-order follows whether the host is a WebViewChildContainer.
            mIjkVideoView.setVisibility(INVISIBLE);
            mPipVideoView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            mIjkVideoView.toggleRenderViewZOrder(parent instanceof WebViewChildContainer);
            parent.addView(mPipVideoView);
        }

        if (!TextUtils.isEmpty(mediaUrl)) {
            // Inline mode resets the window flags and records the fragment and activity against
            // which later visibility changes are checked.
            mIsWindow = false;
            mIsScrollToRecycle = false;
            setAttachFragment();
            Activity activity = mApplication.getCurrentActivity();
            if (activity != null) {
                mVideoAttachActivity = activity;
            }
            String videoPath = mVideoPathCache.get(mediaUrl);
            // Cache hit: restart plays it, or only unhides the view when the path is already
            // playing. Cache miss: show the spinner, pause the old video without clearing the
            // state just set, load the page, and post a 15-second timeout that reports an error
            // for this URL.
            if (!TextUtils.isEmpty(videoPath)) {
                restart(videoPath);
            } else {
                mProgressLayout.setVisibility(VISIBLE);
                mProgressWheel.requestFocus();
                mProgressWheel.spin();
                mPipVideoView.stop(true);
                mFakeVideoWebView.loadUrl(mediaUrl, ApiClient.getMonoHeaders(getContext(), mediaUrl));
                mRunnable = () -> onGetVideoPathError(mediaUrl);
                mHandler.postDelayed(mRunnable, 15 * 1000);
            }
        } else {
            // Window mode needs an already resolved stream; without one the error path runs with a
            // null URL, which shows a toast and exits after a second.
            if (TextUtils.isEmpty(mVideoPath)) {
                onGetVideoPathError(null);
                return;
            }
            mIsWindow = true;
            mIjkVideoView.setVisibility(VISIBLE);
        }
        mIsPlaying = true;
        // The window keeps the current full-screen flag, while inline playback always clears it.
        if (!mIsWindow) {
            mIsFullScreen = false;
        }
        toggleMediaControllerLayout(mIsWindow ? R.layout.view_media_controller_small
                : R.layout.view_media_controller_large);

        // The poller only starts if setCallback was called before this; any earlier poller is
        // cancelled so only one runs. It fires the callback once and then nulls it, but keeps
        // ticking until stopCheckReach.
        if (callback != null) {
            if (mSubscribe != null && !mSubscribe.isUnsubscribed()) {
                mSubscribe.unsubscribe();
            }
            mSubscribe = Observable.interval(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(some -> {
                        if (isReachMaxPlayPosition()) {
                            if (callback != null) {
                                callback.onReach();
                                callback = null;
                            }
                        }
                    });
        }
    }

    private OnReachMaxCallback callback;
    private Subscription mSubscribe;

    public void setCallback(OnReachMaxCallback callback) {
        this.callback = callback;
    }

    /**
     * Example: with an 8-minute video (480000 ms), position 240000 passes the half mark; with a
     * 20-minute video, position 300000 passes the five-minute rule before the half. A duration or
     * position of 0 gives false.
     */
    public boolean isReachMaxPlayPosition() {
        int duration = mIjkVideoView.getDuration();
        int pos = mIjkVideoView.getCurrentPosition();
        return duration > 0 && pos > 0 && (pos >= duration / 2 || pos >= 5 * 60 * 1000);
    }

    /**
     * Seeding the cache with an already known stream makes addVideoView take the cache-hit branch
     * and skip the page load; a null container does nothing at all.
     */
    public void addWebViewVideoView(ViewGroup mediaContainer, final String url, final String videoPath) {
        if (mediaContainer != null) {
            mMeowUrl = url;
            if (!TextUtils.isEmpty(videoPath)) {
                mVideoPathCache.put(url, videoPath);
            }
            addVideoView(mediaContainer, url);
        }
    }

    /**
     * Uses the first child fragment whose user-visible hint is true, falling back to the current
     * fragment itself. With no current fragment or no host, the previous value stays, and
     * exceptions are only printed.
     */
    private void setAttachFragment() {
        try {
            Fragment currentFragment = mApplication.getCurrentFragment();

            if (currentFragment != null && currentFragment.getHost() != null) {
                FragmentManager fmgr = currentFragment.getChildFragmentManager();
                if (fmgr != null && fmgr.getFragments() != null && !fmgr.getFragments().isEmpty()) {
                    for (Fragment fragment : fmgr.getFragments()) {
                        if (fragment != null && fragment.getUserVisibleHint()) {
                            mVideoAttachFragment = fragment;
                            return;
                        }
                    }
                    mVideoAttachFragment = currentFragment;
                } else {
                    mVideoAttachFragment = currentFragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new, different path shows the spinner, pauses, and starts the stream; a null or identical
     * path only unhides the surface, so the running playback continues in its new container.
     */
    private void restart(@Nullable String videoPath) {
        if (videoPath != null && !videoPath.equals(mVideoPath)) {
            mProgressLayout.setVisibility(VISIBLE);
            mProgressWheel.requestFocus();
            mProgressWheel.spin();
            mPipVideoView.stop(true);
            mPipVideoView.start(videoPath);
        } else {
            mIjkVideoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Moves the view into a new parent without touching layout params, mode flags or playback.
     */
    public void switchFullScreenVideoView(ViewGroup parent) {
        if (parent == null || mPipVideoView == null) {
            return;
        }
        if (getParent() != null && !getParent().equals(parent)) {
            removeVideoView();
        }
        if (getParent() == null) {
            parent.addView(mPipVideoView);
        }
    }

    public void removeVideoView() {
        if (mPipVideoView != null) {
            ViewParent parent = getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(mPipVideoView);
            }
        }
    }

    /**
     * Paths starting with "https" (any case) go through setVideoURI, and all others through
     * setVideoPath. mVideoPath is stored even when empty, which prevents a later window switch.
     * Background music is paused once video starts, and failures are only printed.
     */
    public void start(String videoPath) {
        try {
            mVideoPath = videoPath;
            if (mIjkVideoView != null && !TextUtils.isEmpty(videoPath)) {
                if (videoPath.toLowerCase().startsWith("https")) {
                    mIjkVideoView.setVideoURI(Uri.parse(videoPath));
                } else {
                    mIjkVideoView.setVideoPath(videoPath);
                }
                mIjkVideoView.start();

                MusicService musicServiceBinder = MONOApplication.getInstance().mMusicService;
                if (musicServiceBinder != null && musicServiceBinder.isPlaying()) {
                    musicServiceBinder.pausePlayback();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (mIjkVideoView != null) {
            mIjkVideoView.pause();
        }
    }

    public void suspend() {
        if (mIjkVideoView != null) {
            mIjkVideoView.suspend();
        }
    }

    public void resume() {
        if (mIjkVideoView != null) {
            mIjkVideoView.resume();
        }
    }

    /**
     * Only hides the floating window in window mode; playback itself is not paused.
     */
    public void pauseWindow() {
        if (mIsWindow) {
            stopWindowService();
        }
    }

    /**
     * Only acts while playing: it pauses and asks the user, then resumes on confirm or tears
     * everything down on decline.
     */
    public void OnNetWorkChangedTips() {
        if (mIjkVideoView != null && mIjkVideoView.isPlaying()) {
            mIjkVideoView.pause();
            DialogUtil.showGPRSFlowTips(getContext(),
                    (dialog, which) -> {
                        if (mIjkVideoView != null) {
                            mIjkVideoView.start();
                        }
                    },
                    (dialog, which) -> onExit());
        }
    }

    /**
     * A paused player is torn down rather than reshown; a playing one in window mode gets its
     * floating window back.
     */
    public void resumeWindow() {
        if (mIjkVideoView != null && !mIjkVideoView.isPlaying()) {
            onExit();
        } else if (mIsWindow) {
            startWindowService();
        }
    }

    /**
     * Hides the window before onExit so no floating window remains after teardown.
     */
    public void onApplicationSuspend() {
        pauseWindow();

        onExit();
    }

    public void onApplicationResume() {
    }

    /**
     * Both modes cancel the lookup timeout, hide this item's window and pause. false also stops
     * the spinner and clears every per-item field; true keeps them so a new lookup can go on.
     * hideSmallWindow must run before mMeowUrl is cleared, since it compares against it.
     */
    public void stop(boolean isOnPreparedThenGetVideoError) {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        hideSmallWindow(mMeowUrl);
        if (!isOnPreparedThenGetVideoError) {
            if (mProgressWheel != null) {
                mProgressWheel.clearFocus();
                mProgressWheel.stopSpinning();
                mProgressWheel.clearAnimation();
            }
            if (mProgressLayout != null) {
                mProgressLayout.setVisibility(GONE);
            }

            mInlineViewParent = null;
            mNormalViewParent = null;
            mMeowUrl = null;
            mVideoPath = null;
            mVideoAttachFragment = null;
            mVideoAttachActivity = null;
            mIsWindow = false;
            mIsPlaying = false;
            mIsFullScreen = false;
        }
        if (mIjkVideoView != null) {
            mIjkVideoView.pause();
        }
    }

    /**
     * Clears all state and then releases the player fully, unlike stop, which only pauses.
     */
    public void destroy() {
        stop(false);
        if (mIjkVideoView != null) {
            mIjkVideoView.stopPlayback();
            mIjkVideoView.release(true);
            mIjkVideoView.stopBackgroundPlay();
        }
    }

    /**
     * Ends the native profiling started in initView.
     */
    public void onExitApp() {
        destroy();

        IjkMediaPlayer.native_profileEnd();
    }

    /*
     * media player callback
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The check runs when the player reports ready, but the surface and spinner only switch
        // after one second, on a new handler bound to the calling thread's looper.
        if (mProgressLayout != null && !TextUtils.isEmpty(mVideoPath)) {
            new Handler().postDelayed(() -> {
                mIjkVideoView.setVisibility(VISIBLE);
                mProgressLayout.setVisibility(GONE);
            }, 1000);
        }
    }

    /**
     * Reaching the end tears everything down, the same as pressing close.
     */
    public void onCompletion(IMediaPlayer mp) {
        onExit();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
        onGetVideoPathError(mFakeVideoWebView != null ? mFakeVideoWebView.getUrl() : null);
        return true;
    }

    public void stopPlayingWhenPaused() {
        if (mIjkVideoView != null && !mIjkVideoView.isPlaying()) {
            onExit();
        }
    }

    /**
     * Order: hide the surface, finish any full-screen activity and restore the large controller,
     * detach, release the player and clear its state, then stop the reach poller.
     */
    public void onExit() {
        if (mIjkVideoView != null) {
            mIjkVideoView.setVisibility(INVISIBLE);
        }
        if (mFullScreenActivity != null) {
            mFullScreenActivity.finish();
            toggleMediaControllerLayout(R.layout.view_media_controller_large);
        }

        removeVideoView();
        destroy();
        stopCheckReach();
    }

    /**
     * Cancels the poller and drops the callback, so a new setCallback is needed before the next
     * addVideoView.
     */
    public void stopCheckReach() {
        if (mSubscribe != null) {
            if (!mSubscribe.isUnsubscribed()) {
                mSubscribe.unsubscribe();
            }
            mSubscribe = null;
        }
        if (callback != null) {
            callback = null;
        }
    }

    /**
     * A refresh stops inline playback but leaves a small window running.
     */
    public void onRefreshAction() {
        if (mIjkVideoView != null && !mIsWindow) {
            onExit();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the controller's close button ends playback here.
        if (v.getId() == R.id.btn_close) {
            onExit();
        }
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Exiting restores the window when in window mode, finishes the full-screen activity, moves
     * the player back to its normal parent and picks the matching controller. Entering hides the
     * window, launches the full-screen activity and syncs the favourite icon. The flag flips after
     * either branch.
     */
    @Override
    public void toggleFullScreen() {
        if (mIsFullScreen) { // exit full screen
            resumeWindow();
            if (mFullScreenActivity != null) {
                mFullScreenActivity.finish();
            }

            switchToLineView();
            toggleMediaControllerLayout(mIsWindow ? R.layout.view_media_controller_small :
                    R.layout.view_media_controller_large);
        } else { // enter full screen
            pauseWindow();

            //建立全屏播放activity
            FullScreenVideoActivity.launchFullScreenVideoActivity(getContext());

            // controller的收藏状态在全屏播放有进行改变，这里记录一下然后应用到全屏的控制器上
            if (mMeowFavedCache != null && mMeow != null) {
                // Counts as favourited if the ID is in the local cache or the item says so itself.
                boolean shouldFavorite = mMeowFavedCache.favedMeows.contains(String.valueOf(mMeow.id))
                        || mMeow.isFaved;
                mMediaController.toggleFavIcon(shouldFavorite);
            }
        }
        mIsFullScreen = !mIsFullScreen;
    }

    /**
     * 切换为全屏状态的控制栏
     */
    public void toggleFullScreenControllerLayout() {
        toggleMediaControllerLayout(R.layout.view_media_controller_full_screen_change);
    }

    /**
     * Setting the controller again on the video view makes the new layout take effect.
     */
    private void toggleMediaControllerLayout(int resId) {
        if (mMediaController != null && mIjkVideoView != null) {
            mMediaController.setControllerViewResId(resId);
            mIjkVideoView.setMediaController(mMediaController);
        }
    }

    /**
     * 非小窗播放时，把播放界面放回普通的父布局
     */
    public void switchToLineView() {
        // In window mode the player stays in the window container.
        if (!mIsWindow && mNormalViewParent != null) {
            switchFullScreenVideoView(mNormalViewParent);
        }
    }

    public void performToggleFullScreen() {
        mMediaController.performToggleFullScreen();
    }

    public void setFullScreenActivityContext(@Nullable Activity context) {
        this.mFullScreenActivity = context;
    }

    /**
     * 列表界面中更新播放界面的位置
     */
    public void updateListItemWindowView(ViewGroup mediaContainer, String url) {
        Activity currentActivity = MONOApplication.getInstance().getCurrentActivity();
        // && binds tighter than ||, but a null activity matches no instanceof check, so it still
        // falls through to the update.
        if (currentActivity != null && currentActivity instanceof ArticleActivity ||
                currentActivity instanceof FullScreenVideoActivity || currentActivity instanceof MeowDetailActivity) {
            // 在这些页面内不需要更新
        } else {
            updateWindowView(mediaContainer, url);
        }
    }

    /**
     * 体验页面显示以后，判断是否要在该处显示播放界面，需要的话进行更新的播放界面位置
     */
    public void updateWindowView(ViewGroup mediaContainer, String url) {
        // Only for the current item outside full screen. When the attach fragment and its parent
        // are both visible, the window is hidden, and the player moves to mediaContainer only if
        // it is already attached and that container differs from the last parent.
        if (!mIsFullScreen && !TextUtils.isEmpty(mMeowUrl) && mMeowUrl.equals(url)) {
            mIsScrollToRecycle = false;

            boolean isFragmentVisible = true;
            if (mVideoAttachFragment != null) {
                isFragmentVisible = mVideoAttachFragment.getUserVisibleHint();
                if (mVideoAttachFragment.getParentFragment() != null) {
                    isFragmentVisible &= mVideoAttachFragment.getParentFragment().getUserVisibleHint();
                }
            }

            if (isFragmentVisible) {
                hideSmallWindow(url);
                if (getParent() != null && mNormalViewParent != null && !mNormalViewParent.equals(mediaContainer)) {
                    addVideoView(mediaContainer, url);
                }
            }
        }
    }

    //获取视频地址成功的回调
    @Override
    public void onGetVideoPathSuccess(String url, String videoPath) { // url: webpage address, videoPath: actual video address
        // Cancels the timeout first so a late timeout cannot report an error after success, then
        // caches the stream and plays it.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        mIsPlaying = true;
        mVideoPathCache.put(url, videoPath);
        restart(videoPath);
    }

    //获取视频地址失败的回调
    @Override
    public void onGetVideoPathError(String url) {
        // Dropping the cache entry forces a fresh lookup next time. The posted event carries the
        // URL with "get_video/" removed, and onExit runs a second later on the main looper
        // whatever thread calls this.
        mIsPlaying = false;
        if (!TextUtils.isEmpty(url)) {
            if (mVideoPathCache != null) {
                mVideoPathCache.remove(url);
            }
            EventBus.getDefault().post(new OnPlayVideoErrorEvent(url.replace("get_video/", "")));
        }
        ToastUtil.showLongMessage(getContext(), "播放失败，请打开网页在浏览器中播放");
        new Handler(Looper.getMainLooper()).postDelayed(this::onExit, 1000);
    }

    /**
     * 页面滚动导致播放控件被回收时，视频在播放则显示小窗，否则关闭
     */
    public void ShowScrollSmallWindow(String mediaUrl) {
        // Skipped while a full-screen or article activity is current. For the current item, a
        // playing video moves to the window unless a fragment switch set the suppression flag,
        // which is cleared either way; a paused video is torn down.
        Activity currentActivity = MONOApplication.getInstance().getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof FullScreenVideoActivity
                || currentActivity instanceof ArticleActivity) {
            // currentActivity是在播放状态需要进入的页面
        } else {
            if (mIsPlaying && mFullScreenActivity == null
                    && !TextUtils.isEmpty(mMeowUrl) && mMeowUrl.equals(mediaUrl)) {
                if (mIjkVideoView != null && mIjkVideoView.isPlaying()) {
                    if (!mIsSwitchFragmentCausedDestroy) {
                        mIsScrollToRecycle = true;
                        startWindowService();
                    }
                    mIsSwitchFragmentCausedDestroy = false;
                } else {
                    onExit();
                }
            }
        }
    }

    /**
     * 视频正在播放时显示小窗，否则关闭
     */
    public void showSmallWindow(String url) {
        // Same rule as the scroll case but without the activity and suppression checks.
        if (mIsPlaying && mFullScreenActivity == null
                && !TextUtils.isEmpty(mMeowUrl) && mMeowUrl.equals(url)) {
            if (mIjkVideoView != null && mIjkVideoView.isPlaying()) {
                startWindowService();
            } else {
                onExit();
            }
        }
    }

    /**
     * 隐藏当前视频的小窗
     */
    public void hideSmallWindow(String url) {
        // Only the current item's window is hidden; other URLs are ignored.
        if (!TextUtils.isEmpty(mMeowUrl) && mMeowUrl.equals(url)) {
            stopWindowService();
        }
    }

    private void startWindowService() {
        // Without overlay permission no window can be drawn, so playback is torn down and the user
        // is told it needs to be enabled in settings.
        boolean isGrantSuccess = SettingsCompat.canDrawOverlays(getContext());
        if (isGrantSuccess) {
            FloatWindowToast.getInstance(getContext()).show();
        } else {
            onExit();

            ToastUtil.showLongMessage(getContext(), "小窗需要悬浮窗权限，可在设置中跳转开启。");
        }
    }

    private void stopWindowService() {
        // Uses only an existing window instance and never creates one.
        FloatWindowToast mFloatWindowToast = FloatWindowToast.getFloatWindowToast();
        if (mFloatWindowToast != null) {
            mFloatWindowToast.hide();
        }
    }

    /**
     * True when the given page is the one now playing.
     */
    public boolean IfNeedEntryWebPlay(String meowUrl) {
        return mIsPlaying && !TextUtils.isEmpty(mMeowUrl) && mMeowUrl.equals(meowUrl);
    }

    /**
     * 在前端页面中fragment，可见状态改变的时候调用
     */
    public void updateOnFragmentVisibleChanged(Fragment fragment) {
        // Visible: a window opened by something other than scrolling returns inline when the
        // changed fragment is the attach fragment or its parent, and the suppression flag stops
        // the coming scroll callback from reopening the window. Hidden: inline playback moves to
        // the window when another fragment changed.
        if (fragment != null && mVideoAttachFragment != null) {
            boolean isFragmentVisible = mVideoAttachFragment.getUserVisibleHint();
            if (mVideoAttachFragment.getParentFragment() != null) {
                isFragmentVisible &= mVideoAttachFragment.getParentFragment().getUserVisibleHint();
            }

            if (isFragmentVisible) {
                // 体验列表回切或回到首页
                if (mIsWindow && !mIsScrollToRecycle && (fragment.equals(mVideoAttachFragment)
                        || fragment.equals(mVideoAttachFragment.getParentFragment()))) {
                    mIsSwitchFragmentCausedDestroy = true;
                    hideSmallWindow(mMeowUrl);
                    if (mInlineViewParent != null) {
                        addVideoView(mInlineViewParent, mMeowUrl);
                    }
                }
            } else {
                // 离开体验列表或首页
                if (!mIsWindow && !fragment.equals(mVideoAttachFragment)) {
                    showSmallWindow(mMeowUrl);
                }
            }
        }
    }

    public void updateOnActivityChanged(Activity activity) {
        // Back in the playback activity, a window not caused by scrolling returns inline if the
        // attach fragment is visible. In another activity, unless it hosts the clicked view,
        // inline playback moves to the window.
        if (mVideoAttachActivity != null) {
            if (mVideoAttachActivity.equals(activity)) {
                // 回到视频播放的Activity
                if (mIsWindow && !mIsScrollToRecycle) {
                    boolean isFragmentVisible = true;
                    if (mVideoAttachFragment != null) {
                        isFragmentVisible = mVideoAttachFragment.getUserVisibleHint();
                        if (mVideoAttachFragment.getParentFragment() != null) {
                            isFragmentVisible &= mVideoAttachFragment.getParentFragment().getUserVisibleHint();
                        }
                    }
                    if (isFragmentVisible) {
                        hideSmallWindow(mMeowUrl);
                        if (mInlineViewParent != null) {
                            addVideoView(mInlineViewParent, mMeowUrl);
                        }
                    }
                }
            } else if (mVideoAttachedView == null || mVideoAttachedView.getContext() == null ||
                    !mVideoAttachedView.getContext().equals(activity)) {
                // 切换到其他Activity时显示小窗
                if (!mIsWindow) {
                    showSmallWindow(mMeowUrl);
                }
            }
        }
    }

    /**
     * 进入视频页面时显示小窗
     */
    public void entryVideoActivity() {
        // Inline playback becomes a small window; it is torn down when paused.
        if (!mIsWindow) {
            showSmallWindow(mMeowUrl);
        }
    }

    /**
     * 更新点击播放的控件
     */
    public void updateVideoMeowView(String meowUrl) {
        // One-shot: the clicked view is updated only if it belongs to the current activity, then
        // forgotten.
        if (mIsPlaying && !TextUtils.isEmpty(mMeowUrl) && mMeowUrl.equals(meowUrl)) {
            if (mVideoAttachedView != null) {
                Context context = mVideoAttachedView.getContext();
                if (context != null && context.equals(MONOApplication.getInstance().getCurrentActivity())) {
                    mVideoAttachedView.update();
                    mVideoAttachedView = null;
                }
            }
        }
    }

    public void setClickVideoView(BaseView clickedView) {
        this.mVideoAttachedView = clickedView;
    }

    public void updateWebVideoView(ViewGroup mediaContainer, String meowUrl) {
        // Moves the current item's player from the window into the web page's container.
        if (mIsPlaying && !TextUtils.isEmpty(mMeowUrl) && mMeowUrl.equals(meowUrl)) {
            hideSmallWindow(meowUrl);
            addVideoView(mediaContainer, meowUrl);
        }
    }

    /**
     * Notified once when isReachMaxPlayPosition first holds during polling.
     */
    public interface OnReachMaxCallback {
        void onReach();
    }

    public void setMeow(@Nullable Meow meow) {
        this.mMeow = meow;
    }

    /*
     * MediaController OnControllerClick callback
     */
    private boolean isFaved;

    @Override
    public void onFav() {
        // isFaved is a field because the async callbacks read it to pick the toast text and to
        // decide how the cache changes.
        if (mMeowFavedCache != null && mMeow != null) {
            isFaved = mMeowFavedCache.favedMeows.contains(String.valueOf(mMeow.id))
                    || mMeow.isFaved;

            // Anonymous users cannot favourite: full screen is toggled, playback paused and login
            // opened.
            if (AppUserContext.sharedContext().isAnonymityUser()) {
                toggleFullScreen();
                mIjkVideoView.pause();

                if (getContext() instanceof Activity) {
                    LoginActivity.launchLoginActivity(getContext());
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                }
                return;
            }

            // Sends "unlike" when already favourited and "like" otherwise.
            Action action = new Action(mMeow.id, mMeow.getObjectType(),
                    isFaved ? "unlike" : "like");
            ApiClient.init()
                    .favoriteAction(action)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultCode -> {
                                if (resultCode.isSuccess()) {
                                    ToastUtil.showMessage(getContext(),
                                            isFaved ? "取消收藏成功" : "收藏成功");
                                    if (isFaved) {
                                        mMeowFavedCache.favedMeows.remove(String.valueOf(mMeow.id));
                                        isFaved = false;
                                    } else {
                                        // The local list is capped at 200 by dropping the oldest
                                        // entry first; with 200 stored, one is removed and one
                                        // added, so it stays at 200.
                                        int ACACHE_MAX_SIZE = 200;
                                        if (mMeowFavedCache.favedMeows.size() >= ACACHE_MAX_SIZE) {
                                            mMeowFavedCache.favedMeows.remove(0);
                                        }
                                        mMeowFavedCache.favedMeows.add(String.valueOf(mMeow.id));
                                        isFaved = true;
                                    }
                                    // Saving after each change keeps the list in ACache in step
                                    // with the controller icon.
                                    mACache.put("meowFavedCache", mMeowFavedCache);

                                    mMediaController.toggleFavIcon(isFaved);
                                }
                            },
                            new ErrorHandlerProxy(throwable -> ToastUtil.showMessage(
                                    getContext(), isFaved ? "取消收藏失败" : "收藏失败")));
        }
    }

    @Override
    public void onShare() {
        if (mMeow != null) {
            ShareActivity.launch(getContext(), mMeow);

            // Playback pauses once the share screen has been launched.
            mIjkVideoView.pause();
        }
    }

    @Override
    public void onComment() {
        if (mMeow != null) {
            // The comment screen opens half a second later, on a handler bound to the calling
            // thread.
            new Handler().postDelayed(() ->
                    MeowDetailActivity.launchMeowCommentActivity(getContext(), mMeow, true), 500);
        }
    }

    public void dealWithEntryRecMeow(String mMeowUrl) {
        // Tears playback down half a second later when the recommended item's URL matches the
        // current meow.
        if (mMeow != null && mMeow.getMeowUrl().equals(mMeowUrl)) {
            new Handler().postDelayed(this::onExit, 500);
        }
    }

}
