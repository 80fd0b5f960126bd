/*
 * One overlay catalog row: picture url, title, description, and whether the try-read label shows.
 */
package com.belvono.mono.ui.magazine.model;

public class OverlayCatalogItem {
    public String avatar;
    public String title;
    public String desc;
    public boolean showTryRead;

    public OverlayCatalogItem(String avatar, String title, String desc, boolean showTryRead) {
        this.avatar = avatar;
        this.title = title;
        this.desc = desc;
        this.showTryRead = showTryRead;
    }
}
