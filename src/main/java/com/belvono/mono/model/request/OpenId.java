/*
 * The constructor sets token and ts; the three user-name fields stay null until they are assigned.
 */
package com.belvono.mono.model.request;

public class OpenId {

    public String weibo_user_name;
    public String qq_user_name;
    public String wechat_user_name;
    public String token;
    public String ts;

    public OpenId(String token, String ts) {
        this.token = token;
        this.ts = ts;
    }
}
