/*
 * Runs a banner's auto-scroll loop: a message with what 0 scrolls the banner once and has it
 * schedule the next message after 3000.
 */
package com.belvono.mono.ui.mod.view;

import android.os.Handler;
import android.os.Message;

import com.belvono.mono.ui.mod.BannerModView;

public class AutoScrollHandler extends Handler {
    private BannerModView modView;
    private AutoScrollHandler() {
    }

    public AutoScrollHandler(BannerModView modView) {
        this.modView = modView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            modView.scrollOnce();
            modView.sendScrollMessage(3000);
        }
    }
}
