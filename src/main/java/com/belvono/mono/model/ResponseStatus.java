/*
 * Bare response holding only the integer status r.
 */
package com.belvono.mono.model;

public class ResponseStatus
{

    public int r;
}
