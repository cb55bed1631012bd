package com.zalrelor.youlansdk.entity;

import org.json.JSONObject;

/**
 * The material of an ad: an image ("img"), a page ("html5") or a video ("video"), with its size.
 */
public class Creative {
    public String type;
    public String url;
    public int width;
    public int height;

    public static Creative fromJson(JSONObject json) {
        if (null == json) {
            return null;
        }
        Creative creative = new Creative();
        creative.type = json.optString("type");
        creative.url = json.optString("url");
        creative.width = json.optInt("width");
        creative.height = json.optInt("height");
        return creative;
    }
}
