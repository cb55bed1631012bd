// Stand-in for the video ad module: its click helper, which opens a campaign's click URL.
package com.mobvista.msdk.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.video.js.b.b;

public class a {
    private final Context context;
    private final String unitId;

    public a(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    /** The stand-in reports no click progress to the listener. */
    public void a(b.e_1 listener) {
    }

    public void a(CampaignEx campaign) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getClickUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("unit_id", unitId);
        context.startActivity(intent);
    }
}
