/*
 * Wraps an integer id list whose field has package access, unlike its public neighbours.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class NotificationIds {
    List<Integer> notificationIds;

    public NotificationIds(List<Integer> notificationIds) {
        this.notificationIds = notificationIds;
    }
}
