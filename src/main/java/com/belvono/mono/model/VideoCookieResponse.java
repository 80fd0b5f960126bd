/*
 * Holds expires, type and timeout integers and a video_url string.
 */
package com.belvono.mono.model;

public class VideoCookieResponse {
    public int expires;
    public int type;
    public String video_url;
    public int timeout;
}
