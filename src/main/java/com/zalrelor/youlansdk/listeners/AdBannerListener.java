/*
 * Callbacks of a banner ad, plus browserClosed for its click-through page.
 */
package com.zalrelor.youlansdk.listeners;

import com.zalrelor.youlansdk.utils.ClickTracker;

public interface AdBannerListener extends ClickTracker.BrowserListener {
    void onClick();

    void onAdReady();

    void onRefresh();

    void failed(String message);

    void closed();
}
