/*
 * Wraps a single token string set by the constructor.
 */
package com.belvono.mono.model.request;

public class QrCodeConfirm {

    public String token;

    public QrCodeConfirm(String token) {
        this.token = token;
    }
}
