/*
 * Serializable certificate entry with its app name and its home page, WeChat, Weibo and Android
 * download links. The four GROUP_CERT constants hold the codes 1 to 4.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class Cert implements Serializable {

    public static final int GROUP_CERT_HOME_PAGE = 1;
    public static final int GROUP_CERT_WECHAT_ID = 2;
    public static final int GROUP_CERT_WEIBO_URL = 3;
    public static final int GROUP_CERT_DOWNLOAD_URL = 4;

    public int id;
    public int cert_kind_id;
    public String app_name;
    public String home_page;
    public int cert_url_type;
    public String wechat_id;
    public String weibo_url;
    public String android_download_url;
}
