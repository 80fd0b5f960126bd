/*
 * Holds one page of a collection's entities, with a paging cursor kept as a string and a last-page
 * flag.
 */
package com.belvono.mono.model;

import java.util.List;

public class CollectionList {
    public int id ;
    public String title ;
    public String type ;
    public ImageSubject thumb ;
    public String start ;
    public List<Entity> entity_list ;
    public boolean is_last_page ;
}
