/*
 * A feedback notice with its type, image and text and the admin's name and avatar url.
 */
package com.belvono.mono.model;

public class FeedbackNotice {

    public int fb_type;
    public String img;
    public String admin_avatar_url;
    public String text;
    public String admin_name;
}
