/*
 * The community page response, which bundles the daily group, poster group, subscribed discussion
 * groups, top banner, pinned updates and hot topic entities.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class CommunityResponse implements Serializable{
    // 早报
    public Group daily_group;
    // 今日推荐坑位
    public Group poster_group;
    // 订阅获将
    public List<Group> fav_discuss_group_list;
    // 顶部banner
    public Banner banner;
    // 小小图钉组
    public CommunityUpdate dgroup_cam_list;

    // 热门话题组
    public List<Entity> hot_dgroup_cam_list;
}
