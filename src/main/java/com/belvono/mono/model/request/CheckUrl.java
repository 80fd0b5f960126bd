/*
 * Wraps a single origin_url string set from the constructor argument.
 */
package com.belvono.mono.model.request;

public class CheckUrl {

    public String origin_url;

    public CheckUrl(String originUrl) {
        this.origin_url = originUrl;
    }
}
