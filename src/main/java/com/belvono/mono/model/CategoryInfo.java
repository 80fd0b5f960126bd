package com.belvono.mono.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the list of categories.
 */
public class CategoryInfo implements Serializable {

    public ArrayList<CategoryItem> category_list;
    /** The tab categories of the old app defaults. */
    public ArrayList<CategoryItem> cat_list;
}
