/*
 * Supplies a Collection's share content through ShareableObjectListener: the image URL, the QQ
 * title and description, a Weibo message, and a link built from the collection id. The share
 * report is tagged "program" or "collection" according to is_program. One shared instance holds
 * the collection and an optional large bitmap. Every getter dereferences that collection, so
 * setShareObject must have received a Collection first.
 */
package com.belvono.mono.ui.share.builder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belvono.mono.model.Collection;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.TextUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class CollectionShareObjectBuilder implements ShareableObjectListener {

    /**
     * Lazily created single instance; a non-Collection argument to setShareObject leaves the
     * previous collection in place.
     */
    private static CollectionShareObjectBuilder builder;

    public static CollectionShareObjectBuilder getBuilder() {
        if (builder == null) {
            builder = new CollectionShareObjectBuilder();
        }

        return builder;
    }

    private Collection mCollection;
    private Bitmap largeBitmap;

    @Override
    public void setShareObject(Object object) {
        if (object instanceof Collection) {
            mCollection = (Collection) object;
        }
    }

    /**
     * Decides the tag used by sendShareActionReportToMONO.
     */
    public boolean isProgram() {
        return mCollection.is_program;
    }

    @Override
    public String getImageUrlForShare() {
        // Uses thumb.raw when share_image is null or empty.
        return TextUtils.isEmpty(mCollection.share_image) ? mCollection.thumb.raw : mCollection.share_image;
    }

    @Override
    public String getSharedTitleForQQ() {
        return TextUtil.getTextForShare(mCollection.title, false);
    }

    @Override
    public String getSharedDescForQQ() {
        return TextUtil.getTextForShare(mCollection.description, true);
    }

    @Override
    public WeiboMultiMessage getMessageForWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();

        // 文本消息
        String text;
        // A non-empty share_text is sent as the whole Weibo text, with no link or image.
        if (TextUtils.isEmpty(mCollection.share_text)) {
            // 「TITLE」 DESCRIPTION: LINK_URL (来自 ACCOUNT)
            // 描述长度随标题长度截断，有微博链接时再预留 16 字
            String titleForQQ = getSharedTitleForQQ();
            String descForQQ = getSharedDescForQQ();
            // For example, a 50-character title leaves 60 characters for the description, or 44
            // when a Weibo link is configured. Titles of 110 characters or more leave 0.
            int descMaxLength = Math.max(110 - titleForQQ.length(), 0);
            String weiboMONOLink = AppUserContext.sharedContext().appDefault().weibo_mono_link;
            if (!TextUtils.isEmpty(weiboMONOLink)) {
                descMaxLength = Math.max(descMaxLength - 16, 0);
            }
            text = String.format("「%s」%s: %s (来自@ExampleApp)", titleForQQ, descForQQ != null ? descForQQ.substring(0, Math.min(descForQQ.length(), descMaxLength)) : "", getSharedLinkUrl());
            // Appends the configured link. Only when there is no link does a set large bitmap go
            // along as an image.
            if (weiboMONOLink != null && weiboMONOLink.length() > 0) {
                text = text.concat(String.format(" %s", weiboMONOLink));
            } else if (largeBitmap != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageData(largeBitmap);
                message.imageObject = imageObject;
            }
        } else {
            text = mCollection.share_text;
        }

        TextObject textObject = new TextObject();
        textObject.text = text;
        message.textObject = textObject;

        return message;
    }

    @Override
    public String getSharedLinkUrl() {
        return "https://app.example/collection/" + mCollection.id;
    }

    @Override
    public void setLargeImageForShare(Bitmap bitmap) {
        largeBitmap = bitmap;
    }

    @Override
    public void sendShareActionReportToMONO() {
        // Uses "program" when is_program is true and "collection" otherwise.
        String collectionType = isProgram() ? "program" : "collection";
        PackageReadProgress.reportShareContentEvent(String.valueOf(mCollection.id), collectionType);
    }
}
