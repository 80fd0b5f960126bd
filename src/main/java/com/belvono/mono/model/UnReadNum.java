/*
 * Holds a single unread count.
 */
package com.belvono.mono.model;

public class UnReadNum
{

    public int unread_num;
}
