/*
 * Reply model with two fields: an int r and a message string msg.
 */
package com.belvono.mono.model.response;

public class OrderPayResponse {
    public int r;
    public String msg;
}
