/*
 * Read-only holder of a push message's fields, all kept as Strings, including the timestamp. The
 * fields are private, and the class has no setters or constructor, so only reflection-based
 * population such as a JSON mapper can fill them. Each getter returns its field unchanged.
 */
package com.belvono.mono.model;

public class RongPushReceiveObject
{
    /**
     * Kept as a String like the other fields, so it must be parsed before it can be used as a
     * time.
     */
    private String timestamp;

    private String content;

    private String channelType;

    private String title;

    private String appId;

    private String packageName;

    private String channelId;

    private String fromUserPo;

    private String objectName;

    private String fromUserName;

    private String fromUserId;

    public String getTimestamp()
    {
        return timestamp;
    }

    public String getContent()
    {
        return content;
    }

    public String getTitle()
    {
        return title;
    }

    public String getChannelType()
    {
        return channelType;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public String getFromUserPo()
    {
        return fromUserPo;
    }

    public String getObjectName()
    {
        return objectName;
    }

    public String getFromUserName()
    {
        return fromUserName;
    }

    public String getFromUserId()
    {
        return fromUserId;
    }
}
