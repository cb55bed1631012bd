// Stand-in for the ad aggregation SDK: the show callbacks that the host implements.
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGADListener {
    void onShowSuccess(String name);
    void onShowFailed(String name, String error);
    void onADClick(String name);
    void onADComplete(String name);
    void onADClose(String name);
}
