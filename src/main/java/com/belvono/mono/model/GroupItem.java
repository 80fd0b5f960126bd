/*
 * Serializable pairing of a Group with a user id string.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class GroupItem implements Serializable {
    public Group group;
    public String user_id;
}
