/*
 * Wraps a list of notices; the constructor stores the given list reference as is.
 */
package com.belvono.mono.model;

import java.util.List;

public class NoticeCache      {

    public List<Notice> cacheItems;

    public NoticeCache(List<Notice> notices) {
        this.cacheItems = notices;
    }
}
