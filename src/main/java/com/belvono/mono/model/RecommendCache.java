/*
 * Holds the recommendation cache as a list of items.
 */
package com.belvono.mono.model;

import java.util.List;

public class RecommendCache {

    public List<RecommendCacheItem> cacheItems;
}
