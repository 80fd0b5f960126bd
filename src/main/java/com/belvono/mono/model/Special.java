/*
 * Describes one special: title, counts, images and share text. Because it implements Serializable,
 * serializing one with non-null content, thumb or logo_url needs those field types to be
 * serializable too.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class Special implements Serializable {
    public int id;
    public String type;
    public String title;
    public String title_font;
    public boolean is_recommended;
    public int content_num;
    public int update_content_num;
    public int subscriber_num;
    public String content_update_time;
    public ItemContent content;
    public ImageSubject thumb;
    public ImageSubject logo_url;
    public String share_image;
    public String share_text;
}
