package com.belvono.mono.ui.user.sina;

/**
 * Weibo user passed to onWeiboAuthSucceed. Field names follow the Weibo user JSON.
 */
public class WeiboUser {

    public String id;
    public String name;
    public String screen_name;
    public String avatar_large;
}
