package com.zalrelor.youlansdk.utils;

import com.zalrelor.youlansdk.entity.AdResponse;

/**
 * Sends the tracking URLs that an ad gives for an event (2 shown, 11 clicked).
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void report(AdResponse response, int code) {
        if (null == response) {
            return;
        }
        for (String url : response.getTrackingUrls(code)) {
            Downloader.download(url, null, null);
        }
    }
}
