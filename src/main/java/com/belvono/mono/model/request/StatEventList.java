/*
 * Like StatEvent but with a list of items; the constructor's data argument goes into data_list.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class StatEventList {

    public StatEventList(String event, List<StatEventItem> data) {
        this.event = event;
        this.data_list = data;
    }

    public String event;
    public List<StatEventItem> data_list;
}
