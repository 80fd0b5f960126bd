/*
 * Builds share content for a Meow, choosing the title, description and image by meow_type, and
 * composes a Weibo post that fits the description into a length budget. A lazily created singleton
 * holds the current meow and bitmap in protected fields shared with subclasses, so setShareObject
 * must be called before the getters. getMessageForWeibo combines the title, description and link
 * getters. getShareActionType and getMusicUrl tell callers which form of share to use for the
 * current meow.
 */
package com.belvono.mono.ui.share.builder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.TextUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class MeowShareObjectBuilder implements ShareableObjectListener {
    /**
     * Values returned by getShareActionType.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;

    protected static MeowShareObjectBuilder builder = null;
    protected Bitmap largeBitmap;
    protected Meow mMeow;

    /**
     * MagazineMeowShareObjectBuilder hides this with its own static getBuilder and field, so each
     * class keeps its own instance.
     */
    public static MeowShareObjectBuilder getBuilder() {
        if (builder == null) {
            builder = new MeowShareObjectBuilder();
        }
        return builder;
    }

    @Override
    public void setShareObject(Object obj) {
        if (obj instanceof Meow) {
            this.mMeow = (Meow) obj;
        }
    }

    @Override
    public String getImageUrlForShare() {
        // Stickers always use the meow picture URL; other types prefer a non-empty share_image.
        if (!TextUtils.isEmpty(mMeow.share_image) && mMeow.meow_type != Meow.PICS_MEOW) {
            return mMeow.share_image;
        }
        return mMeow.getMeowPicUrl();
    }

    @Override
    public String getSharedTitleForQQ() {
        if (mMeow.meow_type == Meow.PICS_MEOW) {
            // Sticker
            String title = mMeow.title;
            // An empty sticker title becomes a fixed default label.
            if (TextUtils.isEmpty(title)) {
                title = "MONO猫贴";
            }
            return TextUtil.getTextForShare(title, false);
        } else {
            // Normal Meow
            return TextUtil.getTextForShare(mMeow.title, false);
        }
    }

    @Override
    public String getSharedDescForQQ() {
        String shareText = mMeow.share_text;
        // A non-empty share_text is returned verbatim for every type, without passing through
        // TextUtil.
        if (!TextUtils.isEmpty(shareText)) {
            return shareText;
        }
        if (mMeow.meow_type == Meow.MUSIC_MEOW) {
            // Music
            return String.format("%s-%s", mMeow.song_name, mMeow.artist);
        } else if (mMeow.meow_type == Meow.PICS_MEOW) {
            // Sticker
            String desc = mMeow.text;
            // The default label is used only when the text is empty and a title exists; with
            // neither, the empty text is passed on.
            if (TextUtils.isEmpty(desc) && !TextUtils.isEmpty(mMeow.title)) {
                desc = "MONO猫贴";
            }
            return TextUtil.getTextForShare(desc, false);
        } else if (mMeow.meow_type == Meow.NORMAL_MEOW) {
            return TextUtil.getTextForShare(mMeow.text, true);
        } else if (mMeow.meow_type == Meow.REC_MEOW ||
                mMeow.meow_type == Meow.REC_TEXT_MEOW ||
                mMeow.meow_type == Meow.REC_RICH_MEOW) {
            String desc = mMeow.text;
            if (TextUtils.isEmpty(desc)) {
                desc = mMeow.description;
            }
            return TextUtil.getTextForShare(desc, true);
        }

        // Types not matched above fall back to description.
        return TextUtil.getTextForShare(mMeow.description, true);
    }

    @Override
    public WeiboMultiMessage getMessageForWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();

        String title = this.getSharedTitleForQQ().trim();
        // Budget is 110 minus the trimmed title length, floored at 0, then 16 less when a link is
        // appended; e.g. a 5-char title leaves 105, or 89 with a link. The brackets added to the
        // title later are not counted.
        int maxNum = 110;
        maxNum -= title.length();
        if (maxNum < 0) {
            maxNum = 0;
        }
        String weiboMonoLink = AppUserContext.sharedContext().appDefault().weibo_mono_link;
        if (!TextUtils.isEmpty(weiboMonoLink)) {
            // Leave room for the appended link
            maxNum = Math.max(maxNum - 16, 0);
        }
        String desc;
        String shareText = mMeow.share_text;
        if (TextUtils.isEmpty(shareText)) {
            desc = this.getSharedDescForQQ().trim();
        } else {
            desc = shareText;
        }
        // Truncation also applies to share_text, unlike the group builder, which uses share_text
        // untruncated.
        desc = desc.substring(0, Math.min(desc.length(), maxNum));
        if (!TextUtils.isEmpty(title)) {
            title = String.format("「%s」", title);
        }

        if (TextUtils.isEmpty(desc)) {
            // Only daily meows get a fallback label; other types keep an empty description after
            // the colon.
            desc = (mMeow.meow_type == Meow.DAILY_MEOW) ? "MONO日签" : "";
        }

        String textForShare = String.format("%s%s: %s (来自@MONO猫弄)",
                title,
                desc,
                this.getSharedLinkUrl());

        // A configured Weibo link takes the image's place: the bitmap is attached only when no
        // link is set.
        if (weiboMonoLink != null && weiboMonoLink.length() > 0) {
            textForShare = textForShare.concat(String.format(" %s", weiboMonoLink));
        } else if (largeBitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(largeBitmap);
            message.imageObject = imageObject;
        }

        TextObject textObj = new TextObject();
        textObj.text = textForShare;
        message.textObject = textObj;

        return message;
    }

    @Override
    public String getSharedLinkUrl() {
        return mMeow.getMonoMeowUrl();
    }

    @Override
    public void setLargeImageForShare(Bitmap largeBitmap) {
        this.largeBitmap = largeBitmap;
    }

    @Override
    public void sendShareActionReportToMONO() {
        PackageReadProgress.reportShareContentEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
    }

    /**
     * Null-safe: returns false when no meow is set.
     */
    public boolean isNormalOrDailyMeow() {
        return mMeow != null &&
                (mMeow.meow_type == Meow.DAILY_MEOW ||
                mMeow.meow_type == Meow.NORMAL_MEOW);
    }

    /**
     * Normal and daily meows map to image and music maps to audio; everything else, including
     * having no meow, maps to default.
     */
    public int getShareActionType() {
        if (mMeow != null) {
            int type = mMeow.meow_type;
            if (type == Meow.NORMAL_MEOW || type == Meow.DAILY_MEOW) {
                return TYPE_IMAGE;
            } else if (type == Meow.MUSIC_MEOW) {
                return TYPE_AUDIO;
            }
        }

        return TYPE_DEFAULT;
    }

    public String getMusicUrl() {
        // Returns null unless the current meow is a music meow.
        if (mMeow != null && mMeow.meow_type == Meow.MUSIC_MEOW) {
            return mMeow.music_url;
        }
        return null;
    }
}
