/*
 * A share payload with a title, image, description, link and numeric id.
 */
package com.belvono.mono.model;

public class CommonShareInfo {
    public String title;          // 目前是group/meow的标题
    public String shareImage;
    public String desc;
    public String link;
    public int id;
}
