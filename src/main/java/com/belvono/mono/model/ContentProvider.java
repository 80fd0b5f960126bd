/*
 * A serializable profile of a content producer: its id, avatars in two sizes, name and
 * description, and links to its site, app stores and social accounts.
 */
package com.belvono.mono.model;

import java.io.Serializable;

/**
 * 视频上传需要显示的"出品人"信息
 */
public class ContentProvider implements Serializable {
    public long id;
    public String avatar;
    public String avatar_large;
    public String screen_name;
    public String description;
    public String url;
    public String web_site_url;
    public String app_store_url;
    public String apk_store_url;
    public String weibo_name;
    public String wechat_uid;
}
