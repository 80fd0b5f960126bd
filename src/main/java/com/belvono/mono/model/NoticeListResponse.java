/*
 * Response holding a list of reply notices together with an integer bang_num.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class NoticeListResponse {

    public ArrayList<ReplyNotice> replies;
    public int                    bang_num;
}
