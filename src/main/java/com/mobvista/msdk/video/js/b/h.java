/*
 * The command and function overrides call the superclass first and then add campaign-specific
 * work, and their failures are caught and logged. c() builds one JSON string from settings,
 * DeviceInfo data, the campaign and optional unit settings. Command 1 shows a toast for link type
 * 3 and passes the campaign on through clickHelper(). Command 3 may queue a setting task and then
 * reuses command 1. Function 2 builds a tracking record from the page's JSON, and d() closes the
 * activity.
 */
package com.mobvista.msdk.video.js.b;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.mobvista.msdk.base.c.t;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.entity.n;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects a JS page to the activity for its single campaign. Commands, function calls and
 * lifecycle callbacks from the page arrive through the overrides below.
 */
public final class h extends b {

    private Activity activity;
    /**
     * Only stored by b(int) and returned by g(); nothing in this class branches on it.
     */
    private int state;
    private CampaignEx campaign;

    public h(Activity activity, CampaignEx campaign) {
        this.activity = activity;
        this.campaign = campaign;
    }

    public int g() {
        return state;
    }

    public void b(int state) {
        this.state = state;
    }

    // Builds the JSON handed to the page: SDK settings, device info, campaign and unit settings
    @Override
    public String c() {
        // The payload is returned even if a later step throws. Keys added before the failure stay,
        // so an unparsable unit setting still yields sdkSetting, device and campaignList. The two
        // steps after unitSetting are then skipped.
        JSONObject payload = new JSONObject();
        JSONObject jsonSetting = null;
        // DeviceInfo is built before the try, so an exception from its constructor is not caught
        // here and leaves c().
        DeviceInfo deviceInfo = new DeviceInfo(com.mobvista.msdk.base.b.a.d().i());
        try {
            // sdkSetting
            jsonSetting = new JSONObject();
            jsonSetting.put("playVideoMute", f);
            payload.put("sdkSetting", jsonSetting);
            // device
            payload.put("device", deviceInfo.toJson());
            // campaignList
            JSONArray campaignList = new JSONArray();
            campaignList.put(CampaignEx.campaignToJsonObject(this.campaign));
            payload.put("campaignList", campaignList);
            // unitSetting
            String match = c_3 == null ? null : c_3.K();
            // Unit settings are added only when c_3 exists and K() returns non-empty text. That
            // text must parse as a JSON object, otherwise the JSONException goes to the catch.
            if (!TextUtils.isEmpty(match)) {
                JSONObject json = new JSONObject(match);
                payload.put("unitSetting", json);
            }
            this.e.a();
            a_4 = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return payload.toString();
    }

    @Override
    public void b(int command, String payload) {
        super.b(command, payload);
        switch (command) {
            case 1:
                try {
                    // Only link type 3 shows the long toast, using the application context; other
                    // types and a null campaign skip it.
                    if (campaign != null && campaign.getLinkType() == 3) {
                        Toast.makeText(com.mobvista.msdk.base.b.a.d().i(), "正在下载中,请稍后...", Toast.LENGTH_LONG).show();
                    }
                    this.e.b();
                    // clickHelper() creates the helper on first use. e is attached to it before the
                    // campaign is passed in.
                    clickHelper().a(this.e);
                    clickHelper().a(campaign);
                    // Any Throwable in this block is logged with tag "js", and the command ends
                    // without rethrowing.
                    com.mobvista.msdk.video.module.b.a.d(com.mobvista.msdk.base.b.a.d().i(), campaign);
                } catch (Throwable t) {
                    com.mobvista.msdk.base.utils.h.c("js", t.getMessage(), t);
                }
                return;
            case 3:
                try {
                    // With k() == -1, the setting task is queued before the click path runs. With
                    // no unit setting, only the click path runs.
                    if (c_3 != null && c_3.k() == -1) {
                        b.b_2 settingTask = new b.b_2(this, this.e);
                        a(settingTask);
                    }
                    // This re-enters the method. For command 3, super.b(3) runs first, then the
                    // optional queueing, then super.b(1) and the whole command-1 path with the
                    // same payload.
                    b(1, payload);
                } catch (Throwable t) {
                    com.mobvista.msdk.base.utils.h.c("js", t.getMessage(), t);
                }
                break;
            // Command 2 and unknown commands do nothing beyond the superclass call.
            case 2:
                break;
            default:
                break;
        }
    }

    @Override
    public void c(int command, String payload) {
        super.c(command, payload);
        try {
            // Unlike b(int, String), this passes every command on without switching on it.
            this.e.a(command, payload);
        } catch (Throwable t) {
            com.mobvista.msdk.base.utils.h.c("js", t.getMessage(), t);
        }
    }

    @Override
    public void a(int funcId, String payload) {
        super.a(funcId, payload);
        // Only function id 2 is handled, and its payload must be a JSON object. Missing keys fall
        // back to defaults, so {"event":"close"} gives event "close", template "-1", layout "-1"
        // and unit id b. The network type is read once, and both its number and its name go into
        // the record.
        if (funcId == 2) {
            try {
                JSONObject json = new JSONObject(payload);
                String event = json.optString("event", "event");
                String template = json.optString("template", "-1");
                String layout = json.optString("layout", "-1");
                String unitId = json.optString("unit_id", this.b);
                int networkType = com.mobvista.msdk.base.utils.c.n(activity.getApplication());
                n trackingEvent = new n("2000039", event, template, layout, unitId, campaign.getId(), networkType, com.mobvista.msdk.base.utils.c.a(activity.getApplication(), networkType));
                t.a(com.mobvista.msdk.base.c.h.a(activity.getApplication())).a(trackingEvent);
            } catch (Throwable t) {
                com.mobvista.msdk.base.utils.h.c("js", t.getMessage(), t);
            }
        }
    }

    @Override
    public void f() {
        super.f();
        if (this.e != null) {
            this.e.c();
        }
    }

    @Override
    public void d() {
        super.d();
        try {
            // A failure in finish() is logged rather than thrown, after super.d() has already run.
            activity.finish();
        } catch (Throwable t) {
            com.mobvista.msdk.base.utils.h.c("js", t.getMessage(), t);
        }
    }

    /**
     * Creates the instance once into d with the application context and b, then reuses it, so both
     * calls in command 1 act on the same object.
     */
    private com.mobvista.msdk.click.a clickHelper() {
        if (d == null) {
            d = new com.mobvista.msdk.click.a(activity.getApplicationContext(), b);
        }
        return d;
    }

    private static final class DeviceInfo {

        /**
         * model and systemVersion are field initialisers, evaluated before the constructor body
         * runs.
         */
        public String platform = "android";
        public String model = com.mobvista.msdk.base.utils.c.d();
        public String systemVersion = com.mobvista.msdk.base.utils.c.h();
        public String imei;
        public String androidId;
        public String googleAdId;
        public String networkType;
        public String networkTypeName;
        public String userAgent;
        public String appKey;
        public String appId;
        public String screenWidth;
        public String screenHeight;
        public String orientation;

        public DeviceInfo(Context context) {
            imei = com.mobvista.msdk.base.utils.c.b(context);
            androidId = com.mobvista.msdk.base.utils.c.c(context);
            googleAdId = com.mobvista.msdk.base.utils.c.j();
            int type = com.mobvista.msdk.base.utils.c.n(context);
            networkType = String.valueOf(type);
            networkTypeName = com.mobvista.msdk.base.utils.c.a(context, type);
            userAgent = com.mobvista.msdk.base.utils.c.m(context);
            appKey = com.mobvista.msdk.base.b.a.d().l();
            appId = com.mobvista.msdk.base.b.a.d().k();
            // Sizes are kept as strings by appending "", so a width of 1080 becomes "1080".
            screenWidth = com.mobvista.msdk.base.utils.k.i(context) + "";
            screenHeight = com.mobvista.msdk.base.utils.k.h(context) + "";
            // Any orientation other than landscape, including undefined, is reported as
            // "portrait".
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = "landscape";
            } else {
                orientation = "portrait";
            }
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("device", model);
                json.put("system_version", systemVersion);
                json.put("plantform", platform);
                json.put("device_imei", imei);
                json.put("android_id", androidId);
                json.put("google_ad_id", googleAdId);
                json.put("network_type", networkType);
                json.put("network_type_str", networkTypeName);
                json.put("device_ua", userAgent);
                json.put("appkey", appKey);
                json.put("appId", appId);
                json.put("screen_width", screenWidth);
                json.put("screen_height", screenHeight);
                json.put("orientation", orientation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

}
