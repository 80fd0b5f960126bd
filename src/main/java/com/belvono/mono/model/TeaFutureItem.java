/*
 * Holds the list of upcoming tea items.
 */
package com.belvono.mono.model;

import java.util.List;

public class TeaFutureItem
{

    public List<TeaItem> future_tea;
}
