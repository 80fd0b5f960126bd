/*
 * Plain model pairing a long id with a string status.
 */
package com.belvono.mono.model;

public class Night {
    public long   id;
    public String status;
}
