/*
 * One page of replies with the page number and total reply count.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class ReplyListResponse
{
    public int page;
    public int reply_count;
    public ArrayList<ReplyItem> reply_list;

}
