/*
 * Robolectric tests drive the dyd plug-in against a real Activity, with each listener interface
 * recorded through Calls into calls.list in the order its methods are called. Each test sets the
 * plug-in settings, grants or withholds READ_PHONE_STATE, preloads, shows, and compares the
 * recorded calls.
 */
package com.brineria.gameworks_adsdk.gwadsdk_dyd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.xhxm.media.XMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class GWADSDK_dydTest {
    private final Calls calls = new Calls();
    private Activity activity;
    private GWADSDK_dyd plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A video_priority of 2 keeps the SDK on; the last test shows that 1 switches it off.
        BaseGameworksAdTemplate.setPluginSettings("dyd", Map.of("appid", "app1", "video_priority", "2"));
        plugin = new GWADSDK_dyd();
        plugin.setAdListener(calls.of(IGameworksADShowListener.class));
        plugin.setAdRewardListener(calls.of(IGameworksADRewardListener.class));
    }

    @After
    public void tearDown() {
        // The flag is static, so it is reset after every test or an early-close test would leak
        // into the next one.
        XMedia.viewerWatchesToEnd = true;
    }

    private void preload() {
        plugin.initComponents(activity);
        plugin.preloadAd(activity, calls.of(IGameworksADPreloadListener.class));
    }

    @Test
    public void preloadsShowsAndRewardsACompletedView() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        preload();
        plugin.showAd(activity, "video");
        // After the video show, an inst show is expected to fail with no ad.
        plugin.showAd(activity, "inst");
        assertEquals(List.of("onPreloadSuccess:success", "onVideoADLoaded:adready", "onShowSuccess:adStart",
                "onADRewardSuccess:adClose", "onADClose:adClose", "onShowFailed:fail,no ad"), calls.list);
    }

    @Test
    public void anEarlyCloseFailsTheReward() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        XMedia.viewerWatchesToEnd = false;
        preload();
        // Drops the preload events so only the show's calls are compared.
        calls.list.clear();
        plugin.showAd(activity, "video");
        // An early close fails the reward and is reported as a failed show, with no onADClose.
        assertEquals(List.of("onShowSuccess:adStart", "onADRewardFailed:fail,adViewUncompleted", "onShowFailed:fail,adClose"), calls.list);
    }

    @Test
    public void withoutThePhonePermissionPreloadAndShowFail() {
        preload();
        plugin.showAd(activity, "video");
        // Preload and show fail with the same reason, and nothing reports success.
        assertEquals(List.of("onPreloadFailed:fail,READ_PHONE_STATE denied", "onShowFailed:fail,READ_PHONE_STATE denied"), calls.list);
    }

    @Test
    public void aVideoPriorityOfOneSwitchesTheSdkOff() {
        // Replaces the settings from setUp before preload runs.
        BaseGameworksAdTemplate.setPluginSettings("dyd", Map.of("appid", "app1", "video_priority", "1"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        preload();
        plugin.showAd(activity, "video");
        // Not even a preload callback is recorded, only the failed show.
        assertEquals(List.of("onShowFailed:fail,not ready"), calls.list);
    }
}
