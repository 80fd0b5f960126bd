package com.belvono.mono.ui.magazine.model;

/**
 * One row of a magazine's table of contents.
 */
public class MagazineCatalogItem {
    /**
     * Number shown in front of the row, starting at 1.
     */
    public int index;
    public String title;
    public String category;

    public MagazineCatalogItem(int index, String title, String category) {
        this.index = index;
        this.title = title;
        this.category = category;
    }
}
