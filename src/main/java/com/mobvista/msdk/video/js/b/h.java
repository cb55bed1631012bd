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
 * Connects a JS page to the activity g for the single campaign h_3. Commands, function calls and
 * lifecycle callbacks from the page arrive through the overrides below.
 */
public final class h extends b {

    private Activity g;
    private int i;
    private CampaignEx h_3;

    public h(Activity activity, CampaignEx campaign) {
        this.g = activity;
        this.h_3 = campaign;
    }

    public int g() {
        return i;
    }

    public void b(int state) {
        this.i = state;
    }

    // Builds the JSON handed to the page: SDK settings, device info, campaign and unit settings
    @Override
    public String c() {
        // Anything thrown midway is only logged. The page then gets the keys added so far, and
        // e.a() and a_4 are skipped.
        JSONObject payload = new JSONObject();
        JSONObject jsonSetting = null;
        a deviceInfo = new a(com.mobvista.msdk.base.b.a.d().i());
        try {
            // sdkSetting
            jsonSetting = new JSONObject();
            jsonSetting.put("playVideoMute", f);
            payload.put("sdkSetting", jsonSetting);
            // device
            payload.put("device", deviceInfo.a());
            // campaignList
            JSONArray campaignList = new JSONArray();
            campaignList.put(CampaignEx.campaignToJsonObject(this.h_3));
            payload.put("campaignList", campaignList);
            // unitSetting
            String match = c_3 == null ? null : c_3.K();
            if (!TextUtils.isEmpty(match)) {
                JSONObject json = new JSONObject(match);
                payload.put("unitSetting", json);
            }
            // Reached only when every key above was added without an exception.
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
                    // The toast is shown before click handling starts, and only for link type 3.
                    if (h_3 != null && h_3.getLinkType() == 3) {
                        Toast.makeText(com.mobvista.msdk.base.b.a.d().i(), "正在下载中,请稍后...", Toast.LENGTH_LONG).show();
                    }
                    this.e.b();
                    // h() creates the click helper on first use. e is attached to it before the
                    // campaign is passed in.
                    h().a(this.e);
                    h().a(h_3);
                    com.mobvista.msdk.video.module.b.a.d(com.mobvista.msdk.base.b.a.d().i(), h_3);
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
                    // Reuses command 1. This also calls super.b a second time, with command 1.
                    b(1, payload);
                } catch (Throwable t) {
                    com.mobvista.msdk.base.utils.h.c("js", t.getMessage(), t);
                }
                break;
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
            this.e.a(command, payload);
        } catch (Throwable t) {
            com.mobvista.msdk.base.utils.h.c("js", t.getMessage(), t);
        }
    }

    @Override
    public void a(int funcId, String payload) {
        super.a(funcId, payload);
        // Only function 2, an event report, is handled. The payload must be a JSON object or the
        // report is dropped. Missing keys fall back to "event", "-1", "-1" and the unit id b.
        if (funcId == 2) {
            try {
                JSONObject json = new JSONObject(payload);
                String event = json.optString("event", "event");
                String template = json.optString("template", "-1");
                String layout = json.optString("layout", "-1");
                String unitId = json.optString("unit_id", this.b);
                // The network type is read once and used for both the numeric and the string form,
                // so the two always match.
                int networkType = com.mobvista.msdk.base.utils.c.n(g.getApplication());
                n trackingEvent = new n("2000039", event, template, layout, unitId, h_3.getId(), networkType, com.mobvista.msdk.base.utils.c.a(g.getApplication(), networkType));
                t.a(com.mobvista.msdk.base.c.h.a(g.getApplication())).a(trackingEvent);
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
            // Called after super.d(), so the base class handles the close first.
            g.finish();
        } catch (Throwable t) {
            com.mobvista.msdk.base.utils.h.c("js", t.getMessage(), t);
        }
    }

    private com.mobvista.msdk.click.a h() {
        if (d == null) {
            // Built with the application context, so the long-lived helper does not keep the
            // activity alive.
            d = new com.mobvista.msdk.click.a(g.getApplicationContext(), b);
        }
        return d;
    }

    /**
     * A snapshot of device values taken once at construction. Orientation and network type are not
     * refreshed afterwards.
     */
    private static final class a {

        public String c_3 = "android";
        // device model
        public String a_4 = com.mobvista.msdk.base.utils.c.d();
        public String b = com.mobvista.msdk.base.utils.c.h();
        // imei
        public String d;
        // android_id
        public String e;
        public String f;
        public String g;
        public String h;
        public String i;
        public String j;
        public String k_3;
        public String l;
        public String m;
        public String n;

        public a(Context context) {
            d = com.mobvista.msdk.base.utils.c.b(context);
            e = com.mobvista.msdk.base.utils.c.c(context);
            f = com.mobvista.msdk.base.utils.c.j();
            int type = com.mobvista.msdk.base.utils.c.n(context);
            g = String.valueOf(type);
            h = com.mobvista.msdk.base.utils.c.a(context, type);
            i = com.mobvista.msdk.base.utils.c.m(context);
            j = com.mobvista.msdk.base.b.a.d().l();
            k_3 = com.mobvista.msdk.base.b.a.d().k();
            // Width and height are kept as strings, e.g. 1080 becomes "1080".
            l = com.mobvista.msdk.base.utils.k.i(context) + "";
            m = com.mobvista.msdk.base.utils.k.h(context) + "";
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                n = "landscape";
            } else {
                n = "portrait";
            }
        }

        /**
         * The key strings are what the page reads, so keep them exactly as written, including
         * "plantform". With org.json, a null value removes the key, so a missing imei leaves
         * "device_imei" out entirely.
         */
        public JSONObject a() {
            JSONObject json = new JSONObject();
            try {
                json.put("device", a_4);
                json.put("system_version", b);
                json.put("plantform", c_3);
                json.put("device_imei", d);
                json.put("android_id", e);
                json.put("google_ad_id", f);
                json.put("network_type", g);
                json.put("network_type_str", h);
                json.put("device_ua", i);
                json.put("appkey", j);
                json.put("appId", k_3);
                json.put("screen_width", l);
                json.put("screen_height", m);
                json.put("orientation", n);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

}
