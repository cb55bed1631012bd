/*
 * Shows a URL from the intent extra in a full-screen AdWebView and passes a browser listener
 * across the Activity start through a static slot. A caller sets the slot with setBrowserListener
 * before starting the activity, and onCreate moves it into the instance and empties it. Back steps
 * through the page history before leaving, and onDestroy releases the web view before telling the
 * listener.
 */
package com.zalrelor.youlansdk.views.base;

import android.app.Activity;
import android.os.Bundle;

import com.zalrelor.youlansdk.listeners.AdWebViewListener;
import com.zalrelor.youlansdk.utils.ClickTracker;

/**
 * Shows a URL in an AdWebView and finishes when the page asks to close. The browser listener set
 * before it starts hears browserClosed when it goes.
 */
public class WebViewActivity extends Activity implements AdWebViewListener {
    public static final String EXTRA_URL = "url";

    /**
     * Holds a listener only until the next onCreate; a second set before then overwrites the
     * first.
     */
    private static ClickTracker.BrowserListener pendingListener;

    private ClickTracker.BrowserListener browserListener;
    private AdWebView adWebView;

    public static void setBrowserListener(ClickTracker.BrowserListener listener) {
        pendingListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browserListener = pendingListener;
        // Emptied so a later launch without a listener does not pick this one up again.
        pendingListener = null;
        adWebView = new AdWebView(this);
        adWebView.setListener(this);
        setContentView(adWebView);
        adWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (adWebView.canGoBack()) {
            adWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including the finish() that close() triggers.
        adWebView.destroyWebView();
        if (null != browserListener) {
            browserListener.browserClosed();
        }
        super.onDestroy();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void hideClose() {
    }

    @Override
    public void hideReplay() {
    }

    @Override
    public void replay() {
    }
}
