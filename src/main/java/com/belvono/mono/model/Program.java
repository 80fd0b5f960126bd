/*
 * A serializable program record with id, titles, description and two image URLs.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class Program implements Serializable
{
    public int id;
    public String title;
    public String name;
    public String desc;
    public String thumb_url;
    public String icon_url;
}
