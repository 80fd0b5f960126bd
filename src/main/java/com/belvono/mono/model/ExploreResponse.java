/*
 * The explore page response: its modules, top banner, paging start and last-page flag.
 */
package com.belvono.mono.model;

import java.util.List;

public class ExploreResponse {
    public List<Mod> mod_list;
    public Mod top_banner;
    public int start;
    public boolean is_last_page;
}
