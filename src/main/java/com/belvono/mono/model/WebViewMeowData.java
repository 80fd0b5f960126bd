/*
 * Serializable pair of integer meow_id and category, with no constructor logic.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class WebViewMeowData implements Serializable {

    public int meow_id;
    public int category;

}
