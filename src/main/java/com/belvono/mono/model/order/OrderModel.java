package com.belvono.mono.model.order;

/**
 * The signed payment request the server prepares for an order; its fields go unchanged into the
 * payment SDK's request.
 */
public class OrderModel {

    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
