package com.zalrelor.youlansdk.utils;

import android.os.CountDownTimer;

/**
 * Counts down on the main thread: onTick every interval, onFinish at the end; start and cancel.
 */
public abstract class RefreshTimer extends CountDownTimer {
    public RefreshTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
