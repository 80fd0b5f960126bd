/*
 * Serializable magazine entry: counts, flags, image URLs with sized ImageSubject thumbnails, and
 * its MagazineProps details, with no logic of its own.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class Magazine implements Serializable {
    public int id;
    public String title;
    public int fav_num;
    public String type;
    public int content_num;
    public boolean has_playlist;
    public String banner_img_url;
    public String logo_url;
    public boolean is_magazine;
    public boolean is_program;
    public MagazineProps magazine_props;
    public ImageSubject banner_img_url_thumb;
    public ImageSubject logo_url_thumb;
    public ImageSubject thumb;
}
