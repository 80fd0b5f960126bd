/*
 * Holds one page of a group's content with join and push flags; both helpers treat only the value
 * 1 as true.
 */
package com.belvono.mono.model;

import java.util.List;

public class GroupContent {
    public int has_joined;
    public List<Meow> meow_list;
    public int is_last_page;
    public List<User> recent_member;
    public List<Group> recommendate_groups;
    public String start;
    public Group group;
    public Meow top_meow;
    public int allow_push;

    public boolean isLastPage() {
        return is_last_page == 1;
    }

    public boolean isAllowPush() {
        return allow_push == 1;
    }
}
