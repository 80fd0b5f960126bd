/*
 * Holds a special with its subscription flag, providers, meows, items, recent subscribers and a
 * page number.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class SpecialContent {
    public Special special;
    public int is_subscribed;
    public ArrayList<ContentProvider> cp_list;
    public ArrayList<Meow> meow_list;
    public ArrayList<Item> item_list;
    public ArrayList<User> recent_subscribers;
    public int page;
}
