/*
 * Presents a share sheet that sends one piece of app content to QQ/Qzone, WeChat, Weibo, the
 * clipboard or the system chooser. Static launch helpers pick a share-object builder for the
 * content type, store it and any ready-made bitmap in static fields, and start the activity with
 * an "itemID" extra. onCreate reads those statics, wires the buttons and, when no bitmap was
 * handed over, prefetches the share image. A click on a WeChat or Weibo button whose thumbnail is
 * not ready shows a loading view, waits for the image and for a minimum display time, then shares.
 * Every completed share closes the activity.
 */
package com.belvono.mono.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.CommonShareInfo;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.MagazineProps;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Special;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.builder.CampaignShareObjectBuilder;
import com.belvono.mono.ui.share.builder.CollectionShareObjectBuilder;
import com.belvono.mono.ui.share.builder.CommonShareObjectBuilder;
import com.belvono.mono.ui.share.builder.DailyShareObjectBuilder;
import com.belvono.mono.ui.share.builder.GroupShareObjectBuilder;
import com.belvono.mono.ui.share.builder.ItemShareObjectBuilder;
import com.belvono.mono.ui.share.builder.MagazineMeowShareObjectBuilder;
import com.belvono.mono.ui.share.builder.MagazineShareObjectBuilder;
import com.belvono.mono.ui.share.builder.MeowShareObjectBuilder;
import com.belvono.mono.ui.share.builder.ShareableObjectListener;
import com.belvono.mono.ui.share.builder.SpecialShareObjectBuilder;
import com.belvono.mono.ui.share.view.ShimmerFrameLayout;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by the most recent launch helper just before startActivity and read in onCreate and on
     * every click, so a later launch replaces the object an open instance shares.
     */
    private static ShareableObjectListener shareObjectBuilder;

    private RelativeLayout mShareLayout;
    private ShimmerFrameLayout mShimmerContainer;
    /**
     * Hands a caller's bitmap to the next instance; initView moves it into mLargeBitmap and clears
     * it so later launches do not reuse it.
     */
    private static Bitmap sSharedBitmap;
    /**
     * Full-size image: the caller's bitmap, the downloaded image or the launcher icon; QQ image
     * shares and WeChat image shares use it.
     */
    private Bitmap mLargeBitmap;
    /**
     * 90x90 thumbnail derived from mLargeBitmap; while it is null, WeChat and Weibo clicks wait
     * for a download first.
     */
    private Bitmap mBitmap;
    private Tencent mTencent = null;
    private ShareService mShareService;
    private IWXAPI mWechatApi;

    /**
     * Set when the loading view appears and cleared when it hides; startShareWithDelay measures
     * elapsed time from it.
     */
    private Date mStartLoadingDate;

    public static final String WB_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WB_REDIRECT_URL = "https://oauth.example/oauth/sina_auth";
    public IWBAPI mWBAPI;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Minimum time the loading view stays up before a delayed share starts.
     */
    public static final int LOADING_DELAY_MILLIS = 1500;

    public static void launch(Context context, Meow meow) {
        launch(context, meow, false);
    }

    /**
     * The meow id goes into "itemID" only so onCreate accepts the launch; the shared data itself
     * travels through the static builder.
     */
    public static void launch(Context context, Meow meow, boolean isMagazineContent) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("itemID", meow.id);

        if(isMagazineContent) {
            shareObjectBuilder = MagazineMeowShareObjectBuilder.getBuilder();
        }else {
            shareObjectBuilder = MeowShareObjectBuilder.getBuilder();
        }
        shareObjectBuilder.setShareObject(meow);

        context.startActivity(intent);
    }

    public static void launchCommonShare(Context context, CommonShareInfo commonShareInfo) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("itemID", commonShareInfo.id);

        shareObjectBuilder = CommonShareObjectBuilder.getBuilder();
        shareObjectBuilder.setShareObject(commonShareInfo);

        context.startActivity(intent);
    }

    /**
     * Like launch(Context, Meow, boolean), but also hands over a ready bitmap so no image download
     * is needed.
     */
    public static void launchBitmap(Context context, Bitmap bitmap, Meow meow, boolean isMagazineContent) {
        Intent intent = new Intent(context, ShareActivity.class);
        sSharedBitmap = bitmap;

        intent.putExtra("itemID", meow.id);

        if(isMagazineContent) {
            shareObjectBuilder = MagazineMeowShareObjectBuilder.getBuilder();
        }else {
            shareObjectBuilder = MeowShareObjectBuilder.getBuilder();
        }
        shareObjectBuilder.setShareObject(meow);

        context.startActivity(intent);
    }

    public static void launchCollection(Context context, Collection collection) {
        Intent intent = new Intent(context, ShareActivity.class);

        shareObjectBuilder = CollectionShareObjectBuilder.getBuilder();
        shareObjectBuilder.setShareObject(collection);
        intent.putExtra("itemID", collection.id);

        context.startActivity(intent);
    }

    public static void launch(Context context, Item item) {
        // Passing null clears any bitmap left in sSharedBitmap, so this item is shared with its
        // downloaded image.
        launchBitmap(context, null, item);
    }

    public static void launchBitmap(Context context, Bitmap bitmap, Item item) {
        Intent intent = new Intent(context, ShareActivity.class);
        sSharedBitmap = bitmap;
        intent.putExtra("itemID", item.id);

        shareObjectBuilder = ItemShareObjectBuilder.getBuilder();
        shareObjectBuilder.setShareObject(item);

        context.startActivity(intent);
    }

    public static void launchSpecial(Context context, Special special) {
        Intent intent = new Intent(context, ShareActivity.class);

        shareObjectBuilder = SpecialShareObjectBuilder.getBuilder();
        shareObjectBuilder.setShareObject(special);
        intent.putExtra("itemID", special.id);

        context.startActivity(intent);
    }

    public static void launchDaily(Context context, TeaItem daily) {
        Intent intent = new Intent(context, ShareActivity.class);

        shareObjectBuilder = DailyShareObjectBuilder.getBuilder();
        shareObjectBuilder.setShareObject(daily);
        intent.putExtra("itemID", daily.id);

        context.startActivity(intent);
    }

    public static void launchGroup(Context context, Group group) {
        Intent intent = new Intent(context, ShareActivity.class);

        shareObjectBuilder = GroupShareObjectBuilder.getBuilder();
        shareObjectBuilder.setShareObject(group);
        intent.putExtra("itemID", group.id);

        context.startActivity(intent);
    }

    public static void launchCampaign(Context context, Campaign campaign) {
        Intent intent = new Intent(context, ShareActivity.class);

        shareObjectBuilder = CampaignShareObjectBuilder.getBuilder();
        shareObjectBuilder.setShareObject(campaign);
        intent.putExtra("itemID", campaign.id);

        context.startActivity(intent);
    }

    public static void launchLink(Context context, Meow meow) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("itemID", meow.id);

        shareObjectBuilder = MeowShareObjectBuilder.getBuilder();
        shareObjectBuilder.setShareObject(meow);

        context.startActivity(intent);
    }

    /**
     * Writes id and title into the caller's MagazineProps before handing it to the builder, so the
     * caller sees the change.
     */
    public static void launchMagazine(Context context, int id, String title, MagazineProps magazineProps) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("itemID", id);

        magazineProps.id = id;
        magazineProps.title = title;

        shareObjectBuilder = MagazineShareObjectBuilder.getBuilder();
        shareObjectBuilder.setShareObject(magazineProps);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_layout);

        // Without the "itemID" extra the activity closes at once; every launch helper sets it.
        if (getIntent().hasExtra("itemID")) {
            initWeiboSdk();
            initView();
        } else {
            onBackPressed();
        }
    }

    /**
     * Wires the six share buttons and the background frame, picks the loading indicator for the
     * platform version, and prepares the share images.
     */
    public void initView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame);
        TextView shareToFriends = (TextView) findViewById(R.id.share_friends);
        TextView shareToQQOrQZone = (TextView) findViewById(R.id.share_qq_or_qzone);
        TextView shareToWeibo = (TextView) findViewById(R.id.share_weibo);
        TextView shareToWeixin = (TextView) findViewById(R.id.share_wechat);
        TextView copyLink = (TextView) findViewById(R.id.share_link);
        TextView shareToMore = (TextView) findViewById(R.id.share_more);
        mShareLayout = (RelativeLayout) findViewById(R.id.share_layout);

        // Below Jelly Bean mShimmerContainer stays null, and showLoadingView and hiddenLoadingView
        // then fall back to LoadingFragment.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mShimmerContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer);
            mShimmerContainer.setDuration(750);
        }

        // Three buttons share the first slide-in animation and the other three the second one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            Animation animSecond = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_second);
            shareToQQOrQZone.setAnimation(anim);
            shareToWeixin.setAnimation(anim);
            shareToFriends.setAnimation(anim);
            copyLink.setAnimation(animSecond);
            shareToMore.setAnimation(animSecond);
            shareToWeibo.setAnimation(animSecond);
        }

        shareToQQOrQZone.setOnClickListener(this);
        shareToMore.setOnClickListener(this);
        copyLink.setOnClickListener(this);
        shareToWeixin.setOnClickListener(this);
        shareToWeibo.setOnClickListener(this);
        shareToFriends.setOnClickListener(this);
        frameLayout.setOnClickListener(this);

        // Takes the handed-over bitmap and clears the static so it cannot leak into the next
        // launch.
        mLargeBitmap = sSharedBitmap;
        sSharedBitmap = null;

        mShareService = new ShareService(this);
        mShareService.shareableObject = shareObjectBuilder;
        // With no bitmap, the image is prefetched; the null view makes startShareWithDelay do
        // nothing, so nothing is shared yet.
        if (mLargeBitmap == null) {
            downloadImageAndShare(null);
        } else {
            // A caller's bitmap is cropped and scaled to the 90x90 thumbnail at once, so later
            // WeChat clicks share without waiting.
            mBitmap = Bitmap.createScaledBitmap(ImageUtils.cropImage(mLargeBitmap), 90, 90, true);
            shareObjectBuilder.setLargeImageForShare(mLargeBitmap);
        }
    }

    /**
     * Creates and registers the Weibo API once per instance, with the app key, redirect URL and
     * requested scopes.
     */
    public void initWeiboSdk() {
        if (mWBAPI == null) {
            AuthInfo authInfo = new AuthInfo(this, WB_APP_KEY, WB_REDIRECT_URL, "follow_app_official_microblog" + ", " + "email");
            mWBAPI = WBAPIFactory.createWBAPI(this);
            mWBAPI.registerApp(this, authInfo);
        }
    }

    /**
     * Loads the builder's image URL through the shared ImageLoader and fills mLargeBitmap and
     * mBitmap, then calls startShareWithDelay with shareButton, which shares only when shareButton
     * is not null.
     */
    private void downloadImageAndShare(final View shareButton) {
        if (shareObjectBuilder != null) {
            if (!TextUtils.isEmpty(shareObjectBuilder.getImageUrlForShare())) {
                ImageLoader.getInstance().loadImage(shareObjectBuilder.getImageUrlForShare(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // A load that succeeds without a bitmap leaves the images
                                // untouched but still continues to the share, as a failed load
                                // does, so the click is not dropped.
                                if (loadedImage != null) {
                                    mLargeBitmap = loadedImage;
                                    mBitmap = Bitmap.createScaledBitmap(ImageUtils.cropImage(mLargeBitmap), 90, 90, true);
                                    shareObjectBuilder.setLargeImageForShare(mLargeBitmap);
                                }
                                startShareWithDelay(shareButton);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                startShareWithDelay(shareButton);
                            }
                        });
            } else {
                // With no image URL the launcher icon is used; it is scaled to 90x90 without
                // cropping, unlike downloaded images.
                mLargeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                mBitmap = Bitmap.createScaledBitmap(mLargeBitmap, 90, 90, true);
                shareObjectBuilder.setLargeImageForShare(mLargeBitmap);
                startShareWithDelay(shareButton);
            }
        }
    }

    /**
     * Delays the share until the loading view has been visible for at least LOADING_DELAY_MILLIS.
     * showLoadingView must have run first, because elapsed time is measured from
     * mStartLoadingDate.
     */
    private void startShareWithDelay(final View view) {
        if (view != null) {
            // If loading began 400 ms ago, remaining = 1500 - 400 = 1100 and the share is posted
            // 1100 ms later; after 2000 ms, remaining = -500 and the share runs at once.
            long remainingTime = LOADING_DELAY_MILLIS - (new Date().getTime() - mStartLoadingDate.getTime());

            if (remainingTime <= 0) {
                hiddenLoadingView();
                // Once the minimum time has passed, the share starts at once for the clicked view.
                startShareFromView(view.getId());
            }else {
                // The Handler binds to the calling thread's Looper, and the runnable hides the
                // loading view before sharing from the clicked view.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    hiddenLoadingView();
                    startShareFromView(view.getId());
                }, remainingTime);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no launch helper has set a builder.
        if(shareObjectBuilder == null) {
            return;
        }
        int id = v.getId();
        String sharedLink = shareObjectBuilder.getSharedLinkUrl();
        // Copy link puts the shared URL on the clipboard and closes the sheet; an empty URL shows
        // a toast and keeps the sheet open.
        if (id == R.id.share_link) {
            if(!TextUtils.isEmpty(sharedLink)) {
                TextUtil.copyToClipboard(this, sharedLink, "share");
                onBackPressed();
            } else {
                ToastUtil.showMessage(this, "链接地址为空");
            }
        } else {
            String postImageUrl = shareObjectBuilder.getImageUrlForShare();
            String title = shareObjectBuilder.getSharedTitleForQQ();
            String summary = shareObjectBuilder.getSharedDescForQQ();
            // Builds the chooser text from the title, or the summary when the title is blank,
            // followed by the link. Title "A" and link "u" give "A u". If all three are blank,
            // nothing is sent and the sheet stays open.
            if(id == R.id.share_more) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(title.trim())) {
                    sb.append(title);
                } else if (!TextUtils.isEmpty(summary.trim())) {
                    sb.append(summary);
                }

                if (!TextUtils.isEmpty(sharedLink.trim())) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(sharedLink);
                }

                String shareText = sb.toString();
                if (!TextUtils.isEmpty(shareText)) {
                    shareText(shareText);
                    onBackPressed();
                }
                // Returning here skips the share_count event below.
                return;
            } else if(R.id.share_qq_or_qzone == id) {
                int actionType = 0;
                String musicUrl = null;
                if (shareObjectBuilder instanceof MeowShareObjectBuilder) {
                    final MeowShareObjectBuilder b
                            = (MeowShareObjectBuilder) shareObjectBuilder;
                    actionType = b.getShareActionType();
                    // 2: music share
                    if (actionType == 2) {
                        musicUrl = b.getMusicUrl();
                    }
                }

                switch (actionType) {
                    // 1: image share
                    case 1:
                        // Image share writes mLargeBitmap to a file in the background and shares
                        // that file path, and it does nothing when mLargeBitmap is null.
                        saveImageToLocalAndShare();
                        break;
                    case 2:
                        // A music share passes the music URL when one exists and otherwise shares
                        // like the default case.
                        if (!TextUtils.isEmpty(musicUrl)) {
                            mShareService.doShareToQQOrQzone(getTencent(), postImageUrl,
                                    sharedLink, title, summary, musicUrl);
                            onBackPressed();
                        } else {
                            mShareService.doShareToQQOrQzone(getTencent(), postImageUrl,
                                    sharedLink, title, summary, null);
                            onBackPressed();
                        }
                        break;
                    default:
                        mShareService.doShareToQQOrQzone(getTencent(), postImageUrl,
                                sharedLink, title, summary, null);
                        onBackPressed();
                        break;
                }
            } else if (R.id.frame == id) {
                onBackPressed();
            } else {
                // WeChat, Moments and Weibo buttons share at once when the thumbnail is ready;
                // otherwise the loading view is shown and the image fetched first.
                if (mBitmap != null) {
                    startShareFromView(id);
                } else {
                    showLoadingView();
                    downloadImageAndShare(v);
                }
            }

            //log
            String objectTag;
            // Logs a share_count event tagged by content type for every click that reaches here:
            // the QQ, frame, WeChat, Moments and Weibo buttons. Collections are tagged "program"
            // or "collection", and builders not matched here, such as item, special or magazine
            // builders, are tagged "meow".
            if (shareObjectBuilder instanceof
                    CampaignShareObjectBuilder) {
                objectTag = "campaign";
            } else if (shareObjectBuilder instanceof
                    DailyShareObjectBuilder) {
                objectTag = "tea";
            } else if (shareObjectBuilder instanceof
                    CollectionShareObjectBuilder) {
                objectTag = ((CollectionShareObjectBuilder) shareObjectBuilder).isProgram() ? "program" : "collection";
            } else if (shareObjectBuilder instanceof GroupShareObjectBuilder) {
                objectTag = "group";
            } else {
                objectTag = "meow";
            }
            EventLogging.onEvent(this, "share_count", objectTag);
        }
    }

    /**
     * Sends plain text through the system chooser so the user can pick any app that accepts
     * ACTION_SEND.
     */
    public void shareText(String text) {
        Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.setType("text/plain");
        startActivity(Intent.createChooser(send, "分享到"));
    }

    /**
     * Saves mLargeBitmap as a PNG under the external cache's "mono" folder on a background thread,
     * then shares that file to QQ/Qzone and closes the activity whether or not the save succeeded.
     */
    void saveImageToLocalAndShare() {
        if (mLargeBitmap != null) {
            new AsyncTask<Bitmap, Void, String>() {
                @Override
                protected void onPreExecute() {
                    showLoadingView();
                }

                @Override
                protected String doInBackground(Bitmap... bitmaps) {
                    if (bitmaps != null && bitmaps[0] != null) {
                        // Creates the folder when it is missing; if mkdir fails, a null path is
                        // returned and onPostExecute shows a failure tip.
                        String externalCacheDir = MONOApplication.getInstance().getExternalCacheDir() + "/mono";
                        File dir = new File(externalCacheDir);
                        if (!dir.exists()) {
                            boolean ret = dir.mkdir();
                            if (!ret) {
                                return null;
                            }
                        }

                        // The current time in milliseconds in the file name gives each share its
                        // own file.
                        String sharedImagePath = externalCacheDir + "/pic" + String
                                .valueOf(System.currentTimeMillis()) + ".png";
                        File saveBitmapFile = new File(sharedImagePath);
                        try (FileOutputStream fos = new FileOutputStream(saveBitmapFile)) {
                            // PNG is lossless, so the quality value 80 has no effect on the
                            // output.
                            bitmaps[0].compress(Bitmap.CompressFormat.PNG, 80, fos);
                            fos.flush();
                            fos.close();
                            return saveBitmapFile.getPath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String filePath) {
                    hiddenLoadingView();
                    if (!TextUtils.isEmpty(filePath)) {
                        mShareService.doShareImageToQQOrQzone(getTencent(), filePath);
                    } else {
                        showTips("分享失败,请重试!");
                    }
                    onBackPressed();
                }
            }.execute(mLargeBitmap);
        }
    }

    private void doShareToSinaWeibo(WeiboMultiMessage message) {
        if (mWBAPI != null) {
            mWBAPI.shareMessage(message, true);
        }
    }

    /**
     * Sends the current object to the platform of the clicked button and then always closes the
     * activity, even for an id not handled below.
     */
    private void startShareFromView(int viewId) {
        String sharedLink = shareObjectBuilder.getSharedLinkUrl();
        String title = shareObjectBuilder.getSharedTitleForQQ();
        String summary = shareObjectBuilder.getSharedDescForQQ();
        switch (viewId) {
            // The WeChat button passes true. Normal or daily meows and magazine meows send the
            // full image; meows with a music URL send a music message; everything else sends the
            // link with the 90x90 thumbnail.
            case R.id.share_wechat:
                if (shareObjectBuilder instanceof MeowShareObjectBuilder) {
                    if(((MeowShareObjectBuilder) shareObjectBuilder).isNormalOrDailyMeow() ||
                            shareObjectBuilder instanceof MagazineMeowShareObjectBuilder) {
                        mShareService.sharedImage2WeiXin(getWxApi(), mLargeBitmap, true);
                    } else if (((MeowShareObjectBuilder) shareObjectBuilder).getMusicUrl() != null) {
                        mShareService.sharedMusic2WeiXin(getWxApi(), mBitmap, true, sharedLink,
                                ((MeowShareObjectBuilder) shareObjectBuilder).getMusicUrl(),
                                title, summary);
                    } else {
                        mShareService.shared2WeiXin(getWxApi(), mBitmap, true, sharedLink,
                                title, summary);
                    }
                } else {
                    mShareService.shared2WeiXin(getWxApi(), mBitmap, true, sharedLink,
                            title, summary);
                }
                break;

            // && binds tighter than ||, so this reads (meow builder and normal/daily meow) or
            // magazine meow builder; the Moments button passes false to the same calls.
            case R.id.share_friends:
                if (shareObjectBuilder instanceof MeowShareObjectBuilder &&
                        ((MeowShareObjectBuilder) shareObjectBuilder).isNormalOrDailyMeow() ||
                        shareObjectBuilder instanceof MagazineMeowShareObjectBuilder) {
                    mShareService.sharedImage2WeiXin(getWxApi(), mLargeBitmap, false);
                } else {
                    mShareService.shared2WeiXin(getWxApi(), mBitmap, false, sharedLink, title, summary);
                }
                break;

            case R.id.share_weibo:
                // The builder supplies a ready Weibo message; nothing is sent if the Weibo API was
                // not created.
                doShareToSinaWeibo(shareObjectBuilder.getMessageForWeibo());
                break;
        }
        onBackPressed();
    }


    /**
     * Records the start time for the minimum delay, then either swaps the buttons for the shimmer
     * animation or shows LoadingFragment when no shimmer view exists.
     */
    private void showLoadingView() {
        mStartLoadingDate = new Date();
        if(mShimmerContainer != null) {
            mShimmerContainer.setVisibility(View.VISIBLE);
            mShareLayout.setVisibility(View.GONE);
            mShimmerContainer.startShimmerAnimation();
        }else {
            LoadingFragment.show(getSupportFragmentManager());
        }
    }

    /**
     * Clears the start time and undoes showLoadingView with the same platform choice.
     */
    private void hiddenLoadingView() {
        mStartLoadingDate = null;
        if(mShimmerContainer != null) {
            mShimmerContainer.setVisibility(View.GONE);
            mShareLayout.setVisibility(View.VISIBLE);
            mShimmerContainer.stopShimmerAnimation();
        }else {
            LoadingFragment.dismissLoading();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // A zero transition removes the exit animation, and finish makes sure the activity is
        // closed after super.onBackPressed.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Creates the QQ client lazily on first use. The synchronized re-check means only one instance
     * is created even if two threads call this at once.
     */
    public Tencent getTencent(){
        if (mTencent != null) {
            return mTencent;
        }
        synchronized (this) {
            if (mTencent == null) {
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            }
            return mTencent;
        }
    }

    /**
     * Creates the WeChat API lazily and registers the app id once; later calls return the same
     * instance.
     */
    public IWXAPI getWxApi() {
        if (mWechatApi != null) return mWechatApi;
        synchronized (this) {
            if (mWechatApi == null) {
                mWechatApi = WXAPIFactory.createWXAPI(this, APP_ID);
                mWechatApi.registerApp(APP_ID);
            }
            return mWechatApi;
        }
    }
}
