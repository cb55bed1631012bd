// Stand-in for the game's ad core: the reward callbacks that the host implements.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADRewardListener {
    void onADRewardSuccess(String msg);
    void onADRewardFailed(String code, String msg);
}
