// Stand-in for the game's ad core: the show callbacks that the host implements.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADShowListener {
    void onShowSuccess(String msg);
    void onShowFailed(String code, String msg);
    void onADClick(String msg);
    void onADClose(String msg);
}
