/*
 * A countdown timer used purely as a delay: its ticks do nothing, and only when the full duration
 * has elapsed does it ask the shared NoticeUpdateManager instance to update.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.CountDownTimer;

import com.belvono.mono.ui.manager.NoticeUpdateManager;

class NoticeUpdateCountDownTimer extends CountDownTimer {

    final UserNoticeTabFragment fragment;

    NoticeUpdateCountDownTimer(UserNoticeTabFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        NoticeUpdateManager.instance().update();
    }
}
