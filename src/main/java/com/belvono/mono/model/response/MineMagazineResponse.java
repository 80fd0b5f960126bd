/*
 * Holds one page of magazines with the paging fields next_start and is_last, next to an int r.
 */
package com.belvono.mono.model.response;

import com.belvono.mono.model.Magazine;

import java.util.List;

public class MineMagazineResponse {
    public int r;
    public List<Magazine> magazine_list;
    public int next_start;
    public boolean is_last;
}
