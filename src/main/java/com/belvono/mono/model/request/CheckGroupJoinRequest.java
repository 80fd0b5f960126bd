/*
 * Wraps a list of integer group ids; the constructor keeps the given list reference.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class CheckGroupJoinRequest {

    public List<Integer> group_ids;

    public CheckGroupJoinRequest(List<Integer> groupIds) {
        this.group_ids = groupIds;
    }
}
