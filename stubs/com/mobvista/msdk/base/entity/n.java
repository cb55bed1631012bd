// Stand-in for the video ad module: a tracking event reported by the JS bridge.
package com.mobvista.msdk.base.entity;

public class n {
    public final String key;
    public final String event;
    public final String template;
    public final String layout;
    public final String unitId;
    public final String campaignId;
    public final int networkType;
    public final String networkTypeStr;

    public n(String key, String event, String template, String layout, String unitId, String campaignId, int networkType, String networkTypeStr) {
        this.key = key;
        this.event = event;
        this.template = template;
        this.layout = layout;
        this.unitId = unitId;
        this.campaignId = campaignId;
        this.networkType = networkType;
        this.networkTypeStr = networkTypeStr;
    }
}
