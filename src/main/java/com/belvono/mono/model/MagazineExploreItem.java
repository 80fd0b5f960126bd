/*
 * One row of a mixed list. Each constructor sets one kind of content, a magazine with its index, a
 * comment, or a footer, and leaves the others null and index 0.
 */
package com.belvono.mono.model;

public class MagazineExploreItem {
    public Magazine magazine;
    public MagazineCommentItem comment;
    public enum Footer {
        TYPE_LOADING,
        TYPE_FINISH
    }
    public Footer footer;
    public int index;

    public MagazineExploreItem(int index, Magazine magazine) {
        this.index = index;
        this.magazine = magazine;
    }

    public MagazineExploreItem(MagazineCommentItem comment) {
        this.comment = comment;
    }

    public MagazineExploreItem(Footer footer) {
        this.footer = footer;
    }
}
