/*
 * Holds a WeChat user's profile in public fields and has no logic; sex is an int and privilege is
 * a list of strings.
 */
package com.belvono.mono.ui.user.wechat;

import java.util.List;

public class WechatUser {

    public String province;
    public String openid;
    public String headimgurl;
    public String unionid;
    public String country;
    public int sex;
    public String city;
    public String nickname;

    public List<String> privilege;
}
