/*
 * Supplies a TeaItem's share content through ShareableObjectListener: the image URL, a QQ title
 * labelled by tea kind, a description, a Weibo message, a link built from the item id, and a share
 * report tagged "tea". One shared instance holds the item and an optional large bitmap. Every
 * getter dereferences that item, so setShareObject must have received a TeaItem before any getter
 * runs.
 */
package com.belvono.mono.ui.share.builder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.TextUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class DailyShareObjectBuilder implements ShareableObjectListener {

    /**
     * Lazily created single instance; a non-TeaItem argument to setShareObject keeps the previous
     * item.
     */
    private static DailyShareObjectBuilder builder;

    public static DailyShareObjectBuilder getBuilder() {
        if (builder == null) {
            builder = new DailyShareObjectBuilder();
        }

        return builder;
    }

    private TeaItem mTeaItem;
    private Bitmap largeBitmap;

    @Override
    public void setShareObject(Object object) {
        if (object instanceof TeaItem) {
            mTeaItem = (TeaItem) object;
        }
    }

    @Override
    public String getImageUrlForShare() {
        // Uses bg_img_url when share_image is null or empty.
        return TextUtils.isEmpty(mTeaItem.share_image) ? mTeaItem.bg_img_url : mTeaItem.share_image;
    }

    @Override
    public String getSharedTitleForQQ() {
        // MONO_MORNING_TEA selects the morning label, and any other kind selects the afternoon
        // label. A non-empty title is appended after " - ", so the title "Rain" gives the label
        // followed by " - Rain".
        String prefix;
        if (mTeaItem.kind == TeaItem.MONO_MORNING_TEA) {
            if (TextUtils.isEmpty(mTeaItem.title)) {
                prefix = "MONO早茶";
            } else {
                prefix = "MONO早茶 - " + mTeaItem.title;
            }
        } else {
            if (TextUtils.isEmpty(mTeaItem.title)) {
                prefix = "MONO下午茶";
            } else {
                prefix = "MONO下午茶 - " + mTeaItem.title;
            }
        }

        // The whole prefixed title goes through getTextForShare with false, as the campaign and
        // collection titles do.
        return TextUtil.getTextForShare(prefix, false);
    }

    @Override
    public String getSharedDescForQQ() {
        // Passes intro with true, the same flag used for the other descriptions.
        return TextUtil.getTextForShare(mTeaItem.intro, true);
    }

    @Override
    public WeiboMultiMessage getMessageForWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();

        // 文本消息
        String text;
        // A non-empty share_text replaces the generated text, and no link or image is added.
        if (TextUtils.isEmpty(mTeaItem.share_text)) {
            // 「TITLE」 DESCRIPTION: LINK_URL (来自 ACCOUNT)
            // 描述长度随标题长度截断，有微博链接时再预留 16 字
            String titleForQQ = getSharedTitleForQQ();
            String descForQQ = getSharedDescForQQ();
            // Measured on the labelled title. For example, a 13-character result leaves 97
            // characters for the description, or 81 when a Weibo link is configured.
            int descMaxLength = Math.max(110 - titleForQQ.length(), 0);
            String weiboMONOLink = AppUserContext.sharedContext().appDefault().weibo_mono_link;
            if (!TextUtils.isEmpty(weiboMONOLink)) {
                descMaxLength = Math.max(descMaxLength - 16, 0);
            }
            text = String.format("「%s」%s: %s (来自@ExampleApp)", titleForQQ, descForQQ != null ? descForQQ.substring(0, Math.min(descForQQ.length(), descMaxLength)) : "", getSharedLinkUrl());
            // Appends a configured link. Otherwise, a large bitmap, if set, is attached as the
            // Weibo image.
            if (weiboMONOLink != null && weiboMONOLink.length() > 0) {
                text = text.concat(String.format(" %s", weiboMONOLink));
            } else if (largeBitmap != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageData(largeBitmap);
                message.imageObject = imageObject;
            }
        } else {
            text = mTeaItem.share_text;
        }

        TextObject textObject = new TextObject();
        textObject.text = text;
        message.textObject = textObject;

        return message;
    }

    @Override
    public String getSharedLinkUrl() {
        // The link uses the item id whatever the tea kind.
        return "https://app.example/tea/" + mTeaItem.id;
    }

    @Override
    public void setLargeImageForShare(Bitmap bitmap) {
        largeBitmap = bitmap;
    }

    @Override
    public void sendShareActionReportToMONO() {
        PackageReadProgress.reportShareContentEvent(String.valueOf(mTeaItem.id), "tea");
    }
}
