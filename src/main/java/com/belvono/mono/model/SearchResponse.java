/*
 * Holds search results split into entities, groups, collections and meows, together with the query
 * q and a paging start value.
 */
package com.belvono.mono.model;

import java.util.List;

public class SearchResponse
{

    public String start;

    public String q;

    public List<Entity> entity_list;

    public List<Group> groups;

    public List<Collection> collections;

    public List<Meow> meows;

    /**
     * 是否没有搜索到结果
     */
    public boolean isEmpty()
    {
        // entity_list and q are not checked, so a response holding only entities still counts as
        // empty.
        return isMeowEmpty() && isGroupEmpty() && isCollectionEmpty();
    }

    /**
     * 是否meow结果为空
     */
    public boolean isMeowEmpty()
    {
        // Null and an empty list both count as empty; the two checks below work the same way.
        return meows == null || meows.size() <= 0;
    }

    /**
     * 是否group结果为空
     */
    public boolean isGroupEmpty()
    {
        return groups == null || groups.size() <= 0;
    }

    /**
     * 是否collection结果为空
     */
    public boolean isCollectionEmpty()
    {
        return collections == null || collections.size() <= 0;
    }

}
