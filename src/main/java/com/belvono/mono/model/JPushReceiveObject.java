/*
 * Holds push_action_id plus string fields v and t.
 */
package com.belvono.mono.model;

public class JPushReceiveObject {
    public String v;
    public String t;
    public int push_action_id;
}
