/*
 * Declares a single no-argument callback, onBottom, for implementers to supply.
 */
package com.belvono.mono.ui.common.listener;

public interface OnBottomListener {

    public void onBottom();
}
