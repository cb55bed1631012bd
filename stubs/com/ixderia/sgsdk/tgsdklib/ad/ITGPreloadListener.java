// Stand-in for the ad aggregation SDK: the preload callbacks that the host implements.
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGPreloadListener {
    void onCPADLoaded(String name);
    void onVideoADLoaded(String name);
}
