/*
 * Carries only the id of a group, in a public field.
 */
package com.belvono.mono.model;

public class JoinGroupEvent {
    public int group_id;
}
