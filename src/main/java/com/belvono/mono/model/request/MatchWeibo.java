/*
 * Holds a list of Weibo user id strings plus one desired_weibo_user_id, both set by the
 * constructor.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class MatchWeibo {

    public List<String> weibo_user_ids;
    public String desired_weibo_user_id;

    public MatchWeibo(List<String> weiboUserIds, String desiredWeiboUserId) {
        this.weibo_user_ids = weiboUserIds;
        this.desired_weibo_user_id = desiredWeiboUserId;
    }
}
