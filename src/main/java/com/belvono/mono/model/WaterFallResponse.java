/*
 * Holds a list of Entity items plus a Next cursor made of a datetime string and a page number.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class WaterFallResponse {

    public Next next;

    public ArrayList<Entity> waterfall;


    /**
     * Next is a non-static inner class, so constructing one directly needs an enclosing
     * WaterFallResponse instance.
     */
    public class Next {
        public String w_datetime;
        public int page;
    }
}
