/*
 * Holds three lists of groups and counts some of them.
 */
package com.belvono.mono.model;

import java.util.List;

public class GroupList {
    public List<Group> group_list;
    public List<Group> fav_group_list;
    public List<Group> mastered_group_list;

    /**
     * Adds the sizes of fav_group_list and group_list, treating a null list as empty;
     * mastered_group_list is not counted, so lists of 3 and 2 give 5.
     */
    public int getGroupsCount() {
        int count = 0;

        if (fav_group_list != null) {
            count += fav_group_list.size();
        }
        if (group_list != null) {
            count += group_list.size();
        }

        return count;
    }
}
