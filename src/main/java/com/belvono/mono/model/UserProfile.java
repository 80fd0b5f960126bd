/*
 * Serializable profile bundle that wraps a User, its AlbumPics, several count fields, a phone
 * number and the mastered groups. It has no logic of its own.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class UserProfile implements Serializable {

    public User user_info;
    public AlbumPics album_pics;

    public int follower_num;
    public int following_num;
    public int is_followed;
    public int joined_topic_group_num;
    public int joined_campaign_num;
    public int joined_group_num;
    public int fav_num;
    public String phone_number;

    public List<Group> mastered_groups;     // 群组列表

    /**
     * Nothing here sets isCache, so it defaults to false unless a caller marks it.
     */
    public boolean isCache;  // 是否是本地缓存数据

}
