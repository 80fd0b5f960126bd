/*
 * Wraps one boolean mark_all_read flag given to the constructor.
 */
package com.belvono.mono.model.request;

public class MarkAllNotice {

    public boolean mark_all_read;

    public MarkAllNotice(boolean readMarkAll) {
        this.mark_all_read = readMarkAll;
    }
}
