// Stand-in for the dyd video ad SDK (an ad service, not rebuilt): init makes one ad ready,
// isAdPlayable tells it, play reports the start and the end of the view.
package com.xhxm.media;

import android.content.Context;
import android.text.TextUtils;

public class XMedia {
    private static final XMedia instance = new XMedia();
    /** Whether the viewer watches a played ad to its end; a host may set it to play the user closing early. */
    public static boolean viewerWatchesToEnd = true;

    private MediaEventListener listener;
    private boolean adReady;

    public static XMedia getInstance() {
        return instance;
    }

    public void setTestModel(Context context) {
    }

    public void setIncentivized(boolean incentivized) {
    }

    public void setEventListener(MediaEventListener listener) {
        this.listener = listener;
    }

    public void init(Context context, String appId) {
        adReady = !TextUtils.isEmpty(appId);
        if (listener == null) {
            return;
        }
        if (adReady) {
            listener.onAdsReady(true);
        } else {
            listener.onAdUnavailable("no app id");
        }
    }

    public boolean isAdPlayable() {
        return adReady;
    }

    public void play() {
        adReady = false;
        if (listener != null) {
            listener.onAdStart();
            listener.onAdEnd(viewerWatchesToEnd, false);
        }
    }
}
