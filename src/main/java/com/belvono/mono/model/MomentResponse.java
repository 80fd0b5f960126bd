/*
 * Serializable response holding the int field r alongside a single Moment.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class MomentResponse implements Serializable {
    public int r;
    public Moment moment;
}
