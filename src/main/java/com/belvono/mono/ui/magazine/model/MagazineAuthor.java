/*
 * Carries the magazine properties for the author header row of the content list.
 */
package com.belvono.mono.ui.magazine.model;

import com.belvono.mono.model.MagazineProps;

public class MagazineAuthor {
    public MagazineProps magazine_props;

    public MagazineAuthor(MagazineProps magazine_props) {
        this.magazine_props = magazine_props;
    }
}
