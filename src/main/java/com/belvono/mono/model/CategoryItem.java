package com.belvono.mono.model;

import java.io.Serializable;

/**
 * A category with Chinese and English names and an image.
 */
public class CategoryItem implements Serializable {

    public int id;
    public String name;
    public String name_en;
    public String img;
    /** The old tab categories: the key their list is fetched by, and "program" or "provider". */
    public String key;
    public String type;

    public boolean isProgramCategory() {
        return "program".equals(type);
    }

    public boolean isProviderCategory() {
        return "provider".equals(type);
    }
}
