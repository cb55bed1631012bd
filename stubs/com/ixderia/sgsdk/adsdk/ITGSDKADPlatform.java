// Stand-in for the ad aggregation SDK: the contract of an ad platform adapter that it loads.
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

public interface ITGSDKADPlatform {
    String name();
    String platformId();
    void init(TGSDKAD ad);
    boolean checkParams(TGSDKAD ad);
    boolean checkADSDK(TGSDKAD ad);
    void preload(Activity activity, TGSDKAD ad, TGSDKADConfig adConfig, ITGPreloadListener listener);
    boolean couldShow(TGSDKADConfig adConfig);
    void setADListener(ITGADListener listener);
    void setRewardVideoADListener(ITGRewardVideoADListener listener);
    void setADMonitorListener(ITGADMonitorListener listener);
    void show(Activity activity, TGSDKAD ad, TGSDKADConfig adConfig);
    void back(Activity activity);
    void reloadAd(Activity activity, TGSDKAD ad);
    void cleanCache();
    void onPause(Activity activity);
    void onResume(Activity activity);
    void onStart(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
