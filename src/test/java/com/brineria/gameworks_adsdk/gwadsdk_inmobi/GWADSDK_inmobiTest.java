/*
 * Robolectric tests for the InMobi plug-in preload both the interstitial and the video ad in
 * setUp. They then act as the SDK by calling the listener the plug-in handed to each
 * InMobiInterstitial. sdkListener finds that listener by reflection, so tests can fire load,
 * display, reward, interaction and dismiss events without a network. Assertions check the recorded
 * listener calls, the availability flags and the retry counters.
 */
package com.brineria.gameworks_adsdk.gwadsdk_inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class GWADSDK_inmobiTest {
    private final Calls calls = new Calls();
    private Activity activity;
    private GWADSDK_inmobi plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseGameworksAdTemplate.setPluginSettings("inmobi", Map.of("appid", "4028cb8b2c3a0b45012c406824e800ba",
                "inst_priority", "2", "video_priority", "2", "inst_scene", "1471550843414", "video_scene", "1469000000000"));
        plugin = new GWADSDK_inmobi();
        plugin.setAdListener(calls.of(IGameworksADShowListener.class));
        plugin.setAdRewardListener(calls.of(IGameworksADRewardListener.class));
        // Granted at install on a device; the SDK will not start without them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Every test starts with both ads requested and neither loaded.
        plugin.initComponents(activity);
        plugin.preloadAd(activity, calls.of(IGameworksADPreloadListener.class));
    }

    /** The listener that the plug-in gave the SDK for this ad. */
    private static InMobiInterstitial.InterstitialAdListener2 sdkListener(InMobiInterstitial ad) throws Exception {
        // Takes the first declared field whose type is exactly InterstitialAdListener2, opening it
        // with setAccessible since it may be private.
        for (Field field : InMobiInterstitial.class.getDeclaredFields()) {
            if (field.getType() == InMobiInterstitial.InterstitialAdListener2.class) {
                field.setAccessible(true);
                return (InMobiInterstitial.InterstitialAdListener2) field.get(ad);
            }
        }
        // Fails the test if InMobiInterstitial has no field of that type.
        throw new AssertionError("no listener");
    }

    @Test
    public void preloadsBothAdsAndShowsNothingBeforeTheyAreReady() {
        assertNotNull(plugin.mInMobiInterstitialAd);
        assertNotNull(plugin.mInMobiVideoAd);
        plugin.showAd(activity, "inst");
        plugin.showAd(activity, "video");
        // The video show fails twice, once as a show and once as a reward.
        assertEquals(List.of("onShowFailed:fail,inst not ready", "onShowFailed:fail,video not ready",
                "onADRewardFailed:fail,video not ready"), calls.list);
    }

    @Test
    public void reactsToTheSdkEventsOfTheVideoAd() throws Exception {
        InMobiInterstitial.InterstitialAdListener2 listener = sdkListener(plugin.mInMobiVideoAd);
        // Simulated load success; this alone makes the video available.
        listener.onAdLoadSucceeded(plugin.mInMobiVideoAd);
        assertTrue(plugin.isVideoAdAvaliable());
        listener.onAdDisplayed(plugin.mInMobiVideoAd);
        listener.onAdRewardActionCompleted(plugin.mInMobiVideoAd, Map.of());
        listener.onAdDismissed(plugin.mInMobiVideoAd);
        // Dismissal uses up the ad.
        assertFalse(plugin.isVideoAdAvaliable());
        // onShowSuccess comes after the reward, so nothing is recorded on display.
        assertEquals(List.of("onPreloadSuccess:ok", "onVideoADLoaded:ok", "onADRewardSuccess:ok", "onShowSuccess:ok"), calls.list);
        // A fresh load followed by onActivityDestroy must still leave the video unavailable.
        listener.onAdLoadSucceeded(plugin.mInMobiVideoAd);
        plugin.onActivityDestroy(activity);
        assertFalse(plugin.isVideoAdAvaliable());
    }

    @Test
    public void reactsToTheSdkEventsOfTheInterstitial() throws Exception {
        InMobiInterstitial.InterstitialAdListener2 listener = sdkListener(plugin.mInMobiInterstitialAd);
        listener.onAdLoadSucceeded(plugin.mInMobiInterstitialAd);
        assertTrue(plugin.isInstAdAvaliable());
        listener.onAdDisplayed(plugin.mInMobiInterstitialAd);
        // An interaction is recorded as a click.
        listener.onAdInteraction(plugin.mInMobiInterstitialAd, Map.of());
        listener.onAdDismissed(plugin.mInMobiInterstitialAd);
        assertFalse(plugin.isInstAdAvaliable());
        assertEquals(List.of("onPreloadSuccess:ok", "onInstADLoaded:ok", "onADClick:ok", "onShowSuccess:ok"), calls.list);
    }

    @Test
    public void aFailedVideoLoadSpendsTheVideoRetryBudget() throws Exception {
        // NO_FILL with a custom message, which becomes the preload failure reason.
        sdkListener(plugin.mInMobiVideoAd).onAdLoadFailed(plugin.mInMobiVideoAd,
                new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL).setCustomMessage("no fill"));
        assertEquals(List.of("onPreloadFailed:fail,no fill"), calls.list);
        // One failed video load leaves the video counter one below the interstitial's (19 against
        // 20), so the two budgets are kept apart.
        assertEquals(19, plugin.retryPreloadVideoTimes);
        assertEquals(20, plugin.retryPreloadInstTimes);
    }
}
