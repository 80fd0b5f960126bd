/*
 * Shows the signed-in user's card, made of name, a one-line area, gender and horoscope summary,
 * avatar and a QR code for the user's share URL. From the card the user can share it as an image,
 * save the QR code, scan a code or pick one from the album. onCreate fills the card and renders
 * the QR code to a cache file on a background thread, storing its path in mQrImagePath; saveQrCode
 * later copies that file to external storage. Sharing captures the card layout's drawing cache as
 * a bitmap, and the WeChat and Tencent clients are created on first use.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.ShareService;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.ui.ugc.ScanBarcodeActivity;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.MonoPermissionUtils;
import com.belvono.mono.util.QRCodeUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserBarcodeActivity extends BaseActivity {

    @BindView(R.id.avatar_image)
    ImageView mUserAvatar;
    @BindView(R.id.name)
    TextView mUserName;
    @BindView(R.id.desc)
    TextView mUserDesc;
    @BindView(R.id.share_user_layout)
    ViewGroup mUserShareLayout;
    @BindView(R.id.qr_image)
    ImageView mQrImage;


    /**
     * Gender codes compared with User.gender. Any other value adds no gender text to the summary.
     */
    private static final int GENDER_MEN = 1;
    private static final int GENDER_WOMEN = 2;

    private IWXAPI mWechatApi;
    private Tencent mTencent;
    private ShareService mShareService;
    /**
     * Path of the card image saved for QQ sharing. It is set on the first successful save and
     * reused afterwards, so later QQ shares send that same earlier snapshot.
     */
    private String mShareQQQRCodeImagePath;
    /**
     * Set only after QR generation succeeds; saveQrCode shows its failure toast while this is null
     * or empty.
     */
    private String mQrImagePath;

    /**
     * Share URL built from the user id in onCreate. It is encoded in the QR code and inserted into
     * the Weibo text.
     */
    private String mUserQRCodeUrl;

    public static void launchUserBarcodeActivity(Context context) {
        Intent it = new Intent(context, UserBarcodeActivity.class);
        context.startActivity(it);

        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_barcode);
        ButterKnife.bind(this);

        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        final AppUserContext appUserContext = AppUserContext.sharedContext();
        // With no user context or no user, the card keeps its layout defaults and no QR code is
        // made.
        if (appUserContext == null) {
            return;
        }

        User user = appUserContext.user();
        if (user != null) {
            String userName = user.name;
            if (!TextUtils.isEmpty(userName)) {
                mUserName.setText(userName);
            }

            String userDesc = getUserSimpleInfo(user);
            if (!TextUtils.isEmpty(userDesc)) {
                mUserDesc.setText(userDesc);
            }

            // The QR code is 100dp square and the avatar half that size. With dpToPx(100) = 300,
            // the QR code is 300px and the avatar is cropped to 150x150px.
            final int qrCodeSize = ViewUtil.dpToPx(100);
            int avatarSize = qrCodeSize / 2;
            ImageLoaderHelper.displayCropImageBySize(user.avatar_url, avatarSize, avatarSize, mUserAvatar);

            final String userId = user.user_id;
            // The user id is inserted as is; a null id becomes the text "null" in the URL.
            mUserQRCodeUrl = String.format(Locale.CHINA, "http://app.example/user/%s/share/", userId);

            // Generation runs on a new thread and the result is applied on the main thread, where
            // views may be touched. A failed generation is swallowed by the empty error handler
            // and the QR view stays blank.
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The cache file is named after the user id, so generating again for the same
                    // user targets the same path.
                    String fileCacheName = userId + ".png";
                    String cacheImagePath = new File(FileUtil.getAvailableCacheDir(), fileCacheName).getAbsolutePath();
                    boolean isCreateSuccess = QRCodeUtil.createQRImage(mUserQRCodeUrl, qrCodeSize, qrCodeSize,
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), cacheImagePath);
                    if (isCreateSuccess) {
                        subscriber.onNext(cacheImagePath);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(null);
                    }
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((final String qrImagePath) -> {
                        if (!TextUtils.isEmpty(qrImagePath)) {
                            mQrImagePath = qrImagePath;
                            mQrImage.setImageURI(Uri.parse(qrImagePath));
                        }
                    }, (Throwable throwable) -> {
                    });
        }
    }

    /**
     * Appends each part that is present, each followed by a middle dot, then cuts the last dot.
     * For example, area "深圳市", gender 2 and a non-zero horoscope give "深圳·女生·" plus the horoscope
     * text. With no parts present the result is "".
     */
    private String getUserSimpleInfo(final User user){
        StringBuilder stringBuilder = new StringBuilder();

        if (user.coordinate != null) {
            String areaName = user.coordinate.area_name;
            if (!TextUtils.isEmpty(areaName)) {
                // A trailing 市 is stripped, so "深圳市" is shown as "深圳".
                if (areaName.endsWith("市")) {
                    stringBuilder.append(areaName.substring(0, areaName.length() - 1));
                }else{
                    stringBuilder.append(areaName);
                }

                stringBuilder.append("·");
            }
        }

        int gender = user.gender;
        switch (gender) {
            case GENDER_MEN:
                stringBuilder.append("男生");
                stringBuilder.append("·");
                break;
            case GENDER_WOMEN:
                stringBuilder.append("女生");
                stringBuilder.append("·");
                break;
        }

        if (user.horoscope != 0) {
            stringBuilder.append(user.getUserHoroscope());
            stringBuilder.append("·");
        }

        // Every appended part ends with a dot, so removing the final character leaves the
        // separators only between parts.
        return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
    }

    /**
     * Back and more are handled first and return. Only the two share buttons reach the bitmap
     * capture below.
     */
    @OnClick({R.id.back_button, R.id.btn_more,
            R.id.share_wechat, R.id.share_qq_or_qzone
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_more:
                showMoreDialog();
                return;
            case R.id.back_button:
                onBackPressed();
                return;
            default:
                break;
        }

        if (mShareService == null) {
            mShareService = new ShareService(this);
        }

        // Destroying the old cache first makes getDrawingCache build a fresh snapshot of the card.
        // A null bitmap skips the share.
        mUserShareLayout.destroyDrawingCache();
        mUserShareLayout.setDrawingCacheEnabled(true);
        final Bitmap shareImagebitmap = mUserShareLayout.getDrawingCache();

        switch (view.getId()) {
            case R.id.share_wechat:
                if (shareImagebitmap != null) {
                    mShareService.sharedImage2WeiXin(getWxApi(), shareImagebitmap, true);
                }
                break;
            case R.id.share_qq_or_qzone:
                // Only the first QQ share saves the bitmap to a file. The resulting path is kept
                // and reused on later shares.
                if (TextUtils.isEmpty(mShareQQQRCodeImagePath)) {
                    if (shareImagebitmap != null) {
                        FileUtil.savePhotoToMono(this, shareImagebitmap, new FileUtil.OnPictureSavedListener() {
                            @Override
                            public void onSuccess(String imagePath) {
                                mShareQQQRCodeImagePath = imagePath;
                                mShareService.doShareImageToQQOrQzone(getTencent(), mShareQQQRCodeImagePath);
                            }

                            @Override
                            public void onFail() {
                                ToastUtil.showMessage(UserBarcodeActivity.this, "分享失败");
                            }
                        });
                    }
                } else {
                    mShareService.doShareImageToQQOrQzone(getTencent(), mShareQQQRCodeImagePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog options map to branches by index: 0 save, 1 scan, 2 pick from album, 3 cancel.
     * The order of moreArray must match these branches.
     */
    private void showMoreDialog(){
        final String[] moreArray = new String[]{"保存二维码", "扫描二维码", "从相册选取二维码", "取消"};

        AlertDialog dlgQuit = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setCancelable(true)
                .setItems(moreArray, (dialog, which) -> {
                    if (which == 0) {
                        // saveQrCode is passed as the callback of the storage permission request
                        // because it writes under external storage.
                        MonoPermissionUtils.requestStorage(this, this::saveQrCode);
                    } else if (which == 1) {
                        ScanBarcodeActivity.launchScanBarcodeActivity(UserBarcodeActivity.this);
                    } else if (which == 2) {
                        PhotoPickerActivity.launchPhotoPickerActivity(this, null, true);
                    } else if (which == 3) {
                        dialog.dismiss();
                    }
                })
                .create();
        dlgQuit.setCanceledOnTouchOutside(true);
        dlgQuit.show();

        Window dlgWindow = dlgQuit.getWindow();
        // Width is fixed at 280dp; -2 is ViewGroup.LayoutParams.WRAP_CONTENT for the height.
        dlgWindow.setLayout(ViewUtil.dpToPx(280), -2);
    }

    /**
     * Copies the cached QR file into a MONO folder on external storage on an io thread, keeping
     * its file name, so saving twice writes to the same target. A missing source file, a folder
     * that cannot be created or any copy error each end in the failure toast.
     */
    private void saveQrCode(){
        if (!TextUtils.isEmpty(mQrImagePath)){
            Observable.<String>create(subscriber -> {
                try {
                    File sourceFile = new File(mQrImagePath);
                    if (!sourceFile.exists()) {
                        subscriber.onError(null);
                        return;
                    }
                    File targetDir = new File(Environment.getExternalStorageDirectory() + "/MONO");
                    if (!targetDir.exists()) {
                        // mkdir creates only the last folder level; the external storage root must
                        // already exist.
                        if (!targetDir.mkdir()) {
                            subscriber.onError(null);
                            return;
                        }
                    }
                    File destFile = new File(Environment.getExternalStorageDirectory() + "/MONO/" + sourceFile.getName());
                    copyFile(sourceFile, destFile);
                    subscriber.onNext(destFile.getPath());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(null);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((final String path) -> {
                        if (!TextUtils.isEmpty(path)) {
                            ToastUtil.showMessage(this, "保存成功");
                        }
                    }, (Throwable throwable) -> {
                        ToastUtil.showMessage(this, "保存失败");
                    });
        }else{
            ToastUtil.showMessage(this, "二维码生成失败");
        }
    }

    /**
     * Copies the whole file through channels. FileOutputStream creates dst or truncates an
     * existing one. The finally block closes both channels, including when opening the output or
     * transferTo throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            //关闭输入输出流
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }

        }
    }

    /**
     * Builds a Weibo message from the promotional text, which includes mUserQRCodeUrl, and from
     * the bitmap when one is given. The URL is set in onCreate; before that the text contains
     * "null".
     */
    public WeiboMultiMessage getMessageForWeibo(Bitmap shareImage){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        final String mShareWeiboContent = String.format("我最近在用MONO，每天都有不同的好玩话题。快来关注我吧: %s (来自@示例应用)", mUserQRCodeUrl);

        if(shareImage != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(shareImage);
            weiboMessage.imageObject = imageObject;
        }

        TextObject textObject = new TextObject();
        textObject.text = mShareWeiboContent;
        weiboMessage.textObject = textObject;
        return weiboMessage;
    }

    /**
     * Creates the Tencent client on the first call and returns that instance afterwards. The
     * second null check inside the synchronized block stops a concurrent caller from creating
     * another client.
     */
    public Tencent getTencent(){
        if (mTencent != null) {
            return mTencent;
        } else {
            synchronized(this) {
                if (mTencent == null) {
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                }

                return mTencent;
            }
        }
    }
    /**
     * Same lazy pattern as getTencent. registerApp runs only in the call that creates the client,
     * so the app is registered once per activity instance.
     */
    public IWXAPI getWxApi() {
        if (mWechatApi != null) {
            return mWechatApi;
        } else {
            synchronized(this) {
                if (mWechatApi == null) {
                    mWechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                    mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
                }

                return mWechatApi;
            }
        }
    }
}
