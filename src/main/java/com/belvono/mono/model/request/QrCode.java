/*
 * Pairs an int group_id with a token string, both set by the constructor.
 */
package com.belvono.mono.model.request;

public class QrCode {

    public int group_id;
    public String token;

    public QrCode(int groupId, String token) {
        this.group_id = groupId;
        this.token = token;
    }
}
