/*
 * Title and properties shown in the cover header row of the magazine content list.
 */
package com.belvono.mono.ui.magazine.model;

import com.belvono.mono.model.MagazineProps;

public class MagazineCover {
    public String title;
    public MagazineProps magazine_props;

    public MagazineCover(String title, MagazineProps magazine_props) {
        this.title = title;
        this.magazine_props = magazine_props;
    }
}
