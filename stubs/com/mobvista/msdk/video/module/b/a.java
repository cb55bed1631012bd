// Stand-in for the video ad module: its report of a campaign's click.
package com.mobvista.msdk.video.module.b;

import android.content.Context;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.h;

public class a {
    public static void d(Context context, CampaignEx campaign) {
        h.c("video", "click on campaign " + campaign.getId(), null);
    }
}
