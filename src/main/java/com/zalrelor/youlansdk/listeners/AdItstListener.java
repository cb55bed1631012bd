/*
 * Callbacks of an interstitial ad, plus browserClosed for its click-through page.
 */
package com.zalrelor.youlansdk.listeners;

import com.zalrelor.youlansdk.utils.ClickTracker;

public interface AdItstListener extends ClickTracker.BrowserListener {
    void onClick();

    void onAdReady();

    void failed(String message);

    void closed();
}
