/*
 * Order result holder: an OrderModel, message text, a long bill_id and r.
 */
package com.belvono.mono.model.order;

public class OrderResponse {

    public int r;
    public OrderModel client_order;
    public String msg;
    public long bill_id;
}
