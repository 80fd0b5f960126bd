/*
 * Event item with two constructors, taking either id and type or id, muid and os; the fields a
 * constructor does not take stay null.
 */
package com.belvono.mono.model.request;

public class StatEventItem {

    public StatEventItem(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String id;
    public String type;
    public String muid;
    public String os;

    public StatEventItem(String id, String muid, String os) {
        this.id = id;
        this.muid = muid;
        this.os = os;
    }
}
