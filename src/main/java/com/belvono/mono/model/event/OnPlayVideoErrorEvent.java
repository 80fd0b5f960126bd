/*
 * Carries one web_url string, set by the constructor.
 */
package com.belvono.mono.model.event;

public class OnPlayVideoErrorEvent {

    public String web_url;

    public OnPlayVideoErrorEvent(String url) {
        web_url = url;
    }

}
