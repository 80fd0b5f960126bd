/*
 * Sends share requests to QQ, WeChat and Weibo on behalf of the Activity passed in as the context.
 * That context is cast to Activity in every share path, so it must be one. The WeChat path and a
 * successful Weibo send finish the Activity right after handing off the request. QQ results come
 * back through qqShareListener, which reports cancel, complete or error as a toast. Weibo goes
 * through doShareToSinaWeibo, then sendMessage, then sendMultiMessage, checking the client at each
 * step.
 */
package com.belvono.mono.ui.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.belvono.mono.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareUtil {

	public Context mContext;

	/**
	 * Compared with the API level the installed WeChat client reports; at or above it, a
	 * non-friend share targets the timeline.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	// qq分享类型
	private int shareType = 1;

	public ShareUtil(Context context) {
		this.mContext = context;
	}

	// 分享到QQ
	public void doShareToQQOrQzone(Tencent mTencent, String imgUrl,
			String webUrl, String shareTitleStr, String shareDescriptionStr) {
		final Bundle params = new Bundle();
		// Reset to 1 on each call and then sent as req_type, so a value left over from earlier use
		// never reaches QQ.
		shareType = 1;

		params.putString("title", shareTitleStr);
		// The app name is read from the app_name string resource of the current context.
		params.putString("appName", mContext.getResources().getString(R.string.app_name));
		params.putString("summary", shareDescriptionStr);
		params.putString("targetUrl", webUrl);
		params.putString("imageUrl", imgUrl);
		params.putInt("req_type", shareType);
		// The outcome is delivered to qqShareListener, which only shows a toast and does not
		// finish the Activity.
		mTencent.shareToQQ((Activity) mContext, params, qqShareListener);
	}

	// 分享到微信
	public void shared2WeiXin(IWXAPI wxApi, Bitmap thumbnail,
			boolean isShare2Friend, String webUrl, String shareTitleStr,
			String shareDescriptionStr) {
		// This branch returns after finish(), so no request is built or sent.
		if (!wxApi.isWXAppInstalled()) {
			// The toast is created on mContext before the Activity finishes, so the user still
			// sees why the share was dropped.
			Toast.makeText(mContext, "未安装微信客户端，请先安装", Toast.LENGTH_SHORT).show();
			((Activity) mContext).finish();
			return;
		}
		// 获取微信客户端的API版本
		int wxSdkVersion = wxApi.getWXAppSupportAPI();

		// 初始化一个WXWebpageObject
		WXWebpageObject webpage = new WXWebpageObject();
		// 填写分享连接
		webpage.webpageUrl = webUrl;

		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象，并填写分享参数
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitleStr;
		msg.description = shareDescriptionStr;

		// The thumbnail is optional; with null the message is sent with no thumbnail.
		if (thumbnail != null) {
			msg.setThumbImage(thumbnail);
		}

		// 构造一个 Req

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Built from a type tag plus the current time, for example "webpage" followed by the
		// millisecond clock digits.
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		// A friend share always uses the chat session scene; otherwise the timeline is used only
		// when the client is new enough, and older clients fall back to the session scene.
		if (isShare2Friend) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			// 如果微信版本支持朋友圈，那么设置场景为朋友圈
			if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			
		}
		// The Activity is finished right after sendReq, whatever the client later does with the
		// request.
		wxApi.sendReq(req);
		((Activity) mContext).finish();
	}

	// 生成请求的唯一标识
	private String buildTransaction(final String type) {
		// A null type yields only the millisecond digits; any other type is used as a prefix with
		// the digits appended.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	// 分享到新浪微博
	public void doShareToSinaWeibo(IWeiboShareAPI mWeiboShareAPI,
			Bitmap bitmap, String webUrl, String shareTitleStr,
			String shareDescriptionStr) {

		// 判断是否有安装微博
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			// The download listener is registered only when the Weibo app is missing; its only
			// callback shows a toast when the download is cancelled.
			mWeiboShareAPI.registerWeiboDownloadListener(
					new IWeiboDownloadListener() {
						@Override
						public void onCancel() {

							Toast.makeText(mContext, "取消下载",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		try {
			// If this returns false, nothing is sent and the Activity stays open; a
			// WeiboShareException from it or from the later calls is caught below.
			if (mWeiboShareAPI.checkEnvironment(true)) {
				// 注册第三方应用到微博客户端中
				mWeiboShareAPI.registerApp();
				sendMessage(mWeiboShareAPI, bitmap, webUrl, shareTitleStr,
						shareDescriptionStr);
			}
		} catch (WeiboShareException e) {
			e.printStackTrace();
			// The exception message is shown to the user, and the Activity is not finished on this
			// path.
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void sendMessage(IWeiboShareAPI mWeiboShareAPI, Bitmap bitmap,
			String webUrl, String shareTitleStr, String shareDescriptionStr) {
		// 检查微博客户端是否支持 SDK 分享
		boolean weiboAppSupportAPI = mWeiboShareAPI.isWeiboAppSupportAPI();
		// When the client does not support SDK sharing, only a toast is shown and the Activity
		// stays open.
		if (weiboAppSupportAPI) {
			sendMultiMessage(mWeiboShareAPI, bitmap, webUrl, shareTitleStr,
					shareDescriptionStr);
		} else {
			Toast.makeText(
					mContext,
					"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 分享多信息
	private void sendMultiMessage(IWeiboShareAPI mWeiboShareAPI, Bitmap bitmap,
			String webUrl, String shareTitleStr, String shareDescriptionStr) {
		// The title must be non-null because its length is read directly; the description may be
		// null and then becomes empty.
		int titleLen = shareTitleStr.length();
		// Caps title plus description at 110 characters: a 10-character title leaves 100, so a
		// 150-character description is cut to 100; a title of 110 or more leaves 0 and drops the
		// description.
		int remainLen = Math.max(110 - titleLen, 0);
		String desc = "";
		if (shareDescriptionStr != null) {
			desc = shareDescriptionStr.substring(0,
					Math.min(shareDescriptionStr.length(), remainLen));
		}

		// The final text is the title in corner brackets, the trimmed description, a colon, the
		// URL and a fixed attribution suffix.
		final String text = String
				.format("「%s」%s: %s (来自@MONO猫弄)", shareTitleStr, desc, webUrl);

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		ImageObject imageObject = new ImageObject();
		// The same bitmap is attached as the image part of the multi-message, alongside the text
		// object below.
		imageObject.setImageObject(bitmap);
		weiboMessage.imageObject = imageObject;

		// 初始化 TextObject 对象
		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The transaction is the bare millisecond clock value, unlike the WeChat one, which adds a
		// type prefix.
		request.multiMessage = weiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
		((Activity) mContext).finish();
	}
	/**
	 * Created together with each ShareUtil instance, so its toasts use that instance's mContext
	 * and its string resources.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(mContext, 
					mContext.getResources().getString(R.string.share_cancel),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(mContext, 
					mContext.getResources().getString(R.string.share_complete), 
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.share_error),
							Toast.LENGTH_LONG).show();
		}

	};
}
