/*
 * Carries one Group, set by the constructor.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.Group;

public class UpdateUserFavoriteEvent {

    public Group group;

    public UpdateUserFavoriteEvent(Group g) {
        group = g;
    }

}
