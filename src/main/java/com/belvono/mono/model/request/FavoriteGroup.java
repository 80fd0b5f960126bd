/*
 * Wraps one int fav_group_id set by the constructor.
 */
package com.belvono.mono.model.request;

public class FavoriteGroup {

    public int fav_group_id;

    public FavoriteGroup(int favGropId) {
        this.fav_group_id = favGropId;
    }
}
