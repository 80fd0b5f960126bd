/*
 * Holds two integer id lists, group_ids and allow_push_group_ids, each stored as the reference the
 * constructor receives.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class MultiJoinGroup {

    public MultiJoinGroup(List<Integer> groupIds, List<Integer> allowPushGroupIds) {
        this.group_ids = groupIds;
        this.allow_push_group_ids = allowPushGroupIds;
    }

    public List<Integer> group_ids;
    public List<Integer> allow_push_group_ids;
}
