/*
 * A wrapper that holds a list of entities under entity_list.
 */
package com.belvono.mono.model;

import java.util.List;

public class EntityList {
    public List<Entity> entity_list;
}
