// Stand-in for the game's ad core (the host that loads the ad plug-ins): the plug-in contract it calls.
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

public interface IGameworksADTemplate {
    void initComponents(Activity activity);
    boolean isInstAdAvaliable();
    boolean isVideoAdAvaliable();
    int getPriority(String type);
    void onActivityStart(Activity activity);
    void onActivityPause(Activity activity);
    void onActivityResume(Activity activity);
    void onActivityStop(Activity activity);
    void onActivityDestroy(Activity activity);
    void enableTestMode();
    void preloadAd(Activity activity, IGameworksADPreloadListener listener);
    void reloadAd(Activity activity);
    void showAd(Activity activity, String adType);
    void showInstAd(Activity activity);
    void showVideoAd(Activity activity);
    void setAdListener(IGameworksADShowListener listener);
    void setAdRewardListener(IGameworksADRewardListener listener);
    String getPluginName();
    String getVersionCode();
}
