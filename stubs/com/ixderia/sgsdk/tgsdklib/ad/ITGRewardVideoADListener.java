// Stand-in for the ad aggregation SDK: the reward callback that the host implements.
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGRewardVideoADListener {
    void onADAwardSuccess(String name);
}
