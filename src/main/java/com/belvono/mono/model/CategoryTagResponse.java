/*
 * A tag's name and id together with the id of its category.
 */
package com.belvono.mono.model;

public class CategoryTagResponse {

    public String tag_name;
    public int tag_id;
    public int category_id;
}
