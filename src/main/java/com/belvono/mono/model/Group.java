/*
 * Describes a group as serializable data and derives its type, labels, icons, unread counts and
 * permissions from its raw fields. Type checks run in one fixed order: cert_kind_id of 1 first,
 * then kind 2, then everything else. getUpdateNum, updateNum, onItemClick and getGroupIconResource
 * all follow that order. Equality and hashing use only id.
 */
package com.belvono.mono.model;

import android.content.Context;
import android.text.TextUtils;

import com.belvono.mono.R;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.group.GroupCpActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    public static final int OBJECT_TYPE_GROUP = 5;

    public static final int DAILY_MEOW_GROUP_ID = 100353;
    public static final int NORMAL_MEOW_GROUP_ID = 100354;

    public static final int GROUP_KIND_CONTENT = 1;
    public static final int GROUP_KIND_MEOW = 2;

    public static final String GROUP_MASTER_GUIDE = "http://groups.example/help/group_master_guide";

    /**
     * Sole basis of equals and hashCode, so two instances with the same id are equal whatever
     * their other fields hold.
     */
    public int id;
    public String name;
    public int kind;
    public String category;
    public int category_id;
    public String slogan;
    public int member_num;
    public int topic_content_num;
    public int master_content_num;
    public int discuss_content_num;
    public User master_info;
    public List<User> admin_data;
    public List<String> admin_list;
    public String description;
    public Cert cert;
    public int allow_push;
    public List<Meow> meows;
    /**
     * The value 1 selects the branch that every type-dependent method below tests first.
     */
    public int cert_kind_id;
    public String logo_url;
    public int has_joined;
    public ImageSubject thumb;
    public Meow last_topic_meow;
    public int updated_topic_content_num;
    public int updated_discuss_content_num;
    public boolean has_playlist;
    public String share_text;
    public String share_image;
    public boolean isFaved;
    public List<String> tags;
    /**
     * Compared case-sensitively against single-letter codes in isOpenGroup and getGroupStatus;
     * null matches none of them.
     */
    public String status;
    public int campaign_num;
    public int publisher_type;
    public ImageSubject logo_url_thumb;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Group && id == ((Group) obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Picks the unread count by type. With 3 new topics and 2 new discussions, a cert_kind_id 1
     * group returns 3, a kind 2 group returns 2, and any other group returns 5.
     */
    public int getUpdateNum() {
        if (isMonoVipGroup()) {
            return updated_topic_content_num;
        } else if (isMonoDiscussGroup()) {
            return updated_discuss_content_num;
        } else {
            return updated_topic_content_num + updated_discuss_content_num;
        }
    }

    /**
     * Zeroes exactly the counters getUpdateNum reads for this type, so it returns 0 next; the
     * other counter stays as it was.
     */
    public void updateNum() {
        if (isMonoVipGroup()) {
            updated_topic_content_num = 0;
        } else if (isMonoDiscussGroup()) {
            updated_discuss_content_num = 0;
        } else {
            updated_topic_content_num = 0;
            updated_discuss_content_num = 0;
        }
    }

    /**
     * Uses the certificate's app_name for cert_kind_id 1 groups, falling back to name when cert is
     * null or app_name is null or empty.
     */
    public String getCpAppName() {
        if (isMonoVipGroup() && cert != null) {
            return TextUtils.isEmpty(cert.app_name) ? name : cert.app_name;
        } else {
            return name;
        }
    }

    public boolean isMonoVipGroup() {
        return cert_kind_id == 1;
    }

    public boolean isMonoDiscussGroup() {
        return kind == GROUP_KIND_MEOW;
    }

    public boolean isDailyMeowGroup() {
        return id == DAILY_MEOW_GROUP_ID;
    }

    public boolean isNormalMeowGroup() {
        return id == NORMAL_MEOW_GROUP_ID;
    }

    public boolean isTopicGroup() {
        return kind == GROUP_KIND_CONTENT;
    }

    public boolean isDiscussGroup() {
        return kind == GROUP_KIND_MEOW;
    }

    public boolean isOpenGroup() {
        return "O".equals(status);
    }

    public boolean isSimpleGroup() {
        return meows != null && meows.size() > 0;
    }

    public boolean isAllowGroupPush() {
        return allow_push == 1;
    }

    /**
     * Opens one of three screens with this group; cert_kind_id is checked first, so it decides
     * even for kind 2 groups.
     */
    public void onItemClick(Context context) {
        if (isMonoVipGroup()) {
            GroupCpActivity.launchGroupCpActivity(context, this);
        } else if (isMonoDiscussGroup()) {
            GroupDiscussActivity.launchGroupDiscussActivity(context, this);
        } else {
            GroupContentActivity.launchGroupContentActivity(context, this);
        }
    }

    /**
     * Maps the status codes C, R and D to fixed messages; any other code, O and null included,
     * gives an empty string.
     */
    public String getGroupStatus() {
        if ("C".equals(status)) {
            return "小站不存在";
        } else if ("R".equals(status)) {
            return "小站正在审核中";
        } else if ("D".equals(status)) {
            return "小站审核未通过";
        } else {
            return "";
        }
    }

    public boolean isJoined() {
        return has_joined == 1;
    }

    public String getGroupTypeText() {
        if (isMonoVipGroup()) {
            return "造物主";
        } else {
            return isDiscussGroup() ? "小组" : "主题站";
        }
    }

    /**
     * Returns the first non-empty of slogan and description, else an empty string, never null.
     */
    public String getGroupSloganDesc() {
        if (!TextUtils.isEmpty(slogan)) {
            return slogan;
        } else if (!TextUtils.isEmpty(description)) {
            return description;
        } else {
            return "";
        }
    }

    public String getGroupText() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else if (!TextUtils.isEmpty(slogan)) {
            return slogan;
        } else if (!TextUtils.isEmpty(description)) {
            return description;
        } else {
            return "";
        }
    }

    public int getGroupIconResource() {
        if (isMonoVipGroup()) {
            return R.drawable.icon_v_white;
        } else if (isMonoDiscussGroup()) {
            return R.drawable.icon_discuss_group_white;
        }
        return 0;
    }

    /**
     * Maps a zero-based rank to a drawable for positions 0 to 2; any other position, negative
     * included, returns 0. Ignores the group's own fields.
     */
    public int getGroupRankResource(int position) {
        if (position == 0) {
            return R.drawable.icon_rank_first;
        } else if (position == 1) {
            return R.drawable.icon_rank_second;
        } else if (position == 2) {
            return R.drawable.icon_rank_third;
        } else {
            return 0;
        }
    }

    /**
     * False when either side is null; otherwise the result rests on User.equals against
     * master_info.
     */
    public boolean isMaster(User user) {
        return user != null && master_info != null && master_info.equals(user);
    }

    /**
     * Scans admin_list in order for an id equal to userId; a null userId or null list gives false.
     */
    public boolean isAdmin(String userId) {
        if (userId != null && admin_list != null) {
            for (String adminId : admin_list) {
                if (adminId.equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isGroupAdmin(User user) {
        return user != null && (isMaster(user) || isAdmin(user.user_id));
    }
}
