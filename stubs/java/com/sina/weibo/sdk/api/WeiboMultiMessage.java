/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage, which no registry serves in the version this
 * code calls: the message the share builders fill in and hand to IWBAPI.shareMessage. A plain
 * data holder.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;

    public ImageObject imageObject;
}
