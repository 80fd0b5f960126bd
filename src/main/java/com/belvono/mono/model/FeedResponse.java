/*
 * One feed page with its entities, a string paging cursor and unread counters for feeds and group
 * topics.
 */
package com.belvono.mono.model;

import java.util.List;

public class FeedResponse {
    public List<Entity> data;
    public String start;
    public int all_unread_num;          // 未读feed数
    public int topic_group_num;         // 未读群组feed提醒
}
