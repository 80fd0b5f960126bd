/*
 * Pairs an album id with its picture URL.
 */
package com.belvono.mono.model;

public class AlbumData {

    public String album_id;
    public String pic_url;
}
