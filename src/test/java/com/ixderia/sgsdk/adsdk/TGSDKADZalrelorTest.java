/*
 * End-to-end Robolectric tests run the Zalrelor adapter against a local AdServer that serves an
 * image interstitial and a video reward ad, with AdManager pointed at it. Loads complete
 * asynchronously, so Wait.until polls the recorded calls or the server's request log. Interstitial
 * tests open the dialog, count impressions on the server, close it and wait for the next load.
 * Video tests drive VideoPlayerView's callbacks by hand, then the end page's bridge.
 */
package com.ixderia.sgsdk.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.webkit.WebView;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig.TGAdType;
import com.zalrelor.adserver.AdServer;
import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.views.ad.AdITST;
import com.zalrelor.youlansdk.views.base.AdWebView;
import com.zalrelor.youlansdk.views.base.VideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testing.Calls;
import testing.Views;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class TGSDKADZalrelorTest {
    private final Calls calls = new Calls();
    private final Map<String, String> settings = new HashMap<>(Map.of("ZalrelorClientId", "c1",
            "ZalrelorInterstitialSpaceId", "itst", "ZalrelorRewardSpaceId", "vid"));
    private final TGSDKAD ad = new TGSDKAD(settings);
    private final TGSDKADConfig cp = new TGSDKADConfig(TGAdType.TGAdType3rdCP, "s");
    private final TGSDKADConfig award = new TGSDKADConfig(TGAdType.TGAdType3rdAward, "s");
    private AdServer server;
    private Activity activity;
    private TGSDKADZalrelor zalrelor;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        server.serve("itst", new AdServer.Ad("img", "i.png", Wait.image("png"), 300, 250));
        // A four-byte video body is enough, since playback below is simulated through the player's
        // callbacks.
        server.serve("vid", new AdServer.Ad("video", "v.mp4", new byte[]{0, 0, 0, 24}, 1280, 720));
        AdManager.setServerUrl(server.url());
        // Storage must read as mounted before any preload runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TGSDK.setSDKConfig(settings);
        zalrelor = new TGSDKADZalrelor();
        zalrelor.setADListener(calls.of(ITGADListener.class));
        zalrelor.setRewardVideoADListener(calls.of(ITGRewardVideoADListener.class));
        zalrelor.setADMonitorListener(calls.of(ITGADMonitorListener.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void preload(TGSDKADConfig config, String loaded, int times) {
        zalrelor.preload(activity, ad, config, calls.of(ITGPreloadListener.class));
        // Counts every matching event so far, earlier ones included, and waits until there are
        // exactly times of them.
        Wait.until(() -> Collections.frequency(calls.list, loaded) == times);
    }

    @Test
    public void checksTheClientAndRewardSpace() {
        assertTrue(zalrelor.checkParams(ad));
        // Removing only the reward space makes checkParams fail.
        settings.remove("ZalrelorRewardSpaceId");
        TGSDK.setSDKConfig(settings);
        assertFalse(zalrelor.checkParams(ad));
    }

    @Test
    public void showsAnInterstitialInADialogAndLoadsTheNext() {
        preload(cp, "onCPADLoaded:zalrelor", 1);
        // Two rounds: each show consumes the loaded interstitial, and closing it starts the next
        // load.
        for (int shown = 1; shown <= 2; shown++) {
            assertTrue(zalrelor.couldShow(cp));
            zalrelor.show(activity, ad, cp);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Showing uses up the ad at once, before the dialog is closed.
            assertFalse(zalrelor.couldShow(cp));
            // Copied into an effectively final local so the lambda can use it.
            int impressions = shown;
            // Each round adds one impression, logged by the server as track:2 for the itst space.
            Wait.until(() -> Collections.frequency(server.requests, "track:2:itst") == impressions);
            AdITST itst = Views.find(dialog.getWindow().getDecorView(), AdITST.class);
            // The last child of AdITST is its close button.
            itst.getChildAt(itst.getChildCount() - 1).performClick();
            assertFalse(dialog.isShowing());
            // The count reaches 2 each round because the earlier entry is removed at the end of
            // the round.
            Wait.until(() -> Collections.frequency(calls.list, "onCPADLoaded:zalrelor") == 2);
            // List.remove(Object) drops only the first occurrence, leaving the latest load at the
            // end.
            calls.list.remove("onCPADLoaded:zalrelor");
        }
        assertEquals(List.of("onShowSuccess:zalrelor", "onADClose:zalrelor", "onShowSuccess:zalrelor", "onADClose:zalrelor",
                "onCPADLoaded:zalrelor"), calls.list);
    }

    @Test
    public void backClosesAnInterstitialAndTheNextOneShows() {
        preload(cp, "onCPADLoaded:zalrelor", 1);
        zalrelor.show(activity, ad, cp);
        // Back closes the dialog like the close button: onADClose, then a new load.
        ShadowDialog.getLatestDialog().onBackPressed();
        Wait.until(() -> Collections.frequency(calls.list, "onCPADLoaded:zalrelor") == 2);
        zalrelor.show(activity, ad, cp);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("onCPADLoaded:zalrelor", "onShowSuccess:zalrelor", "onADClose:zalrelor", "onCPADLoaded:zalrelor",
                "onShowSuccess:zalrelor"), calls.list);
    }

    @Test
    public void withoutAnInterstitialSpaceItIsNotReady() {
        settings.remove("ZalrelorInterstitialSpaceId");
        TGSDK.setSDKConfig(settings);
        // Preloads with a null listener; without the space nothing loads.
        zalrelor.preload(activity, ad, cp, null);
        assertFalse(zalrelor.couldShow(cp));
        zalrelor.show(activity, ad, cp);
        assertEquals(List.of("onShowFailed:zalrelor,Zalrelor is not ready"), calls.list);
    }

    @Test
    public void playsARewardedVideoAndRewardsItsEnd() throws Exception {
        preload(award, "onVideoADLoaded:zalrelor", 1);
        // The reward request carries mnd 15 and mxd 60, set by the adapter.
        assertEquals(15, server.lastAdRequest.getInt("mnd"));
        assertEquals(60, server.lastAdRequest.getInt("mxd"));
        assertTrue(zalrelor.couldShow(award));
        zalrelor.show(activity, ad, award);
        VideoPlayerView player = Views.find(activity.getWindow().getDecorView(), VideoPlayerView.class);
        // A prepared player for the video, with 30000 as its length, feeds onPrepared.
        MediaPlayer mediaPlayer = Views.preparedPlayer("v", 30000);
        player.onPrepared(mediaPlayer);
        // Completion replaces the player with the end page served at /end/ plus the space id.
        player.onCompletion(mediaPlayer);
        WebView endPage = Views.find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals(server.url() + "/end/vid", shadowOf(endPage).getLastLoadedUrl());
        // Calls the page's close through its JavaScript bridge, which ends the ad and starts the
        // next load.
        Views.callBridge(endPage, "close");
        Wait.until(() -> Collections.frequency(calls.list, "onVideoADLoaded:zalrelor") == 2);
        // Only the first six calls are compared, because later entries belong to the next load;
        // the award arrives after the close.
        assertEquals(List.of("onVideoADLoaded:zalrelor", "onShowSuccess:zalrelor", "onADAwardSuccess:zalrelor",
                "onADComplete:zalrelor", "onADClose:zalrelor", "onADAward:true,zalrelor"), calls.list.subList(0, 6));
        // The player is gone once the end page closes.
        assertEquals(null, Views.find(activity.getWindow().getDecorView(), VideoPlayerView.class));
    }

    @Test
    public void aVideoThatFailsToPlayIsNotRewarded() {
        preload(award, "onVideoADLoaded:zalrelor", 1);
        zalrelor.show(activity, ad, award);
        VideoPlayerView player = Views.find(activity.getWindow().getDecorView(), VideoPlayerView.class);
        // An IO error ends the ad, so the completion that follows finds no screen and produces
        // neither an end page nor a reward.
        player.onError(null, 1, MediaPlayer.MEDIA_ERROR_IO);
        player.onCompletion(null);
        // The failure reason is the player's message for MEDIA_ERROR_IO.
        assertEquals(List.of("onVideoADLoaded:zalrelor", "onShowFailed:zalrelor,File or network related operation errors"), calls.list);
        assertEquals(null, Views.find(activity.getWindow().getDecorView(), AdWebView.class));
    }
}
