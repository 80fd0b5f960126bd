/*
 * Pairs object_id and object_type, both as strings, set together by the constructor.
 */
package com.belvono.mono.model.request;

public class RequestObject {

    public RequestObject(String object_id, String object_type) {
        this.object_id = object_id;
        this.object_type = object_type;
    }

    public String object_id;
    public String object_type;
}
