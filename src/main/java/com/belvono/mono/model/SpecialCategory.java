/*
 * Describes one category of specials, with its names, a count, a page number and two lists of
 * specials.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class SpecialCategory {
    public int category_id;
    public String category_name;
    public String category_ename;
    public int special_num;
    public ArrayList<Special> special_list;
    public int page;
    public ArrayList<Special> updated_special_list;
}
