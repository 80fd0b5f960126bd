/*
 * The follow feed response: the unread count, subscribed groups and recommended groups.
 */
package com.belvono.mono.model;

import java.util.List;

public class FollowFeedResponse {

    public int all_unread_num;
    public List<Group> fav_group_list;      // 订阅列表
    public List<Group> group_list;          // 广场推荐
}
