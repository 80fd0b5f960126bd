/*
 * One page of ranked entities, with a paging start value, a last-page flag and a rank_object_type
 * that tells what was ranked.
 */
package com.belvono.mono.model;

import java.util.List;

public class RankResponse
{
    public List<Entity> entity_list;
    public String start;
    public boolean is_last_page;
    public int rank_object_type;

    public boolean isGroup()
    {
        return rank_object_type == Group.OBJECT_TYPE_GROUP;
    }

    public boolean isMeow()
    {
        // The range check is inclusive, so any type between the two Meow constants counts.
        return rank_object_type >= Meow.OBJECT_TYPE_USER_MEOW && rank_object_type <= Meow.OBJECT_TYPE_CAMPAIGN_MEOW;
    }
}
