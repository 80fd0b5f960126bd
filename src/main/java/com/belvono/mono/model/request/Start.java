/*
 * Wraps one int start value set by the constructor.
 */
package com.belvono.mono.model.request;

public class Start {

    public int start;

    public Start(int start) {
        this.start = start;
    }
}
