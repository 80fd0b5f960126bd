/*
 * Response with an updated flag and an unread total.
 */
package com.belvono.mono.model;

public class UpdateResponse
{

    public boolean updated;

    public int all_unread_num;
}
