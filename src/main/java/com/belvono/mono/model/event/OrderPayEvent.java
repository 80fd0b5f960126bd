/*
 * Pairs a success flag with a payId string, both set by the constructor.
 */
package com.belvono.mono.model.event;

public class OrderPayEvent {
    public boolean success;
    public String payId;

    public OrderPayEvent(boolean success, String payId) {
        this.success = success;
        this.payId = payId;
    }
}
