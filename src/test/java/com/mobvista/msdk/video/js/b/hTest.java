/*
 * Robolectric tests of com.mobvista.msdk.video.js.b.h, built on a live activity with one campaign
 * and an SDK context initialised with app id and key. The bridge helper rebuilds the object with a
 * chosen link type, unit setting and setting state. It points the object's listener field at a
 * Calls proxy, so each test can check the JSON payload, click handling, event records and
 * pass-through commands against the recorded calls.
 */
package com.mobvista.msdk.video.js.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.mobvista.msdk.base.c.h;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.entity.n;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class hTest {
    private final Calls calls = new Calls();
    private Activity activity;
    private com.mobvista.msdk.video.js.b.h bridge;

    /**
     * Calling this again inside a test replaces the object and its listener proxy, but the proxy
     * writes to the same calls.list, so earlier entries stay. The last CampaignEx argument is the
     * link type that the click tests vary.
     */
    private void bridge(int linkType, String unitSetting, int settingState) {
        bridge = new com.mobvista.msdk.video.js.b.h(activity, new CampaignEx("cmp1", "Game", "https://ads.test/click", linkType));
        bridge.e = calls.of(b.e_1.class);
        bridge.c_3 = new b.c_1(unitSetting, settingState);
        bridge.b = "unit1";
        bridge.f = 1;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.mobvista.msdk.base.b.a.d().a(activity, "app1", "key1");
        // Clears the recorded events so each test starts from an empty list, which
        // keepsEventReportsThatAreJson depends on.
        h.a(activity).events.clear();
        bridge(1, "{\"autoplay\":1}", 0);
    }

    @Test
    public void theStartPayloadHoldsSettingsDeviceAndCampaign() throws Exception {
        // Uses setUp's link type 1 and unit setting {"autoplay":1}, which must come back under
        // unitSetting. The call is also expected to set a_4 and to make exactly one listener call,
        // a, with no arguments.
        JSONObject payload = new JSONObject(bridge.c());
        assertEquals(1, payload.getJSONObject("sdkSetting").getInt("playVideoMute"));
        JSONObject device = payload.getJSONObject("device");
        assertEquals(Build.MODEL, device.getString("device"));
        assertEquals("android", device.getString("plantform"));
        assertEquals("key1", device.getString("appkey"));
        assertEquals("app1", device.getString("appId"));
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), device.getString("screen_width"));
        assertEquals("cmp1", payload.getJSONArray("campaignList").getJSONObject(0).getString("id"));
        assertEquals(1, payload.getJSONObject("unitSetting").getInt("autoplay"));
        assertTrue(bridge.a_4);
        assertEquals(List.of("a"), calls.list);

        // With a null unit setting, the payload must leave out the unitSetting key rather than
        // hold it as null.
        bridge(1, null, 0);
        assertFalse(new JSONObject(bridge.c()).has("unitSetting"));
    }

    @Test
    public void aClickOpensTheCampaignWithAToastForDownloads() {
        // Link type 3 is the case that shows the download toast before the click URL is opened as
        // an activity. The only recorded listener call is b, with no arguments.
        bridge(3, null, 0);
        bridge.b(1, "{}");
        assertEquals("正在下载中,请稍后...", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://ads.test/click", intent.getDataString());
        assertEquals(List.of("b"), calls.list);
    }

    @Test
    public void aClickBeforeTheSettingsAreLoadedQueuesTheSettingTask() {
        // With setting state 0 from setUp, a click queues nothing. With state -1 the same click
        // queues one task and still opens the click URL.
        bridge.b(3, "{}");
        assertTrue(bridge.queuedTasks.isEmpty());
        bridge(1, null, -1);
        bridge.b(3, "{}");
        assertEquals(1, bridge.queuedTasks.size());
        assertEquals("https://ads.test/click", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void keepsEventReportsThatAreJson() {
        // Text that does not parse as JSON adds no event. A valid object adds one whose layout is
        // "-1", whose unit and campaign come from the object's fields, and whose network type
        // equals what the utils call reports for the activity.
        bridge.a(2, "not json");
        assertTrue(h.a(activity).events.isEmpty());
        bridge.a(2, "{\"event\":\"play\",\"template\":\"t1\"}");
        n event = h.a(activity).events.get(0);
        assertEquals(List.of("play", "t1", "-1", "unit1", "cmp1"), List.of(event.event, event.template, event.layout, event.unitId, event.campaignId));
        assertEquals(com.mobvista.msdk.base.utils.c.n(activity), event.networkType);
    }

    @Test
    public void passesCommandsOnAndClosesTheActivity() {
        // c's arguments reach the listener as a:5,x and f produces c. d adds no listener call but
        // finishes the activity.
        bridge.c(5, "x");
        bridge.f();
        bridge.d();
        assertEquals(List.of("a:5,x", "c"), calls.list);
        assertTrue(activity.isFinishing());
    }
}
