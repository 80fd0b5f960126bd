/*
 * A column entry that holds only a numeric id and a display name.
 */
package com.belvono.mono.model;

public class ColumnItem {
    public int id;
    public String name;
}
