/*
 * Wraps one int build_num given to the constructor.
 */
package com.belvono.mono.model.request;

public class PatchInfo {

    public int build_num;

    public PatchInfo(int buildNum) {
        this.build_num = buildNum;
    }
}
