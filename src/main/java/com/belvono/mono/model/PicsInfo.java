/*
 * Image descriptor holding a URL in the field raw, plus integer width and height.
 */
package com.belvono.mono.model;

public class PicsInfo {

    public String raw;
    public int    width;
    public int    height;

    public PicsInfo(String url, int width, int height) {
        this.raw = url;
        this.width = width;
        this.height = height;
    }
}
