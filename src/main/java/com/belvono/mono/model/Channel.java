/*
 * Serializable channel with both an id and a channel_id. is_subscribed is held as a string rather
 * than a boolean.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class Channel implements Serializable {

    public String is_subscribed;
    public long id;
    public long channel_id;
    public String title;
    public String name;
    public String icon;
    public String desc;
    public String pic;
    public String color;
}
