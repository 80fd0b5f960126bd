/*
 * Wraps the list of CategorySortInfo entries.
 */
package com.belvono.mono.model;

import java.util.List;

public class CategorySortInfoList {

    public List<CategorySortInfo> category_list;
}
