/*
 * Holds a list of integer fav_group_ids, null until assigned.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class GroupIds {

    public List<Integer> fav_group_ids;

}
