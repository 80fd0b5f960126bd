/*
 * Specializes the meow share builder for a meow that references a magazine, building a Weibo post
 * with a topic tag and a magazine link. It keeps its own singleton field, so getBuilder returns an
 * instance separate from the parent's. It still inherits the parent's meow and bitmap fields and
 * their setters.
 */
package com.belvono.mono.ui.share.builder;

import com.belvono.mono.model.Magazine;
import com.belvono.mono.model.MagazineProps;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class MagazineMeowShareObjectBuilder extends MeowShareObjectBuilder {
    private static MagazineMeowShareObjectBuilder magazineBuilder;

    public static MeowShareObjectBuilder getBuilder() {
        if (magazineBuilder == null) {
            magazineBuilder = new MagazineMeowShareObjectBuilder();
        }
        return magazineBuilder;
    }

    @Override
    public WeiboMultiMessage getMessageForWeibo() {
        WeiboMultiMessage message = new WeiboMultiMessage();

        // Without a magazine, topic and title stay empty, and the post still carries the bracketed
        // meow title and the fallback link.
        Magazine magazine = mMeow.ref_magazine;

        // Text
        String text;
        String magazineTitle = "『" + this.getSharedTitleForQQ() + "』";
        String topic = "";
        String title = "";

        if (magazine != null) {
            MagazineProps props = magazine.magazine_props;
            if (props != null) {
                String groupName = props.group_name;
                topic = "@" + groupName;
            }
            title = magazine.title;
        }
        text = String.format("#MONOZINE# %s %s %s 戳 %s (来自@MONO猫弄)",
                topic,
                title,
                magazineTitle,
                this.getSharedLinkUrl());

        // Image
        if (largeBitmap != null) {
            // Unlike the parent, the image is attached whenever a bitmap is set, with no length
            // budget and no appended Weibo link.
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(largeBitmap);
            message.imageObject = imageObject;
        }

        // Text
        TextObject textObj = new TextObject();
        textObj.text = text;
        message.textObject = textObj;

        return message;
    }

    @Override
    public String getSharedLinkUrl() {
        Magazine m = mMeow.ref_magazine;
        if (m != null) {
            // Puts the magazine id in the path and the meow id in a query parameter.
            return String.format("https://belvono.com/magazine/%d/?cid=%d", m.id, mMeow.id);
        } else {
            return mMeow.getMonoMeowUrl();
        }
    }

    @Override
    public int getShareActionType() {
        return MeowShareObjectBuilder.TYPE_IMAGE;
    }
}
