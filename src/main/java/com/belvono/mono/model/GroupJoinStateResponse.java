/*
 * Join state for one group id; hasJoined is true only for 1.
 */
package com.belvono.mono.model;

public class GroupJoinStateResponse {
    public int group_id;
    public int has_joined;

    public boolean hasJoined() {
        return has_joined == 1;
    }
}
