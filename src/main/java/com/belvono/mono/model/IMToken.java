/*
 * Holds a token string alongside an integer field r.
 */
package com.belvono.mono.model;

public class IMToken {
    public int r;
    public String token;
}
