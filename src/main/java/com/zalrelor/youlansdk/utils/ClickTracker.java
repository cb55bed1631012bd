/*
 * Opens an ad's click-through URL in WebViewActivity and registers the listener that hears when
 * that page closes. Nothing opens when the response or its click URL is missing. The event code is
 * used only in the log message.
 */
package com.zalrelor.youlansdk.utils;

import android.content.Context;
import android.content.Intent;

import com.zalrelor.youlansdk.entity.AdResponse;
import com.zalrelor.youlansdk.views.base.WebViewActivity;

/**
 * Opens an ad's click-through in WebViewActivity.
 */
public class ClickTracker {
    /**
     * Hears that the click-through page was closed.
     */
    public interface BrowserListener {
        void browserClosed();
    }

    public static void handleClick(Context context, AdResponse response, int code, BrowserListener listener) {
        if (null == response || Utils.isNullOrEmpty(response.getClickUrl())) {
            Logger.logError(ClickTracker.class, "no click-through for event " + code);
            return;
        }
        // The listener is stored on WebViewActivity before the activity starts.
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        WebViewActivity.setBrowserListener(listener);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, response.getClickUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
