/*
 * Moment is one activity entry: who acted, an action code from the ACTION constants, and whichever
 * object the action touched, such as a group, campaign, tea item, collection, comment or meow. The
 * isX methods test which object is set. The share-more methods read a type label, image URL and
 * title from the first object set, in the order tea, group, campaign, collection, and return an
 * empty string when none is set.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class Moment implements Serializable {
    public static final int ACTION_PUBLISH = 1;
    public static final int ACTION_LIKE = 2;
    public static final int ACTION_COMMENT = 3;
    public static final int ACTION_SHARE = 4;
    public static final int ACTION_BANG = 5;
    public static final int ACTION_JOIN = 6;
    public static final int ACTION_FOLLOW = 7;
    public static final int ACTION_SHARE_MORE = 8;

    public static final int OBJECT_TYPE_MOMENT = 42;

    public String status;
    public String moment_id;
    public int action;
    public User action_user;
    public Group group;
    public Campaign campaign;

    // book share
    public TeaItem tea;

    //歌单share
    public Collection collection;

    // campaign关联的成员信息
    public CampaignItem campaign_paricipant;
    // group关联的小组信息
    public GroupItem group_member;
    public CommentItem comment;
    public Meow meow;
    public String uk;
    // moment user
    public User user;
    public String user_id;

    public int bang_num;
    public int comment_num;

    public long created_at;

    public boolean isGroup() {
        return (group != null);
    }

    public boolean isCampaign() {
        return (campaign != null);
    }

    public boolean isCollection()  {
        return (collection != null);
    }

    public boolean isTea() {
        return  (tea != null);
    }

    public String getShareMoreTypeText() {
        if (tea != null) {
            // Tea and group supply their own labels; campaign and collection get fixed labels.
            return tea.getTeaTypeName();
        } else if (group != null) {
            return group.getGroupTypeText();
        } else if (campaign != null) {
            return "活动";
        } else if (collection != null) {
            return "合集";
        }
        return  "";
    }

    public String getShareMoreImageUrl() {
        // Any exception while reading the image, such as a campaign or collection without a thumb,
        // yields an empty string instead of propagating.
        try {
            if (tea != null) {
                return tea.bg_img_url;
            } else if (group != null) {
                return group.logo_url;
            } else if (campaign != null) {
                return campaign.thumb.raw;
            } else if (collection != null) {
                return collection.thumb.raw;
            }
        } catch (Exception ignored) {

        }

        return "";
    }

    public String getShareMoreTitle() {
        if (tea != null) {
            return tea.title;
        } else if (group != null) {
            return group.name;
        } else if (campaign != null) {
            return campaign.title;
        } else if (collection != null) {
            return collection.title;
        }
        return  "";
    }

}
