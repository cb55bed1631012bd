/*
 * Robolectric tests of AdBanner end to end. A local AdServer serves one creative for space s1,
 * AdManager points at it with client id c1, and the banner, set as the content of a live activity,
 * loads it. Listener calls are recorded through Calls and tracking hits through the server's
 * request log. start waits on the main looper for the first listener call, and the tests then
 * check which child shows each creative type, the click-through to WebViewActivity, html5 layout,
 * the no-ad failure and close.
 */
package com.zalrelor.youlansdk.views.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zalrelor.adserver.AdServer;
import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.listeners.AdBannerListener;
import com.zalrelor.youlansdk.views.base.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import testing.Calls;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    private final Calls calls = new Calls();
    private AdServer server;
    private Activity activity;
    private AdBanner banner;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // The server URL and client id are set before the banner exists; the first server request
        // is expected as ad:s1:c1.
        AdManager.setServerUrl(server.url());
        AdManager.setClientId("c1");
        // ResourceCacheTest shows fetches fail with -1 when storage is unmounted, so storage is
        // mounted before any creative loads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new AdBanner(activity);
        banner.setListener(calls.of(AdBannerListener.class));
        activity.setContentView(banner);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String type, String file, byte[] content) {
        // Every ad served by this helper is 64x10, the size of the images Wait.image makes.
        server.serve("s1", new AdServer.Ad(type, file, content, 64, 10));
        banner.start("s1");
        // Returns on the first listener call of any kind, whether onAdReady or a failure, and each
        // test then asserts which one it was.
        Wait.until(() -> !calls.list.isEmpty());
    }

    @Test
    public void showsAnImageReportsItAndClicksThrough() throws Exception {
        start("img", "a.png", Wait.image("png"));
        ImageView image = (ImageView) banner.getChildAt(0);
        assertEquals(List.of("onAdReady"), calls.list);
        assertNotNull(image.getDrawable());
        assertEquals(View.VISIBLE, image.getVisibility());
        // Tracking code 2 follows display and 11 follows the click. Both are waited for because
        // they reach the server asynchronously.
        Wait.until(() -> server.requests.contains("track:2:s1"));
        assertEquals("ad:s1:c1", server.requests.get(0));

        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Wait.until(() -> server.requests.contains("track:11:s1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url() + "/click/s1", intent.getStringExtra(WebViewActivity.EXTRA_URL));
        // Destroying the browser activity is what produces browserClosed, after onClick.
        Robolectric.buildActivity(WebViewActivity.class, intent).setup().destroy();
        assertEquals(List.of("onAdReady", "onClick", "browserClosed"), calls.list);
    }

    @Test
    public void showsAGifInTheWebView() throws Exception {
        start("img", "a.gif", Wait.image("gif"));
        assertEquals(List.of("onAdReady"), calls.list);
        // A GIF goes to the web view at child 1 while the image view at child 0 is hidden.
        assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, banner.getChildAt(0).getVisibility());
    }

    @Test
    public void loadsAnHtml5CreativeByUrl() {
        start("html5", "p.html", "<html><body>ad</body></html>".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("onAdReady"), calls.list);
        assertEquals(server.url() + "/files/s1/p.html", shadowOf((WebView) banner.getChildAt(1)).getLastLoadedUrl());
    }

    @Test
    public void anHtml5CreativeAfterAnImageIsLaidOutByItsOwnSize() throws Exception {
        start("img", "a.png", Wait.image("png"));
        // stop and then start() with no argument reload the same space, now served as a 32x32
        // html5 creative. The second listener call marks that load as done.
        banner.stop();
        server.serve("s1", new AdServer.Ad("html5", "p.html", "<html></html>".getBytes(StandardCharsets.UTF_8), 32, 32));
        banner.start();
        Wait.until(() -> calls.list.size() == 2);
        banner.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 640, 640);
        // The ad mark sits on the creative's bottom edge: 32x32 fills the 640x640 banner.
        assertEquals(640, banner.getChildAt(2).getBottom());
    }

    @Test
    public void aSpaceWithNoAdFails() {
        banner.start("none");
        Wait.until(() -> !calls.list.isEmpty());
        // The failure text carries the space id that had no ad.
        assertEquals(List.of("failed:no ad for space none"), calls.list);
    }

    @Test
    public void closesOnce() {
        // closeAd detaches the banner from its parent, and closed must be recorded exactly once.
        banner.closeAd();
        assertNull(banner.getParent());
        assertEquals(1, Collections.frequency(calls.list, "closed"));
    }
}
