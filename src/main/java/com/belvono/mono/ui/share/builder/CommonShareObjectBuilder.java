/*
 * Supplies share content from a CommonShareInfo. Its title, description, image and link are
 * returned as given, with "" in place of any field that is null or empty, including when no info
 * has been set. The Weibo text is always built from these fields and never carries an image. The
 * large-image method and the report method do nothing.
 */
package com.belvono.mono.ui.share.builder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belvono.mono.model.CommonShareInfo;
import com.belvono.mono.persistence.AppUserContext;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class CommonShareObjectBuilder implements ShareableObjectListener {

    /**
     * Lazily created single instance; a non-CommonShareInfo argument to setShareObject keeps the
     * previous info.
     */
    private static CommonShareObjectBuilder builder;

    public static CommonShareObjectBuilder getBuilder() {
        if (builder == null) {
            builder = new CommonShareObjectBuilder();
        }

        return builder;
    }

    private CommonShareInfo shareInfo;

    @Override
    public void setShareObject(Object object) {
        if (object instanceof CommonShareInfo) {
            shareInfo = (CommonShareInfo) object;
        }
    }

    @Override
    public String getImageUrlForShare() {
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.shareImage)) {
            return shareInfo.shareImage;
        }

        return "";
    }

    @Override
    public String getSharedTitleForQQ() {
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.title)) {
            return shareInfo.title;
        }

        return "";
    }

    @Override
    public String getSharedDescForQQ() {
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.desc)) {
            return shareInfo.desc;
        }

        return "";
    }

    @Override
    public WeiboMultiMessage getMessageForWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();

        // 文本消息
        String text;

        // 「TITLE」 DESCRIPTION: LINK_URL (来自 ACCOUNT)
        // 描述长度随标题长度截断，有微博链接时再预留 16 字
        String title = getSharedTitleForQQ().trim();
        // The length is measured after trimming. For example, a 100-character title leaves 10
        // characters for the description, or 0 when a Weibo link is configured.
        int descMaxLength = Math.max(110 - title.length(), 0);
        String weiboMONOLink = AppUserContext.sharedContext().appDefault().weibo_mono_link;
        if (!TextUtils.isEmpty(weiboMONOLink)) {
            descMaxLength = Math.max(descMaxLength - 16, 0);
        }

        // Reads shareInfo directly, so a CommonShareInfo must have been set before this method
        // runs. A non-empty desc is used untrimmed; when it is empty, the getter also yields "".
        String desc = shareInfo.desc;
        if (TextUtils.isEmpty(desc)) {
            desc = getSharedDescForQQ().trim();
        }
        desc = desc.substring(0, Math.min(desc.length(), descMaxLength));

        // Brackets wrap only a non-empty title, so an empty title makes the text start with the
        // description.
        String f = !TextUtils.isEmpty(title) ? String.format("「%s」", title) : title;
        // The link comes from getSharedLinkUrl, so a missing link leaves nothing between the colon
        // and the account mention.
        text = String.format("%s%s: %s (来自@ExampleApp)", f, desc, getSharedLinkUrl());
        if (weiboMONOLink != null && weiboMONOLink.length() > 0) {
            text = text.concat(String.format(" %s", weiboMONOLink));
        }

        TextObject textObject = new TextObject();
        textObject.text = text;
        message.textObject = textObject;

        return message;
    }

    @Override
    public String getSharedLinkUrl() {
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.link)) {
            return shareInfo.link;
        }

        return "";
    }

    /**
     * Common shares keep no large image.
     */
    @Override
    public void setLargeImageForShare(Bitmap bitmap) {

    }

    /**
     * Common shares send no share report.
     */
    @Override
    public void sendShareActionReportToMONO() {

    }
}
