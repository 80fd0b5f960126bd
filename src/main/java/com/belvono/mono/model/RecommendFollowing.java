/*
 * Following recommendation with an unread total, groups and an id.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class RecommendFollowing implements Serializable
{
    public int all_unread_num;

    public List<Group> group_list;

    public String id;


}
