/*
 * Sends share requests to QQ and Qzone through a Tencent instance, and to WeChat through an
 * IWXAPI, using the context given at construction. QQ results come back through qqShareListener.
 * That listener deletes any cached image path recorded by the image-share method, shows a toast,
 * and reports the share on completion. The WeChat methods report as soon as sendReq returns true.
 * Reports are routed through the shareableObject field, which callers set to a builder; while it
 * is null, nothing is reported.
 */
package com.belvono.mono.ui.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvono.mono.R;
import com.belvono.mono.ui.share.builder.ShareableObjectListener;
import com.belvono.mono.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class ShareService {

    /**
     * Minimum getWXAppSupportAPI value at which a non-session share is sent to the timeline scene;
     * below it, each WeChat method falls back to the session scene.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    public Context mContext;
    /**
     * Read only when a share is reported, including later from the QQ callback, so it must be set
     * before a share method is called if the share is to be reported.
     */
    public ShareableObjectListener shareableObject;
    private String mCacheImagePath; // 如果为图片分享，则为图片地址

    /**
     * The QQ methods cast this context to Activity, so it must be an Activity for them to work.
     */
    public ShareService(Context context) {
        mContext = context;
    }

    /**
     * Shared by both QQ methods. Every outcome except onWarning first removes the recorded image
     * file, and only onComplete reports the share.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            deleteCacheFileIfNeed();
            ToastUtil.showMessage(mContext, R.string.share_cancel);
        }
        @Override
        public void onComplete(Object response) {
            deleteCacheFileIfNeed();
            ToastUtil.showMessage(mContext, R.string.share_complete);
            sendShareActionReportToMONO();
        }
        @Override
        public void onError(UiError e) {
            deleteCacheFileIfNeed();
            ToastUtil.showMessage(mContext, R.string.share_error);
        }
        @Override
        public void onWarning(int i) { }
    };

    /**
     * Returns at once when no path is recorded. The field is reset only when the file existed, so
     * a path to a file that is already gone stays recorded.
     */
    private void deleteCacheFileIfNeed() {
        if (TextUtils.isEmpty(mCacheImagePath)) {
            return;
        }
        File f = new File(mCacheImagePath);
        if (f.exists()) {
            f.delete();
            mCacheImagePath = null;
        }
    }

    /**
     * req_type is 1 when audioUrl is null or empty and 2 otherwise, and audio_url is added only in
     * the second case. For example, audioUrl "" gives req_type 1 with no audio_url key, while the
     * other fields are passed as given.
     */
    public void doShareToQQOrQzone(Tencent tencent, String imageUrl, String targetUrl, String title, String summary, String audioUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("appName", mContext.getResources().getString(R.string.app_name));
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putInt("req_type", TextUtils.isEmpty(audioUrl) ? 1 : 2);
        if (!TextUtils.isEmpty(audioUrl)) {
            params.putString("audio_url", audioUrl);
        }

        tencent.shareToQQ((Activity) mContext, params, qqShareListener);
    }

    public void doShareImageToQQOrQzone(Tencent tencent, String imageUrl) {
        // Recorded so that the listener deletes this local file once QQ reports any outcome.
        mCacheImagePath = imageUrl;

        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("appName", mContext.getResources().getString(R.string.app_name));
        params.putString("imageLocalUrl", imageUrl);

        tencent.shareToQQ((Activity) mContext, params, qqShareListener);
    }

    /**
     * Returns after a toast when WeChat is not installed. A null thumbnail is replaced by the
     * launcher icon. isForSession selects the session scene; otherwise the timeline is used only
     * when the installed app reaches TIMELINE_SUPPORTED_VERSION. The share is reported only when
     * sendReq returns true.
     */
    public void shared2WeiXin(IWXAPI iwxapi, Bitmap thumbImage, boolean isForSession, String url, String title, String content) {
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showMessage(mContext, "未安装微信客户端，请先安装");
            return;
        }

        int wxAppSupportAPI = iwxapi.getWXAppSupportAPI();

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        if (thumbImage != null) {
            msg.setThumbImage(thumbImage);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            msg.setThumbImage(thumb);
        }

        SendMessageToWX.Req req = new Req();
        // Gives "webpage" followed by the current millisecond clock value.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (isForSession) {
            req.scene = Req.WXSceneSession;
        } else {
            if (wxAppSupportAPI >= TIMELINE_SUPPORTED_VERSION) {
                req.scene = Req.WXSceneTimeline;
            } else {
                req.scene = Req.WXSceneSession;
            }
        }

        boolean isSendOK = iwxapi.sendReq(req);
        if (isSendOK) {
            sendShareActionReportToMONO();
        }
    }

    /**
     * The full bitmap becomes the image object, and a separate thumbnail is derived from it. A
     * null bitmap gets the launcher icon as its thumbnail. The scene choice and the report follow
     * the same rules as the web-page share.
     */
    public void sharedImage2WeiXin(IWXAPI iwxapi, Bitmap thumbImage, boolean isForSession) {
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showMessage(mContext, "未安装微信客户端，请先安装");
            return;
        }

        int wxAppSupportAPI = iwxapi.getWXAppSupportAPI();

        WXImageObject webpage = new WXImageObject(thumbImage);

        WXMediaMessage msg = new WXMediaMessage(webpage);

        Bitmap thumb;
        if (thumbImage != null) {
            // Scales to 300 pixels wide and keeps the aspect ratio; for example, 1200x800 gives a
            // height of 800 * 300 / 1200 = 200.
            thumb = Bitmap.createScaledBitmap(thumbImage, 300, (int) (thumbImage.getHeight() * 300.0F / thumbImage.getWidth()), true);
        } else {
            thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
        }
        // A recycled thumbnail is skipped, so the message is sent with no thumbnail.
        if (!thumb.isRecycled()) {
            msg.setThumbImage(thumb);
        }

        SendMessageToWX.Req req = new Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (isForSession) {
            req.scene = Req.WXSceneSession;
        } else {
            if (wxAppSupportAPI >= TIMELINE_SUPPORTED_VERSION) {
                req.scene = Req.WXSceneTimeline;
            } else {
                req.scene = Req.WXSceneSession;
            }
        }

        boolean isSendOK = iwxapi.sendReq(req);
        if (isSendOK) {
            sendShareActionReportToMONO();
        }
    }

    /**
     * Same flow as the web-page share, with a music object that carries both URLs. The support
     * level is read only when a timeline share is requested.
     */
    public void sharedMusic2WeiXin(IWXAPI iwxapi, Bitmap thumbImage, boolean isForSession, String url, String dataUrl, String title, String content) {
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showMessage(mContext, "未安装微信客户端，请先安装");
            return;
        }

        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;
        music.musicDataUrl = dataUrl;

        WXMediaMessage msg = new WXMediaMessage(music);
        msg.title = title;
        msg.description = content;
        if (thumbImage != null) {
            msg.setThumbImage(thumbImage);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            msg.setThumbImage(thumb);
        }

        SendMessageToWX.Req req = new Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        if (isForSession) {
            req.scene = Req.WXSceneSession;
        } else {
            if (iwxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                req.scene = Req.WXSceneTimeline;
            } else {
                req.scene = Req.WXSceneSession;
            }
        }

        boolean isSendOK = iwxapi.sendReq(req);
        if (isSendOK) {
            sendShareActionReportToMONO();
        }
    }

    /**
     * A null type yields the millisecond clock value alone; any other type is prefixed to it.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Forwards to the builder held in shareableObject when one has been set.
     */
    private void sendShareActionReportToMONO() {
        if (shareableObject != null) {
            shareableObject.sendShareActionReportToMONO();
        }
    }
}
