/*
 * Robolectric tests of AdWebView, which holds a container with the WebView at child 0 and an error
 * page at child 1. setUp reaches the WebView and its installed WebViewClient through the view tree
 * and shadows, then loads one page. The tests drive that client directly to simulate load errors
 * and link clicks, and call the page's zalrelor bridge to check that its calls reach the recorded
 * listener.
 */
package com.zalrelor.youlansdk.views.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrelor.youlansdk.listeners.AdWebViewListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.Calls;
import testing.Views;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {
    private final Calls calls = new Calls();
    private Activity activity;
    private AdWebView view;
    private WebView webView;
    private View errorPage;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AdWebView(activity);
        view.setListener(calls.of(AdWebViewListener.class));
        // The WebView is the second child of the first child; this depends on AdWebView's layout
        // order.
        webView = (WebView) ((ViewGroup) view.getChildAt(0)).getChildAt(1);
        errorPage = view.getChildAt(1);
        client = shadowOf(webView).getWebViewClient();
        view.loadUrl("http://ads.test/page");
    }

    @Test
    public void loadsAndRetriesAFailedMainPage() {
        assertEquals("http://ads.test/page", shadowOf(webView).getLastLoadedUrl());
        // An error on a sub-resource such as a stylesheet leaves the error page hidden. Only an
        // error whose URL is the loaded page swaps the error page in for the WebView.
        client.onReceivedError(webView, -2, "failed", "http://ads.test/style.css");
        assertEquals(View.INVISIBLE, errorPage.getVisibility());
        client.onReceivedError(webView, -2, "failed", "http://ads.test/page");
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Clicking the error page reloads exactly once and swaps the visibility back.
        errorPage.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.INVISIBLE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void handsOtherSchemesToOtherApps() {
        // http(s) links stay in the WebView, so the client returns false.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://ads.test/next"));
        String[][] cases = {{"tel:10086", Intent.ACTION_DIAL}, {"sms:10086", Intent.ACTION_SENDTO},
                {"mailto:a@ads.test", Intent.ACTION_SENDTO}, {"market://details?id=x", Intent.ACTION_VIEW}};
        // Each other scheme is consumed (true) and started as an activity. Its action depends on
        // the scheme, and its data is the original URL unchanged.
        for (String[] c : cases) {
            assertTrue(client.shouldOverrideUrlLoading(webView, c[0]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(c[1], intent.getAction());
            assertEquals(c[0], intent.getDataString());
        }
    }

    @Test
    public void theBridgeReachesTheListener() throws Exception {
        for (String name : new String[]{"close", "hideClose", "hideReplay", "replay"}) {
            Views.callBridge(webView, name);
        }
        // Bridge calls reach the listener asynchronously, so the test waits for all four and then
        // requires them in call order.
        Wait.until(() -> calls.list.size() == 4);
        assertEquals(List.of("close", "hideClose", "hideReplay", "replay"), calls.list);
    }
}
