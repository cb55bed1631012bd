package com.zalrelor.youlansdk.listeners;

import com.zalrelor.youlansdk.utils.ClickTracker;

/**
 * Events of a rewarded video. browserClosed comes when the user closes the end page after a
 * successful view.
 */
public interface RewardedVideoListener extends ClickTracker.BrowserListener {
    void finished();

    void wasSuccessfulView();

    void onPlayStarted(int duration);

    void onAdReady();

    void failed(String message);

    void closed();
}
