/*
 * Supplies a Campaign's share content through ShareableObjectListener: the image URL, the QQ title
 * and description, a Weibo message, a link built from the campaign id, and a share report tagged
 * "campaign". One shared instance holds the campaign and an optional large bitmap. Every getter
 * dereferences that campaign, so setShareObject must have received a Campaign first.
 */
package com.belvono.mono.ui.share.builder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.TextUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class CampaignShareObjectBuilder implements ShareableObjectListener {

    /**
     * Lazily created single instance whose state carries over between shares. Passing a
     * non-Campaign object to setShareObject keeps the previous campaign.
     */
    private static CampaignShareObjectBuilder builder;

    public static CampaignShareObjectBuilder getBuilder() {
        if (builder == null) {
            builder = new CampaignShareObjectBuilder();
        }

        return builder;
    }

    private Campaign mCampaign;
    private Bitmap largeBitmap;

    @Override
    public void setShareObject(Object object) {
        if (object instanceof Campaign) {
            mCampaign = (Campaign) object;
        }
    }

    @Override
    public String getImageUrlForShare() {
        // Uses thumb.raw when share_image is null or empty.
        return TextUtils.isEmpty(mCampaign.share_image) ? mCampaign.thumb.raw : mCampaign.share_image;
    }

    @Override
    public String getSharedTitleForQQ() {
        return TextUtil.getTextForShare(mCampaign.title, false);
    }

    @Override
    public String getSharedDescForQQ() {
        return TextUtil.getTextForShare(mCampaign.description, true);
    }

    @Override
    public WeiboMultiMessage getMessageForWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();

        // 文本消息
        String text;
        // A non-empty share_text becomes the whole Weibo text, with no link or image added.
        if (TextUtils.isEmpty(mCampaign.share_text)) {
            // 「TITLE」 DESCRIPTION: LINK_URL (来自 ACCOUNT)
            // 描述长度随标题长度截断，有微博链接时再预留 16 字
            String titleForQQ = getSharedTitleForQQ();
            String descForQQ = getSharedDescForQQ();
            // For example, a 30-character title leaves 80 characters for the description, or 64
            // when a Weibo link is configured. A title of 110 or more leaves 0, which drops the
            // description.
            int descMaxLength = Math.max(110 - titleForQQ.length(), 0);
            String weiboMONOLink = AppUserContext.sharedContext().appDefault().weibo_mono_link;
            if (!TextUtils.isEmpty(weiboMONOLink)) {
                descMaxLength = Math.max(descMaxLength - 16, 0);
            }
            text = String.format("「%s」%s: %s (来自@ExampleApp)", titleForQQ, descForQQ != null ? descForQQ.substring(0, Math.min(descForQQ.length(), descMaxLength)) : "", getSharedLinkUrl());
            // A configured link is appended to the text. The large bitmap, if set, is attached
            // only when there is no link.
            if (weiboMONOLink != null && weiboMONOLink.length() > 0) {
                text = text.concat(String.format(" %s", weiboMONOLink));
            } else if (largeBitmap != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageData(largeBitmap);
                message.imageObject = imageObject;
            }
        } else {
            text = mCampaign.share_text;
        }

        TextObject textObject = new TextObject();
        textObject.text = text;
        message.textObject = textObject;

        return message;
    }

    @Override
    public String getSharedLinkUrl() {
        return "https://app.example/campaign/" + mCampaign.id;
    }

    @Override
    public void setLargeImageForShare(Bitmap bitmap) {
        largeBitmap = bitmap;
    }

    @Override
    public void sendShareActionReportToMONO() {
        PackageReadProgress.reportShareContentEvent(String.valueOf(mCampaign.id), "campaign");
    }
}
