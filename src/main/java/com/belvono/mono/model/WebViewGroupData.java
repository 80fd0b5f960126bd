/*
 * Serializable pair of an integer group_id and an integer category, both set once through the
 * constructor.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class WebViewGroupData implements Serializable {

    public int group_id;
    public int category;

    public WebViewGroupData(int id, int category) {
        this.group_id = id;
        this.category = category;
    }

}
