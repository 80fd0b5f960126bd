/*
 * Lists of Meow and Item with page and user_fav_num counts.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class ItemsResponse {
    public ArrayList<Meow> meows;
    public ArrayList<Item> items;
    public int page;
    public int user_fav_num;
}
