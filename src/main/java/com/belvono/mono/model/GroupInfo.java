/*
 * Pairs a Group with an integer has_joined value.
 */
package com.belvono.mono.model;

public class GroupInfo {
    public Group group;
    public int has_joined;
}
