package com.belvono.mono.ui.user.qq;

/**
 * QQ profile, read with Gson from the user info response.
 */
public class QQUser {

    private String nickname;
    /**
     * Avatar URLs: 40x40 and 100x100.
     */
    private String figureurl_qq_1;
    private String figureurl_qq_2;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurlQq1() {
        return figureurl_qq_1;
    }

    public String getFigureurlQq2() {
        return figureurl_qq_2;
    }
}
