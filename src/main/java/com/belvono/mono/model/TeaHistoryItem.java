/*
 * Holds recent tea items and an integer paging start.
 */
package com.belvono.mono.model;

import java.util.List;

public class TeaHistoryItem
{
    public List<TeaItem> recent_tea;

    public int start;
}
