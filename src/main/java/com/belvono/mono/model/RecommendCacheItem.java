package com.belvono.mono.model;

import java.util.List;

/**
 * One cache entry holding a list of entities.
 */
public class RecommendCacheItem {

    public List<Entity> entities;

}
