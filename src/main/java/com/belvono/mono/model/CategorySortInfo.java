/*
 * Serializable named category with its id and its entity list.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class CategorySortInfo implements Serializable {

    public String name;
    public int id;
    public List<Entity> entity_list;
}
