/*
 * Holds a single bill id, sent as the field bill_id in an order query.
 */
package com.belvono.mono.model.request.order;

public class QueryOrder {
    public long bill_id;

    public QueryOrder(long id) {
        this.bill_id = id;
    }
}
