/*
 * One page of recommended entities with paging start and a last-page flag.
 */
package com.belvono.mono.model;

import java.util.List;

public class RecommendResponse
{
    public List<Entity> entity_list;
    public String start;
    public boolean is_last_page;

}
