/*
 * Holds a list of target user id strings, null until assigned.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class FollowUserIds {

    public List<String> target_ids;

}
