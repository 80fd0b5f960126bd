/*
 * Serializable banner from the server that can be turned into an ExploreEntity.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class Banner implements Serializable {

    public int id;
    public int start;
    public String type;
    public String name;
    public List<Entity> entity_list;

    /**
     * The new entity shares this entity_list instead of copying it, and always gets type 9 with
     * isSingleLine set.
     */
    public ExploreEntity convertToExploreEntity() {
        ExploreEntity banner = new ExploreEntity();
        banner.name = name;
        // 仅使用 name 和 entity_list
        banner.entities = entity_list;
        banner.type = 9;
        banner.isSingleLine = true;
        return banner;
    }
}
