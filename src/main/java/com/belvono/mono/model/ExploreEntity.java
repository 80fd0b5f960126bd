package com.belvono.mono.model;

import java.util.List;

public class ExploreEntity {
    /**
     * The fields marked mod-only carry no meaning when type is not 0.
     */
    public int type; //0 板块, 1 meow, entity
    public Entity entity;
    public int mod_id;
    public boolean isRefresh;
    public String name;//only used for mod
    public List<Entity> entities;//this may only has one element
    public int start;//only used for mod
    public boolean has_more;//only used for mod
    public boolean isSingleLine;
}
