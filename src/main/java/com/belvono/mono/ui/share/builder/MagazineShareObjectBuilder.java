/*
 * Builds share content from a MagazineProps: title, description, cover URL, a link by magazine id,
 * and a text-only Weibo post tagged with the group name. A single lazily created instance is
 * reused, so setShareObject must be called first. Objects of other types are ignored and the
 * previous magazine is kept.
 */
package com.belvono.mono.ui.share.builder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belvono.mono.model.MagazineProps;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.util.TextUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class MagazineShareObjectBuilder implements ShareableObjectListener {
    private static MagazineShareObjectBuilder builder = null;

    public static MagazineShareObjectBuilder getBuilder() {
        if (builder == null) {
            builder = new MagazineShareObjectBuilder();
        }
        return builder;
    }

    private Bitmap largeBitmap;
    private MagazineProps mMagazine;

    @Override
    public void setShareObject(Object obj) {
        if (obj instanceof MagazineProps) {
            this.mMagazine = (MagazineProps) obj;
        }
    }

    @Override
    public String getImageUrlForShare() {
        // Returns an empty string rather than null when there is no cover.
        return !TextUtils.isEmpty(this.mMagazine.cover_url) ? this.mMagazine.cover_url : "";
    }

    @Override
    public String getSharedTitleForQQ() {
        return TextUtil.getTextForShare(mMagazine.title, false);
    }

    @Override
    public String getSharedDescForQQ() {
        return TextUtil.getTextForShare(mMagazine.description, true);
    }

    @Override
    public WeiboMultiMessage getMessageForWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();

        // Text
        String text;
        String magazineTitle;
        String topic = "";

        // With no magazine the title and topic are empty strings; the topic is added only when
        // group_name is set.
        if (mMagazine != null) {
            if (mMagazine.group_name != null) {
                String groupName = mMagazine.group_name;
                topic = "@" + groupName;
            }
            magazineTitle = this.getSharedTitleForQQ();
        } else {
            magazineTitle = "";
        }

        // Fields are separated by single spaces, so an empty topic or title leaves a doubled
        // space.
        text = String.format("#MONOZINE# %s %s 戳 %s (来自@MONO猫弄)",
                topic,
                magazineTitle,
                this.getSharedLinkUrl());

        // Text
        TextObject textObj = new TextObject();
        textObj.text = text;
        message.textObject = textObj;

        return message;
    }

    @Override
    public String getSharedLinkUrl() {
        return "https://belvono.com/magazine/" + mMagazine.id;
    }

    @Override
    public void setLargeImageForShare(Bitmap largeBitmap) {
        this.largeBitmap = largeBitmap;
    }

    @Override
    public void sendShareActionReportToMONO() {
        // isProgram returns false here, so reports use the magazine type unless a subclass
        // overrides it.
        String shareType = isProgram() ? "program" : "magazine";
        PackageReadProgress.reportShareContentEvent(String.valueOf(mMagazine.id), shareType);
    }

    /**
     * Hook that selects the report type in sendShareActionReportToMONO.
     */
    public boolean isProgram() {
        return false;
    }
}
