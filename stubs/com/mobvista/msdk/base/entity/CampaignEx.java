// Stand-in for the video ad module: a campaign (one ad), with what the JS bridge reads of it.
package com.mobvista.msdk.base.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignEx {
    private final String id;
    private final String title;
    private final String clickUrl;
    private final int linkType;

    public CampaignEx(String id, String title, String clickUrl, int linkType) {
        this.id = id;
        this.title = title;
        this.clickUrl = clickUrl;
        this.linkType = linkType;
    }

    public String getId() {
        return id;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /** How the click is handled: 3 is an app download. */
    public int getLinkType() {
        return linkType;
    }

    public static JSONObject campaignToJsonObject(CampaignEx campaign) throws JSONException {
        return new JSONObject().put("id", campaign.id).put("title", campaign.title)
                .put("click_url", campaign.clickUrl).put("link_type", campaign.linkType);
    }
}
