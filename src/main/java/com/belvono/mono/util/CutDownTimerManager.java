/*
 * A lazily created singleton holds one CountDownTimer and the seconds left on it, tied to the last
 * phone number used. updateCutDownTime restarts the timer: it resumes the remaining seconds if the
 * number is unchanged and time is left, and otherwise starts from 60. getCutDownTimer reads the
 * remaining seconds and resets them for a different number. isRegisterTooOften and
 * isForgetTooOften are separate throttles that record a timestamp only when they allow a request.
 */
package com.belvono.mono.util;

import android.os.CountDownTimer;

/**
 * 获取验证码短信的倒计时管理
 */
public class CutDownTimerManager {

    public static final int TIME_CODE_DELAY = 25000;

    private static CutDownTimerManager mCutDownTimerManager;

    private static final int TIME_MILLIS = 1000;

    private CountDownTimer mCutDownTimer;
    private int mCurrentCutDownTime;//当前倒计时

    private String mLastPhoneNumber;
    public long mRegisterVerifyCodeTime; // 用于检测用户多次请求验证码是否隔 25 秒
    public long mForgetVerifyCodeTime; // 用于检测用户多次请求验证码是否隔 25 秒

    public static CutDownTimerManager getInstance() {
        if (mCutDownTimerManager == null) {
            mCutDownTimerManager = new CutDownTimerManager();
        }
        return mCutDownTimerManager;
    }

    public void updateCutDownTime(final String phoneNumber, final OnCutDownTimerUpdateListener listener) {
        // The old timer is cancelled first so that two timers never write mCurrentCutDownTime at
        // once.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
        }

        // 是否已经初始化过 CutDownTimer
        boolean isBeenInitializedTimer = isOldCutDown(phoneNumber);
        // 倒计时时间
        int cutDownTimerTime;

        if (isBeenInitializedTimer) {
            // Resuming with 42 seconds left for the same number gives 42000 ms.
            cutDownTimerTime = mCurrentCutDownTime * 1000;
        } else {
            cutDownTimerTime = 60 * 1000;
        }

        // 更新最新的手机号
        mLastPhoneNumber = phoneNumber;
        mCutDownTimer = new CountDownTimer(cutDownTimerTime, TIME_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59850 ms left shows as 59.
                mCurrentCutDownTime = (int) (millisUntilFinished / 1000);
                if (listener != null) {
                    listener.onTick(mCurrentCutDownTime);
                }
            }

            @Override
            public void onFinish() {
                // Zero marks the countdown as over, so isOldCutDown becomes false and the next run
                // starts at 60 seconds.
                mCurrentCutDownTime = 0;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };

        mCutDownTimer.start();
    }

    /**
     * True only for the same non-null number with seconds still left.
     */
    public boolean isOldCutDown(String phoneNumber) {
        return mLastPhoneNumber != null
                && mLastPhoneNumber.equals(phoneNumber)
                && mCurrentCutDownTime != 0;
    }

    public int getCutDownTimer(String phoneNumber) {
        // 如果不是同一个 phoneNumber 重置 mCurrentCutDownTime
        if (!isOldCutDown(phoneNumber)) {
            // Cancelling stops the old number's ticks from overwriting the reset value.
            mCurrentCutDownTime = 0;
            if (mCutDownTimer != null) {
                mCutDownTimer.cancel();
            }
        }

        return mCurrentCutDownTime;
    }

    public boolean isRegisterTooOften() {
        long currTime = System.currentTimeMillis();
        // The first call compares against 0, so it passes. After a pass at time t, a call at
        // t+10000 is refused without touching the timestamp, and a call at t+25000 passes and
        // becomes the new t.
        if((currTime - mRegisterVerifyCodeTime) < CutDownTimerManager.TIME_CODE_DELAY){
            return true;
        }

        mRegisterVerifyCodeTime = currTime;
        return false;
    }

    public boolean isForgetTooOften() {
        long currTime = System.currentTimeMillis();
        // Same rule with its own timestamp, so the register and forgot-password flows do not
        // throttle each other.
        if ((currTime - mForgetVerifyCodeTime) < CutDownTimerManager.TIME_CODE_DELAY) {
            return true;
        }

        mForgetVerifyCodeTime = currTime;
        return false;
    }

    public interface OnCutDownTimerUpdateListener {
        void onTick(int currentCutDownTime);
        void onFinish();
    }
}
