/*
 * Holds a single has_joined integer value.
 */
package com.belvono.mono.model;

public class JoinStatus {
    public int has_joined;
}
