/*
 * Wraps a list of integer notice ids taken from the constructor argument.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class NoticeMarkRead {

    public List<Integer> notice_ids;

    public NoticeMarkRead(List<Integer> notificationIds) {
        this.notice_ids = notificationIds;
    }
}
