/*
 * Wraps a single int allow_push value set through the constructor.
 */
package com.belvono.mono.model.request;

public class AllowPush {

    public AllowPush(int allow_push) {
        this.allow_push = allow_push;
    }

    public int allow_push;
}
