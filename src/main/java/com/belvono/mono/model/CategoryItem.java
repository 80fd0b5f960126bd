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
}
