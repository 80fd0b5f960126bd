/*
 * Single-method callback that receives a Throwable from a failed operation.
 */
package com.belvono.mono.api;

public interface OnErrorHandler {
    void onError(Throwable e);
}
