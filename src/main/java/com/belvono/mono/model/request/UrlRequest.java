/*
 * Wraps a single url string set by the constructor.
 */
package com.belvono.mono.model.request;

public class UrlRequest {

    public String url;

    public UrlRequest(String url) {
        this.url = url;
    }
}
