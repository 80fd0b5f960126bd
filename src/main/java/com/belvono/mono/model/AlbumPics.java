/*
 * Serializable page of album pictures: a count, a start value, picture URLs and album entries.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class AlbumPics implements Serializable {

    public int pics_num;
    public String start;
    public List<String> pics_url;

    public List<AlbumData> albums_data;
}
