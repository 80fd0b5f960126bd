/*
 * Holds one page of special update items with its page number.
 */
package com.belvono.mono.model;

import java.util.List;

public class SpecialUpdateResponse {
    public List<SpecialUpdateContentItem> updates_list;
    public int page;
}
