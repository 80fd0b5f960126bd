/*
 * Response holding a list of notices with an int page and bang_num.
 */
package com.belvono.mono.model;

import java.util.List;

public class NoticeResponse {

    public List<Notice> notices;
    public int          bang_num;
    public int          page;
}
