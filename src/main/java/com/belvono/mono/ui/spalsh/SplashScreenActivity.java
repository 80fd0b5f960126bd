/*
 * Decides where the app goes at startup. On a first launch without the "isWelcome" extra, it shows
 * a terms dialog and then the welcome video. Otherwise it sets up the splash layout, requests
 * permissions, and either registers the device or refreshes a user's token, possibly showing a
 * splash ad. An ad is shown through AdvertisementManager callbacks into showSplashVideo or
 * showSplashImage plus showAdvertisement, whose countdown, skip tap or ad tap each lead onward.
 * Onward launches go through LaunchMainActivity, which runs dispatchLinkJump first so a VIEW link
 * can open a content page instead of the main tabs.
 */
package com.belvono.mono.ui.spalsh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.app.WelcomeVideoActivity;
import com.belvono.mono.model.AdvertisementDataModel;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.OthersLinkActivity;
import com.belvono.mono.ui.base.BasePermissionActivity;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.group.GroupCpActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.video.SplashAdVideoView;
import com.belvono.mono.util.AdReportHelper;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.ViewUtil;
import com.tencent.smtt.sdk.TbsDownloader;

import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashScreenActivity extends BasePermissionActivity {

    /**
     * Upper bound in seconds on the ad countdown; a longer ad duration is clamped to this.
     */
    public static final int MAX_AD_DURATION = 6;
    /**
     * Countdown length in seconds used when the ad's duration is zero or negative.
     */
    public static final int DEFAULT_AD_DURATION = 4;

    /**
     * Created in showAdvertisement; stays null when no ad is shown, and is reset to null by
     * cancelDownTimer.
     */
    private CountDownTimer mAdCountDownTimer;
    /**
     * Set at the start of showAdvertisement and read later by its click listeners and timer.
     */
    private AdvertisementDataModel mCurrentAD;
    private AdReportHelper mAdReportHelper;
    private SplashAdVideoView mLaunchVideoView;
    private TextView mCountDownText;
    /**
     * When true, the first-run dialog is skipped and LaunchMainActivity posts the activation
     * event.
     */
    private boolean mIsWelcome;
    /**
     * Set by the skip, enter and ad-click listeners and by the timer's finish; onFinish checks it
     * so the timer only launches onward if nothing else already has.
     */
    private boolean mShowADFinished = false;
    /**
     * Read once in onCreate; chooses the welcome video over the main tabs in LaunchMainActivity.
     */
    private boolean mFirstTimeUseMono;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to false when the extra is absent.
        mIsWelcome = intent.getBooleanExtra("isWelcome", false);

        mFirstTimeUseMono = AppMiscPreference.sharedContext().isFirstTimeUseMono(this);

        // Example: first launch opened without the extra shows the dialog, and either button leads
        // to showWelcomeVideo, so this path never sets the splash layout.
        if (mFirstTimeUseMono && !mIsWelcome) {
            if (Boolean.valueOf(true)) {
                // 第一次打开，提示隐私政策相关
                final AlertDialog alertDialog = new AlertDialog.Builder(SplashScreenActivity.this)
                        .setTitle("服务协议和隐私协议")
                        .setMessage(Html.fromHtml("请您务必仔细阅读、充分理解服务协议和隐私协议的各项条款，您可以在设置中随时查看<a href=\"https://app.example/privacy\">隐私协议</a>。" +
                                "如你同意，请点击同意 "))
                        .setNegativeButton("暂不使用", (dialog, which) -> {
                            dialog.dismiss();
                            // 不使用，直接显示引导页
                            showWelcomeVideo();
                        })
                        .setPositiveButton("同意", (dialog, which) -> {
                            dialog.dismiss();
                            // 同意了服务协议，显示引导页
                            showWelcomeVideo();
                        })
                        .create();
                // The message view is looked up only after show() so that it exists; its
                // LinkMovementMethod makes the link in the HTML message tappable.
                alertDialog.show();
                ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                showWelcomeVideo();
            }
            // Skips layout, permissions, registration and ad handling for this launch.
            return;
        }

        setContentView(R.layout.activity_splash_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TbsDownloader.needDownload(this, false);
        }
        mCountDownText = findViewById(R.id.timer_text);
        mLaunchVideoView = findViewById(R.id.splash_video_view);
        // Copies the preference value onto the application instance.
        MONOApplication.getInstance().isFirstTimeUseMono = mFirstTimeUseMono;
        // The other three requests are made only when requestPhone returns true.
        if (requestPhone()) {
            requestCamera();
            requestStorage();
            requestLocation();
        }
        mAdReportHelper = new AdReportHelper(this);

        final AppUserContext context = AppUserContext.sharedContext();
        User user = context.user();
        // With no stored user, device registration is queued through setNextRunnable and calls
        // LaunchMainActivity when done, so no ad is shown on this path.
        if (user == null) {
            setNextRunnable(() -> context.registerDevice(SplashScreenActivity.this::LaunchMainActivity, SplashScreenActivity.this));
        } else {
            // Only non-anonymous users whose token is marked crucial are refreshed; the result is
            // saved with saveUserWithOutLoginState, errors are ignored, and this runs alongside
            // the ad flow below.
            if (!context.isAnonymityUser()) {
                if (user.isCrucialToken())
                    ApiClient.init().refreshUserToken()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(context::saveUserWithOutLoginState, error -> {});
            }
            // Ad dispatching
            AdvertisementDataModel advertisement = AdvertisementManager.get().availableSplashAdvertisement();
            if (advertisement == null)
                startLaunchMainActivity();
            else {
                // onPending goes onward without an ad; the video and image callbacks first show
                // the media, then the overlay and countdown.
                AdvertisementManager.get().loadImageDataForAdvertisement(advertisement, new AdvertisementManager.onAdReadyCallback() {
                    @Override
                    public void onPending() {
                        startLaunchMainActivity();
                    }

                    @Override
                    public void onVideoReady(String videoPath) {
                        showSplashVideo(videoPath);
                        showAdvertisement(advertisement);
                    }

                    @Override
                    public void onImageReady(Drawable launchImage) {
                        showSplashImage(launchImage);
                        showAdvertisement(advertisement);
                    }
                });
            }
        }
        // Runs on every path that reaches here, after the branches above have started their
        // asynchronous work.
        context.loadAppDefaultJsonWhenAppLaunching();
    }

    /**
     * Only logs screen metrics under the tag "h_bl". Example: 1080 px wide at density 3.0 gives
     * 360 dp; the int cast truncates fractions.
     */
    public void getAndroidScreenProperty() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;         // 屏幕宽度（像素）
        int screenHeight = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;                // 屏幕密度（0.75 / 1.0 / 1.5）
        int screenDensity = dm.densityDpi;    // 屏幕密度（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidthDip = (int) (screenWidth / density);        // 屏幕宽度(dp)
        int screenHeightDip = (int) (screenHeight / density);      // 屏幕高度(dp)

        Log.d("h_bl", "屏幕宽度（像素）：" + screenWidth);
        Log.d("h_bl", "屏幕高度（像素）：" + screenHeight);
        Log.d("h_bl", "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Log.d("h_bl", "屏幕密度dpi（120 / 160 / 240）：" + screenDensity);
        Log.d("h_bl", "屏幕宽度（dp）：" + screenWidthDip);
        Log.d("h_bl", "屏幕高度（dp）：" + screenHeightDip);
    }

    private void showSplashVideo(String videoPath) {
        mLaunchVideoView.setVisibility(View.VISIBLE);
        // videoPath is a local file path, so the file scheme is prepended; playback starts only
        // once the player reports it is prepared.
        mLaunchVideoView.setVideoURI(Uri.parse("file://" + videoPath));
        mLaunchVideoView.setOnPreparedListener(MediaPlayer::start);
    }

    private void showSplashImage(Drawable launchImage) {
        // GifImageView can display an animated GIF drawable as well as a static one.
        GifImageView imageView = findViewById(R.id.splash_launch_image);
        imageView.setImageDrawable(launchImage);
    }

    /**
     * Shows the ad overlay, records its shown date, wires the skip controls, sizes the bottom
     * area, sets up click-through, starts the countdown and reports a page view.
     */
    private void showAdvertisement(AdvertisementDataModel advertisement) {
        mCurrentAD = advertisement;
        View adFrame = findViewById(R.id.splash_ad_frame);
        adFrame.setVisibility(View.VISIBLE);
        AdvertisementManager.get().updateAdvertisementLastShownDateForAdvertisementID(advertisement.id);
        // Shared by the countdown text and the enter button; it opens the tabs directly, without
        // the link dispatch done in LaunchMainActivity.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowADFinished = true;
                cancelDownTimer();
                enterTabActivity();
            }
        };
        mCountDownText.setOnClickListener(onClickListener);
        findViewById(R.id.splash_mono_enter).setOnClickListener(onClickListener);
        final View bottomView = findViewById(R.id.ad_bottom);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Scales the ad to full screen width by its aspect ratio. Example: a 1080 px screen and a
        // 750x1000 ad give 1440 px, then capped at screen height. A zero width gives an infinite
        // ratio, which the cap turns into screen height.
        int adHeight = (int) (screenWidth * (mCurrentAD.height * 1.0f / mCurrentAD.width));
        adHeight = Math.min(adHeight, screenHeight);

        // Sizes the video to the same area computed for the ad.
        if (mLaunchVideoView != null) {
            mLaunchVideoView.setMeasureSize(screenWidth, adHeight);
        }

        // The bottom area takes the height left under the ad, but never less than 120 dp. Example:
        // 1920 − 1440 = 480 px.
        int bottomHeight = Math.max((screenHeight - adHeight), ViewUtil.dpToPx(120));
        ViewGroup.LayoutParams param = bottomView.getLayoutParams();
        param.width = screenWidth;
        param.height = bottomHeight;
        bottomView.setLayoutParams(param);

        // Only a non-null link makes the ad tappable; an empty link still reports the click and
        // finishes without opening a page.
        if (mCurrentAD.external_link_url != null) {
            adFrame.setOnClickListener(v -> {
                mAdReportHelper.reportADClickEvent(mCurrentAD.monitor_click_url, 1);

                mShowADFinished = true;
                cancelDownTimer();
                String url = mCurrentAD.external_link_url;
                if (!TextUtils.isEmpty(url)) {
                    // dispatchRecLinkUrlWithMain is tried first; only if it returns false is the
                    // URL opened in a web view.
                    if (!MonoUrlDispatchUtils.dispatchRecLinkUrlWithMain(SplashScreenActivity.this, url))
                        MONORouter.startWebViewActivityForExternalURLBTM(SplashScreenActivity.this, url);
                }
                // Finishes whether or not a page was opened; any link in the launch intent is not
                // consulted on this path.
                finish();
            });
        }

        // Example: duration 10 gives 6 s, 3 gives 3 s, and 0 or negative gives 4 s.
        int duration = mCurrentAD.duration > 0 ? Math.min(mCurrentAD.duration, MAX_AD_DURATION) : DEFAULT_AD_DURATION;
        mAdCountDownTimer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left, e.g. 3999 ms remaining shows "3s".
                mCountDownText.setText(String.format(Locale.CHINA, "跳过 %ds", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Avoids launching again when a skip or ad tap already moved on.
                if (!mShowADFinished) {
                    mShowADFinished = true;
                    startLaunchMainActivity();
                }
            }
        }.start();
        // One page-view report per ad shown, sent after the timer starts.
        mAdReportHelper.reportADPVEvent(mCurrentAD.monitor_pv_url, 1);
    }

    private void startLaunchMainActivity() {
        // Deferred through the base class's setNextRunnable, the same route the
        // device-registration path uses.
        setNextRunnable(() -> LaunchMainActivity());
    }

    /**
     * Order matters: a null intent does nothing, a handled link takes over, and only then does the
     * activation post and the welcome-or-tabs choice happen.
     */
    private void LaunchMainActivity() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        boolean jumpAd = dispatchLinkJump(intent);
        if (jumpAd) {
            return;
        }
        // This and the next check post independently, so with both flags set the activation event
        // is posted twice.
        if (mIsWelcome) {
            postMONONewUserActivateInfo();
        }
        if (mFirstTimeUseMono) {
            postMONONewUserActivateInfo();
            showWelcomeVideo();
        } else {
            // Waits 1000 ms, restores the window flags, then opens the tabs and fades out.
            new Handler().postDelayed(() -> {
                resumeWindowFlag();
                startActivity(new Intent(SplashScreenActivity.this, FadeTabMonoActivity.class));
                finish();
                overridePendingTransition(0, R.anim.mono_alpha);
            }, 1000);
        }
    }

    private void showWelcomeVideo() {
        startActivity(new Intent(SplashScreenActivity.this, WelcomeVideoActivity.class));
        finish();
        overridePendingTransition(0, R.anim.mono_alpha);
    }

    /**
     * A no-op below KITKAT; otherwise it forces non-fullscreen, and from Lollipop it clears
     * translucent status and lets the window draw system bar backgrounds before leaving for the
     * tabs.
     */
    private void resumeWindowFlag() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Returns true when a VIEW link with data was handled. Examples: /group/12 calls
     * launchGroup("12"), /campaign/7 opens campaign 7, /42/meow/99 calls launchMeow("42", "99"),
     * and /user/5/x opens user 5's page. Any other shape returns false.
     */
    private boolean dispatchLinkJump(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            Uri uri = intent.getData();
            List<String> pathSegments = uri.getPathSegments();
            int size = pathSegments.size();
            if (size == 2) {
                switch (pathSegments.get(0)) {
                    case "group":
                        // Returns true before the group arrives; finishing happens in
                        // launchGroup's callbacks.
                        launchGroup(uri.getLastPathSegment());
                        return true;
                    case "collection":
                        CollectionContentActivity.launchCollectionContextActivityBTM(SplashScreenActivity.this, uri.getLastPathSegment());
                        finish();
                        return true;
                    case "campaign":
                        // A campaign segment that does not parse as an int is not handled here,
                        // and the normal launch continues.
                        try {
                            CampaignContentActivity.launchCampaignContentActivityBTM(SplashScreenActivity.this, Integer.parseInt(uri.getLastPathSegment()));
                        } catch (NumberFormatException e) {
                            break;
                        }
                        finish();
                        return true;
                    default:
                        break;
                }
            } else if (size == 3) {
                // Checked before the user case, so a second segment of "meow" wins even when the
                // first is "user".
                if ("meow".equals(pathSegments.get(1))) {
                    launchMeow(pathSegments.get(0), uri.getLastPathSegment());
                    return true;
                } else if("user".equals(pathSegments.get(0))) {
                    User user = new User();
                    user.user_id = pathSegments.get(1);
                    UserLineActivity.launchUserLineBTM(SplashScreenActivity.this, user);
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the meow and routes by its type; a null result just finishes, and an error returns to
     * the app's default activity.
     */
    private void launchMeow(String articleID, String meowID) {
        ApiClient.init().articleMeowInfo(articleID, meowID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(meow -> {
                    if (meow != null) {
                        int meowType = meow.meow_type;
                        // type 6 refers to a campaign, types 1-3 open the meow detail page
                        if (meowType == Meow.REF_MEOW && meow.ref_campaign != null) {
                            CampaignContentActivity.launchCampaignContentActivityBTM(SplashScreenActivity.this, meow.ref_campaign.id);
                        } else if (meowType == Meow.DAILY_MEOW
                                || meowType == Meow.NORMAL_MEOW
                                || meowType == Meow.PICS_MEOW) {

                            MeowDetailActivity.launchMeowCommentActivityBTM(SplashScreenActivity.this, meow);
                        } else if (meowType == Meow.REC_MEOW && !TextUtils.isEmpty(meow.rec_url)) {
                            // A non-mono host goes straight to OthersLinkActivity; a mono host
                            // tries dispatchRecLinkUrl first and falls back when it returns false.
                            boolean monoHost = MonoUrlDispatchUtils.isMonoHost(meow.rec_url);
                            if (!monoHost || !MonoUrlDispatchUtils.dispatchRecLinkUrl(SplashScreenActivity.this, meow.rec_url)) {
                                OthersLinkActivity.launchOthersLinkActivityBTM(SplashScreenActivity.this, meow.id, meow.getObjectType());
                            }
                        } else {
                            // Any remaining case opens a web view, including a ref meow with no
                            // campaign or a rec meow with an empty URL.
                            MONORouter.startWebViewActivityForMeowBTM(SplashScreenActivity.this, meow);
                        }
                    }
                    // Finishes after every branch, including a null meow.
                    finish();
                }, new ErrorHandlerProxy(error -> {
                    MONORouter.backToAppDefaultActivity(SplashScreenActivity.this);
                    finish();
                }));
    }

    /**
     * Tries VIP, then topic, then discuss; any other group kind and any error return to the
     * default activity, and every outcome finishes.
     */
    private void launchGroup(String groupID) {
        ApiClient.init().groupInfo(groupID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(group -> {
                    if (group.isMonoVipGroup()) {
                        GroupCpActivity.launchGroupCpActivityBTM(SplashScreenActivity.this, group);
                    } else if (group.isTopicGroup()) {
                        GroupContentActivity.launchGroupContentActivityBTM(SplashScreenActivity.this, group);
                    } else if (group.isDiscussGroup()) {
                        GroupDiscussActivity.launchGroupDiscussActivityBTM(SplashScreenActivity.this, group);
                    } else {
                        MONORouter.backToAppDefaultActivity(SplashScreenActivity.this);
                    }
                    finish();
                }, new ErrorHandlerProxy(error -> {
                    MONORouter.backToAppDefaultActivity(SplashScreenActivity.this);
                    finish();
                }));
    }

    private void enterTabActivity() {
        startActivity(new Intent(SplashScreenActivity.this, FadeTabMonoActivity.class));
        // No transition animation, unlike the fade used in LaunchMainActivity.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sends an "activate" stat event; success and failure are only logged.
     */
    private void postMONONewUserActivateInfo() {
        ApiClient.init().statEvent(mAdReportHelper.statsEventParams("activate"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleMONONewUserActivateCallback, new ErrorHandlerProxy(this::handleMONONewUserActivateError));
    }

    private void handleMONONewUserActivateCallback(ResultCode resultCode) {
        Log.e(TAG, "postMONONewUserActivateInfo: success");
    }

    private void handleMONONewUserActivateError(Throwable throwable) {
        Log.e(TAG, "postMONONewUserActivateInfo: failure");
    }

    /**
     * Log tag is the fully qualified class name.
     */
    private static final String TAG = SplashScreenActivity.class.getName();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish cannot start a launch after destruction.
        cancelDownTimer();
    }

    /**
     * Safe to call repeatedly: nulling the field makes later calls from listeners or onDestroy do
     * nothing.
     */
    private void cancelDownTimer() {
        if (mAdCountDownTimer != null) {
            mAdCountDownTimer.cancel();
            mAdCountDownTimer = null;
        }
    }
}
