/*
 * Carries the authorization code from a WeChat login result in one public field.
 */
package com.belvono.mono.ui.user.wechat;

public class WechatAuthResultEvent {

    public String code;

    public WechatAuthResultEvent(String code) {
        this.code = code;
    }
}
