/*
 * A serializable list of meow gallery images. The nested class holds the current url plus arrays
 * of url and caption strings for a webview.
 */
package com.belvono.mono.model;

import java.io.Serializable;

/**
 * 喵 gallery info
 */
public class GallerySubject implements Serializable {

    public ImageSubject[] images;

    /**
     * urls 为webview js需要的内容
     */
    public static class WebViewGallerySubject implements Serializable {

        public String current;
        public String[] urls;
        public String[] captions;
    }
}
