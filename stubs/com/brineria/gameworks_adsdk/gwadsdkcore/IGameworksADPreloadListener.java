// Stand-in for the game's ad core: the preload callbacks that the host implements.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADPreloadListener {
    void onPreloadSuccess(String msg);
    void onPreloadFailed(String code, String msg);
    void onInstADLoaded(String msg);
    void onVideoADLoaded(String msg);
}
