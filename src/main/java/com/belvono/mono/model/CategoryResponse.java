/*
 * One category listing page: the is_last_page flag, a start value, and the tags, meows, entities
 * and groups on it.
 */
package com.belvono.mono.model;

import java.util.List;

public class CategoryResponse {

    public boolean is_last_page;
    public String start;

    public List<Tag> tags;
    public List<Entity> meows;
    public List<Entity> entity_list;

    public Mod groups;

}
