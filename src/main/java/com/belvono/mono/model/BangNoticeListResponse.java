/*
 * A page number together with the notices on that page.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class BangNoticeListResponse {

    public int page;
    public ArrayList<Notice> notices;
}
