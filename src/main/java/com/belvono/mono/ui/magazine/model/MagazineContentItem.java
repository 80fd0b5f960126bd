/*
 * One row of the magazine content list. Each constructor fills one field, so the non-null field
 * tells the row's kind.
 */
package com.belvono.mono.ui.magazine.model;

import com.belvono.mono.model.Meow;

public class MagazineContentItem {
    public Meow meow;
    public MagazineCover cover;
    public MagazineAuthor author;

    public MagazineContentItem(Meow meow) {
        this.meow = meow;
    }

    public MagazineContentItem(MagazineCover cover) {
        this.cover = cover;
    }

    public MagazineContentItem(MagazineAuthor author) {
        this.author = author;
    }
}
