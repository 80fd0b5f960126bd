/*
 * Wraps a single ts string passed to the constructor.
 */
package com.belvono.mono.model.request;

public class DeviceSignature {

    public DeviceSignature(String ts) {
        this.ts = ts;
    }

    public String ts;
}
