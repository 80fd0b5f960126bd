/*
 * Holds an openid string and an access_token string, with no behavior.
 */
package com.belvono.mono.model;

public class WeChatInfoResponse {

    public String openid;

    public String access_token;

}
