/*
 * Marks a span by start and length, with a link type string and url.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class LinkEntity implements Serializable {
    public int start;
    public int length;
    public String link_type;
    public String url;

    public enum MediaLinkType {
        NONE,
        VIDEO,
        MUSIC
    }

    /**
     * Exact, case-sensitive match: video and music map to their kinds, while null, Video or any
     * other value gives NONE.
     */
    MediaLinkType mediaType() {
        if (link_type == null) {
            return MediaLinkType.NONE;
        }

        if ("video".equals(link_type)) {
            return MediaLinkType.VIDEO;
        }
        else if ("music".equals(link_type)) {
            return MediaLinkType.MUSIC;
        }

        return MediaLinkType.NONE;
    }
}
