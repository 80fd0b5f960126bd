/*
 * Wraps one bind_type string passed to the constructor.
 */
package com.belvono.mono.model.request;

public class UnbindRequest {

    public String bind_type;

    public UnbindRequest(String bindType) {
        this.bind_type = bindType;
    }
}
