/*
 * Turns a Group into share content: a title, description, image URL and link for QQ, plus a Weibo
 * message built from those same getters. A single lazily created instance is reused, so
 * setShareObject must be called before any getter, and the group and bitmap it holds persist
 * between shares. The bitmap from setLargeImageForShare is attached to the Weibo message only when
 * no Weibo link is configured.
 */
package com.belvono.mono.ui.share.builder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belvono.mono.model.Group;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.TextUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class GroupShareObjectBuilder implements ShareableObjectListener {
    private static GroupShareObjectBuilder builder = null;

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static GroupShareObjectBuilder getBuilder() {
        if (builder == null) {
            builder = new GroupShareObjectBuilder();
        }
        return builder;
    }

    private Group mGroup;
    private Bitmap largeBitmap;

    @Override
    public void setShareObject(Object obj) {
        // Objects of other types are ignored, and any previously set group stays in place.
        if (obj instanceof Group) {
            this.mGroup = (Group) obj;
        }
    }

    @Override
    public String getImageUrlForShare() {
        // Falls back to the logo when share_image is null or empty.
        return TextUtils.isEmpty(mGroup.share_image) ? mGroup.logo_url : mGroup.share_image;
    }

    @Override
    public String getSharedTitleForQQ() {
        // Content groups and meow groups get different fixed prefixes joined to the name with a
        // hyphen; any other kind passes an empty string.
        return TextUtil.getTextForShare(mGroup.kind == Group.GROUP_KIND_CONTENT ? String.format("%s-%s", "MONO主题站", mGroup.name)
                : mGroup.kind == Group.GROUP_KIND_MEOW ? String.format("%s-%s", "MONO小组", mGroup.name) : "", false);
    }

    @Override
    public String getSharedDescForQQ() {
        return TextUtil.getTextForShare(mGroup.description, true);
    }

    @Override
    public WeiboMultiMessage getMessageForWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();

        TextObject textObj = new TextObject();

        // A non-empty share_text is used as is: no truncation is applied, and no link or image is
        // added.
        String textForShare = mGroup.share_text;
        if (TextUtils.isEmpty(textForShare)) {
            // Budget for the description is 110 minus the title length, floored at 0, then 16 less
            // when a Weibo link will be appended; e.g. a 30-char title leaves 80, or 64 with a
            // link.
            int maxNum = 110;
            String title = this.getSharedTitleForQQ();
            String desc = this.getSharedDescForQQ();
            maxNum -= title.length();
            if (maxNum < 0) {
                maxNum = 0;
            }
            String weiboMonoLink = AppUserContext.sharedContext().appDefault().weibo_mono_link;
            if (!TextUtils.isEmpty(weiboMonoLink)) {
                // Leave room for the appended link
                maxNum = Math.max(maxNum - 16, 0);
            }

            textForShare = String.format("「%s」%s: %s (来自@MONO猫弄)",
                    title,
                    desc != null ? desc.substring(0, Math.min(desc.length(), maxNum)) : "",
                    this.getSharedLinkUrl());

            if (weiboMonoLink != null && weiboMonoLink.length() > 0) {
                textForShare = textForShare.concat(String.format(" %s", weiboMonoLink));
            } else if (largeBitmap != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageData(largeBitmap);
                message.imageObject = imageObject;
            }
        }

        textObj.text = textForShare;
        message.textObject = textObj;

        return message;
    }

    @Override
    public String getSharedLinkUrl() {
        return "https://belvono.com/group/" + mGroup.id;
    }

    @Override
    public void setLargeImageForShare(Bitmap largeBitmap) {
        this.largeBitmap = largeBitmap;
    }

    @Override
    public void sendShareActionReportToMONO() {
        PackageReadProgress.reportShareContentEvent(String.valueOf(this.mGroup.id), "group");
    }
}
