/*
 * Stand-in for the Weibo SDK's TextObject, which no registry serves in the version this code
 * calls: the text part of a Weibo share message. A plain data holder.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
