/*
 * Holds the top specials and the list of special categories.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class SpecialTabResponse {
    public ArrayList<Special> tops;
    public ArrayList<SpecialCategory> category_list;
}
