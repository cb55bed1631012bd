package com.zalrelor.youlansdk.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad from the ad server: its creative, its click-through and the tracking URLs of each event
 * (2 shown, 11 clicked), and for a video its end page.
 */
public class AdResponse {
    private Creative creative;
    private String clickUrl;
    private String endPageUrl;
    private JSONObject trackers;

    public static AdResponse fromJson(JSONObject json) {
        AdResponse response = new AdResponse();
        response.creative = Creative.fromJson(json.optJSONObject("creative"));
        response.clickUrl = json.optString("click_url", null);
        response.endPageUrl = json.optString("end_page_url", null);
        response.trackers = json.optJSONObject("trackers");
        return response;
    }

    public Creative getCreative() {
        return creative;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * The page shown after a video ad has played.
     */
    public String getEndPageUrl() {
        return endPageUrl;
    }

    public List<String> getTrackingUrls(int event) {
        List<String> urls = new ArrayList<>();
        JSONArray array = null == trackers ? null : trackers.optJSONArray(String.valueOf(event));
        for (int i = 0; null != array && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }
}
