/*
 * Serializable pairing of a video URL with an ImageSubject image.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class LinkVideo implements Serializable {
    public String video_url;
    public ImageSubject img;
}
