/*
 * Holds feedback text with an image URL and that image's height and width.
 */
package com.belvono.mono.model.request;

public class FeedBackMessage {
    public String text;
    public String img_url;
    public int img_height;
    public int img_width;
}
