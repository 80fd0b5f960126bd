/*
 * Carries one Meow, set by the constructor.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.Meow;

public class PostPersonMeowEvent {

    public Meow meow;

    public PostPersonMeowEvent(Meow m) {
        meow = m;
    }
}
