/*
 * Models a serializable account record and turns its raw fields into display text. getUserInfo
 * joins the city from coordinate, the sign name from getUserHoroscope and the trimmed
 * self_description with "·". It skips any part that is empty or "保密" (kept private). Other helpers
 * count bound accounts, check how near the token expiry is, and mask the phone number.
 */
package com.belvono.mono.model;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.Serializable;

public class User implements Serializable {

    public static final int OBJECT_TYPE_USER = 22;

    public String user_id;
    public String access_token;
    public String name;
    public String avatar_url;
    public boolean is_old_user;
    public int horoscope;          // 12星座
    public int gender;
    public String self_description;
    public Coordinate coordinate;

    public int is_followed;
    public boolean is_anonymous;

    public int follower_num;
    public int following_num;

    public String phone_number; // 手机号码
    public boolean phone_bound; // 是否绑定手机
    public boolean weibo_bound; // 是否绑定微博
    public String weibo_user_name;
    public boolean wechat_bound; // 是否绑定微信
    public String wechat_user_name;
    public boolean qq_bound; // 是否绑定QQ
    public String qq_user_name;

    public long token_expire_in;

    /**
     * transient keeps this token out of Java serialization, so a User rebuilt from a serialized
     * stream has it as null.
     */
    public transient Oauth2AccessToken weiboAuthInfo;

    @Override
    public String toString() {
        return "User{" +
                "user_id='" + user_id + '\'' +
                ", access_token='" + access_token + '\'' +
                ", name='" + name + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", is_old_user='" + is_old_user + '\'' +
                ", weiboAuthInfo=" + weiboAuthInfo +
                '}';
    }

    /**
     * Users are equal when their user_id strings match, and hashCode uses the same field so hash
     * collections stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        if (!(obj instanceof User)) return false;

        User user = (User)obj;

        return user_id.equals(user.user_id);
    }

    @Override
    public int hashCode() {
        return user_id != null ? user_id.hashCode() : 0;
    }

    /**
     * horoscope is used directly as an index, so it must stay in 0..12: 0 gives "保密" and 1 to 12
     * give the twelve signs, starting at Aries.
     */
    public String getUserHoroscope() {
        final String[] info = {"保密", "白羊座","金牛座","双子座","巨蟹座","狮子座",
                "处女座","天秤座","天蝎座","射手座","摩羯座","水瓶座","双鱼座"};
        return info[horoscope];
    }

    /**
     * Returns "暂无描述" (no description) when coordinate or self_description is null. For example,
     * area_name "上海", horoscope 2 and description " hi " give "上海·金牛座·hi".
     */
    public String getUserInfo() {
        String defaultInfo = "暂无描述";

        if (coordinate == null)
            return defaultInfo;

        if (self_description == null)
            return defaultInfo;

        String city = coordinate.area_name;
        String horoscope = getUserHoroscope();
        String description = self_description.trim();

        // A city of "保密" or empty counts as absent, so only the sign and the description are
        // combined.
        if ((city.equals("保密") || city.equals(""))) {
            if (horoscope.equals("保密")) {
                if (!description.equals(""))
                    return description;
                return defaultInfo;
            } else if (description.equals("")) {
                return horoscope;
            } else {
                return horoscope + "·" + description;
            }
        }

        if (horoscope.equals("保密")) {
            if (!description.equals(""))
                return city + "·" + description;
            return city;
        } else if (description.equals("")) {
            return city + "·" + horoscope;
        }
        return city + "·" + horoscope + "·" + description;

    }

    // token 过期时间(秒)距今不足 7 天
    public boolean isCrucialToken() {
        // token_expire_in is read as epoch seconds, and 604800 is 7 × 24 × 3600. A value of 0
        // yields false, and an expiry that has already passed gives a negative gap, which yields
        // true.
        return token_expire_in != 0 && token_expire_in - System.currentTimeMillis() / 1000 < 604800;
    }

    /**
     * Returns 0 to 4, one for each binding flag that is true.
     */
    public int bindCount() {
        int count = 0;
        if (phone_bound) {
            count += 1;
        }
        if (weibo_bound) {
            count += 1;
        }
        if (wechat_bound) {
            count += 1;
        }
        if (qq_bound) {
            count += 1;
        }
        return count;
    }

    /**
     * With isMask set and more than 7 characters, indices 3 to 6 become '*', so "13812345678"
     * becomes "138****5678". A null or empty number returns "已绑定" (bound).
     */
    public String getPhoneNumber(boolean isMask) {
        if (!TextUtils.isEmpty(phone_number)) {
            if (isMask && phone_number.length() > 7) {
                try {
                    char[] chars = phone_number.toCharArray();
                    for (int i = 0; i < 4; i++) {
                        chars[i + 3] = '*';
                    }
                    StringBuilder sb = new StringBuilder();
                    for (char c : chars) {
                        sb.append(c);
                    }
                    return sb.toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return phone_number;
        } else {
            return "已绑定";
        }
    }

}
