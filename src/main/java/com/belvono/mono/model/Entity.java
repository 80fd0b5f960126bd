/*
 * Models one feed card that can carry any of many payloads, such as a meow, group, campaign,
 * collection, module, tea, playlist, audio, old item or special. Its type is found through null
 * checks. entityId turns the first payload that matches into a string key. equals and hashCode
 * both rest on that key, so two cards with the same key compare equal. LiteOrm maps the class to
 * the "entity" table, and the auto-increment _id and the one-to-one audio are the only fields
 * without @Ignore. The share helpers read their title, label and image from the first present of
 * tea, group, campaign or collection.
 */
package com.belvono.mono.model;

import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.enums.Relation;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * 用于首页
 */
@Table("entity")
public class Entity implements Serializable {

    /**
     * 一个占位index,只有在存入db时才会自增
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int _id;

    /**
     * A non-empty tip makes isTip true. entityId only checks it after every payload check before
     * it has failed.
     */
    public void setTip(String tip) {
        this.tip = tip;
    }

    @Ignore
    public User user;

    @Ignore
    public User action_user;

    @Ignore
    public List<User> action_users;

    @Ignore
    public Meow meow;

    @Ignore
    public TeaItem tea;

    @Ignore
    public Group group;

    @Ignore
    public Campaign campaign;

    @Ignore
    public Collection collection;

    @Ignore
    public Mod mod;

    @Ignore
    public RecommendFollowing glance;

    @Ignore
    public AdvertisementDataModel rec_feed_video_ad;

    @Ignore
    public Playlist playlist;

    @Ignore
    public CategoryItem category;

    @Ignore
    public Meow[] random;

    @Ignore
    public String uk;

    // 通用属性 类型（topic：话题 meetup：季场 group：站 meow：喵 joined_members：成员加入
    @Ignore
    public int action;

    // 通用属性 几个人来过
    @Ignore
    public int bang_num;

    // 点踩原因
    @Ignore
    public RankFeedBack feedback_card;

    // 用于标识排行榜序号, 如果是0就不显示
    @Ignore
    public int rank;

    // 排行榜中用于标记
    @Ignore
    public RankFeedBack rank_card;

    // 时间属性
    @Ignore
    public long created_at;

    /**
     * 荐
     */
    // 组 tag
    @Ignore
    public String tip;

    @Ignore
    public CommentItem comment;

    @Ignore
    public CampaignItem campaign_paricipant;    // 举办活动

    @Ignore
    public GroupItem group_member;              // 群成员

    @Ignore
    public String moment_id;                    // 日码id

    @Ignore
    public Meow single_meow;                    // 多喵

    @Ignore
    public TeaInfo teaInfo;                     // 实芯菜单

    @Ignore
    public Item item;                           // 旧首页内容

    @Ignore
    public Special special;                     // 旧首页专题

    @Mapping(Relation.OneToOne)
    public Audio audio;                         // 实芯电台

    /**
     * 商家下掉内容是否存在
     */
    @Ignore
    public boolean ref_deleted;

    @Ignore
    public String ref_deleted_reason;

    /**
     * 每日新闻
     */
    @Ignore
    public long current_date ;

    /**
     * 每日新闻
     */
    @Ignore
    public String begin;

    @Ignore
    public List<CommentItem> magazine_comment;

    @Ignore
    public int comment_num;

    @Ignore
    public String banner_img_url;

    @Ignore
    public ImageSubject banner_img_url_thumb;

    /**
     * 喵上次刷新是否到头
     */
    @Ignore
    public boolean local_is_end;

    /**
     * 当前item是否从上次到头的地方添加
     */
    @Ignore
    public boolean local_is_top;

    /**
     * 是否已经看完前台历史每日新闻
     */
    @Ignore
    public boolean history_daily_end;

    @Ignore
    public String exposure_url;

    /**
     * mode-----------------------------
     * 1: add group 2: groups/entities 3: music(暂时用不上) 4: live 5: ref_meow
     * 6: ref_campaign  7: gallery 8: moment 9: glance 10: rec_feed_video_ad
     *
     */

    public int meowUniqueID() {
        // When meow is null, callers get Integer.MAX_VALUE instead of an exception.
        if (meow != null) {
            return meow.id;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Like meowUniqueID, for the old home's items and specials: the item's id, else the special's.
     */
    public int itemUniqueID() {
        // An item takes precedence when both item and special are set.
        if (item != null) {
            return item.id;
        } else if (special != null) {
            return special.id;
        }
        return Integer.MAX_VALUE;
    }

    public String entityId() {       //区分合集、标签、meow
        // The branches run in a fixed order and the first match wins, so a card holding both a
        // meow and a campaign is keyed by its meow. When nothing matches, the empty string comes
        // back, which makes all such cards equal to each other.
        if (isMeow()) {
            // For example, meow 7 gives "7_teaMeow" when teaInfo is set and "7_meow" otherwise.
            return meow.id + (teaInfo != null ?
                    "_teaMeow" : "_meow");
        } else if (isRandom()) {
            // Only the id of the first random meow goes into the key.
            return random[0].id + "_random";
        } else if (isGroup()) {
            return group.id + "_group";
        } else if (isSimpleGroup()) {
            // Combines the group id with the id of its first meow, so group 12 whose first meow is
            // 34 gives "12_34_simpleGroup". group.meows must be non-empty here.
            return String.format(Locale.CHINA, "%d_%d_simpleGroup",
                    group.id, group.meows.get(0).id);
        } else if (isCampaign()) {
            return campaign.id + "_campaign";
        } else if (isCollection()) {
            return collection.id + "_collection";
        } else if (isGroups()) {
            return mod.id + "_groups";
        } else if (isTea()) {
            return tea.id + "_tea";
        } else if (isLargeBanner()) {
            return mod.id + "_largeBanner" ;
        } else if (isRefCampaign()) {
            return meow.id + "_ref_campaign";
        } else if (!TextUtils.isEmpty(moment_id)) {
            // A moment id is returned as it is, with no type suffix.
            return moment_id ;
        } else if (isRecommendFollowing()) {
            return glance.id + "_glance" ;
        } else if (isRecAdVideo()) {
            return rec_feed_video_ad.id + "_video_ad" ;
        } else if (isPlaylist()) {
            return playlist.id + "_playlist";
        } else if (isAudio()) {
            return audio.id + "_meow";
        } else if (isTip()) {
            // Every tip card has the key "tip", so any two tip cards compare equal.
            return "tip" ;
        } else if (item != null) {
            return item.id + "_item";
        } else if (isSpecial()) {
            return special.id + "_special";
        }
        return "" ;
    }

    public boolean isMeow() {
        return meow != null;
    }

    public boolean isSingleMeow() {
        return single_meow != null;
    }

    public boolean isSpecial() {
        return special != null;
    }

    public boolean isRandom() {
        // An empty array does not count as random, which keeps the random[0] read in entityId
        // within bounds.
        return random != null && random.length > 0;
    }

    public boolean isGroup() {
        // A group that has a meows list is not a plain group; for such a group entityId goes on to
        // try isSimpleGroup.
        return group != null && group.meows == null;
    }

    public boolean isCampaign() {
        return campaign != null;
    }

    public boolean isCollection() {
        return collection != null;
    }

    public boolean isSimpleGroup() {
        return group != null && group.isSimpleGroup();
    }

    public boolean isMagazineComment() {
        return magazine_comment != null && !magazine_comment.isEmpty();
    }

    public boolean isGroups() {
        return mod != null && mod.isRecommendGroup();
    }

    public boolean isMeows() {
        return mod != null && mod.isRecommendMeow();
    }

    public boolean isBanner() {
        return mod != null && "banner".equals(mod.type);
    }

    public boolean isTea() {
        return tea != null;
    }

    public boolean isLargeBanner() {
        return mod != null && mod.isBannerLarge();
    }

    public boolean isRefCampaign() {
        // Needs a meow of the ref type that also carries ref_campaign.
        return meow != null && meow.meow_type == Meow.REF_MEOW && meow.ref_campaign != null;
    }

    public boolean isRecommendFollowing() {
        // An empty group list does not count as a recommendation.
        return glance != null && glance.group_list != null &&
                glance.group_list.size() > 0;
    }

    public boolean isRecAdVideo() {
        // The card counts as a video ad only when a non-empty video url is present.
        return rec_feed_video_ad != null && rec_feed_video_ad.video != null &&
                !TextUtils.isEmpty(rec_feed_video_ad.video.video_url);
    }

    public boolean isPlaylist() {
        return playlist != null;
    }

    public boolean isAudio() {
        return audio != null;
    }

    public boolean isTip() {
        return !TextUtils.isEmpty(tip);
    }

    @Override
    public boolean equals(Object o) {
        // Two cards with equal keys are equal even when they are separate objects. In every other
        // case the result falls back to identity.
        if (o instanceof Entity) {
            Entity e = (Entity) o;
            if (entityId().equals(e.entityId())) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The hash follows entityId, which keeps it consistent with equals. Keep the fields that
        // feed entityId unchanged while the card is a key in a hashed collection.
        return entityId().hashCode();
    }

    /**
     * 标签
     */
    public String getShareMoreTypeText() {
        // The label comes from tea, group, campaign or collection, in that order, and the image
        // and title helpers below use the same order.
        if (tea != null) {
            return tea.getTeaTypeName();
        } else if (group != null) {
            return group.getGroupTypeText();
        } else if (campaign != null) {
            return "活动";
        } else if (collection != null) {
            return "合集";
        }
        return "";
    }

    /**
     * 标签内容
     */
    public String getShareMoreImageUrl() {
        // Any exception, such as a null thumb on a campaign or collection, is swallowed and the
        // empty string is returned.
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
        } catch (Exception e) {
            // do nothing
        }
        return "";
    }

    /**
     * 标签名
     */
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
        return "";
    }

    /**
     * 获取logging id
     */
    public int getSongRealityId() {
        // A meow id wins over an audio id, and 0 means neither is present.
        if (isMeow()) {
            return meow.id;
        } else if (isAudio()) {
            return audio.id;
        }
        return 0;
    }
}
