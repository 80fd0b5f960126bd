/*
 * Mod describes one module of a feed page: a type string, paging fields, a follow-feed response
 * and a list of entities. Each is-method compares type with one fixed string, calling equals on
 * the constant so that a null type gives false. The two carousel checks also require a non-empty
 * entity_list, which is read only after the type matches.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class Mod implements Serializable{
    public int id;
    public String name;
    public String type;
    public boolean has_more;
    public int start;
    public boolean is_last_page;
    public FollowFeedResponse group_update;
    public List<Entity> entity_list;

    public boolean isBannerLarge() {
        return "banner_large".equals(type);
    }

    public boolean isRecommendGroup() {
        return "group_carousel".equals(type) && entity_list.size() > 0;
    }

    public boolean isRecommendMeow() {
        // Like the group carousel, an empty meow carousel does not count.
        return "meow_carousel".equals(type) && entity_list.size() > 0;
    }

    public boolean isRectangleView() {
        return "mashup_bar".equals(type);
    }

    public boolean isGroupSpan() {
        return "mashup_square".equals(type);
    }

    public boolean isCategory() {
        return "mashup_category".equals(type);
    }

    public boolean isRankFeedBack() {
        return "mashup_rank_feedback".equals(type);
    }

    public boolean isCollection(){return "mashup_collection".equals(type);}
}
