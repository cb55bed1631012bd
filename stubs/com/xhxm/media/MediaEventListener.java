// Stand-in for the dyd video ad SDK: the events it reports to its host.
package com.xhxm.media;

public interface MediaEventListener {
    void onAdsReady(boolean ready);
    void onAdUnavailable(String error);
    void onAdStart();
    void onAdEnd(boolean isCompleted, boolean isClicked);
}
