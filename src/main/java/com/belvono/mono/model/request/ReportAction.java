/*
 * Pairs a String object_id with an int object_type, both set by the constructor.
 */
package com.belvono.mono.model.request;

public class ReportAction {

    public ReportAction(String object_id, int object_type) {
        this.object_id = object_id;
        this.object_type = object_type;
    }

    public String object_id;
    public int object_type;
}
