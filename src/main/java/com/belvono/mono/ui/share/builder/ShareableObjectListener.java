/*
 * Contract for share builders: callers set the source object and an optional bitmap, then read the
 * title, description, image URL, link and Weibo message, and report the share.
 */
package com.belvono.mono.ui.share.builder;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public interface ShareableObjectListener {
    void setShareObject(Object obj);

    String getImageUrlForShare();

    String getSharedTitleForQQ();

    String getSharedDescForQQ();

    String getSharedLinkUrl();

    WeiboMultiMessage getMessageForWeibo();

    void setLargeImageForShare(Bitmap largeBitmap);

    void sendShareActionReportToMONO();
}
