/*
 * Wraps one group name string given to the constructor.
 */
package com.belvono.mono.model.request;

public class CheckGroupName {

    public String name;

    public CheckGroupName(String name) {
        this.name = name;
    }
}
