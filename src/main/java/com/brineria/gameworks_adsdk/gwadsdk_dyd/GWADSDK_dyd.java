/*
 * Adapts the XMedia rewarded-video library to the Gameworks ad template. initComponents gets the
 * XMedia singleton. preloadAd checks the phone-state permission and the app id, registers one
 * event listener and starts XMedia on the UI thread. showAd and showVideoAd then play an ad if
 * XMedia reports one playable. The event listener turns XMedia callbacks into calls on the
 * preload, reward and show listeners kept in fields, and sets videoAdAvaliable as ads become ready
 * or are used. initComponents must run before preloadAd, otherwise preloadAd returns silently
 * because mXMedia is still null.
 */
package com.brineria.gameworks_adsdk.gwadsdk_dyd;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.xhxm.media.MediaEventListener;
import com.xhxm.media.XMedia;

public class GWADSDK_dyd extends BaseGameworksAdTemplate implements IGameworksADTemplate {

    public static final String ADSRV_VERSION = "1.0.0a1";
    public static final String ADSRV_MARK = "dyd";

    /**
     * Set only by initComponents and cleared again if getInstance or a posted init attempt throws;
     * enableTestMode, preloadAd and showVideoAd check it for null before use.
     */
    private XMedia mXMedia;

    /**
     * Becomes true only in onAdsReady, and becomes false on onAdUnavailable, onAdEnd or a missing
     * READ_PHONE_STATE permission.
     */
    private boolean videoAdAvaliable = false;
    private boolean isComponentsInitialized = false;

    private IGameworksADPreloadListener preloadListener;
    private IGameworksADRewardListener rewardListener;
    private IGameworksADShowListener videoListener;

    /**
     * Assigned at the start of initComponents, before the priority check; enableTestMode later
     * reads its application context.
     */
    Activity currentActivity;


    /**
     * Synchronized; it saves the activity and logs the app id before deciding whether to set up
     * XMedia at all.
     */
    @Override
    public synchronized void initComponents(Activity activity) {
        String tAppID = "";

        currentActivity = activity;

        tAppID = getAppid(this.getPluginName());

        String strInitLog = String.format("GWADSDK_dyd::initComponents: Init dyd using appid:%s", tAppID);
        GLog.Log(strInitLog);

        // getPriority("inst") always returns 0, so only the video priority decides this. With a
        // video priority of 1, setup is skipped and mXMedia stays null, so a later show reports
        // "not ready". With a priority of 2, XMedia is obtained.
        if ((getPriority("inst") <= 1) && ((getPriority("video") <= 1))) {
            return;
        }

        try {
            mXMedia = XMedia.getInstance();
            isComponentsInitialized = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            isComponentsInitialized = false;
            mXMedia = null;
        }


    }

    @Override
    public boolean isInstAdAvaliable() {
        return false;
    }

    @Override
    public boolean isVideoAdAvaliable() {
        return videoAdAvaliable;
    }

    /**
     * "inst" and every unrecognised type give 0; "video" asks the base class for this plugin's
     * video priority, passing 1 as the second argument.
     */
    @Override
    public int getPriority(String type) {
        if (type.equals("inst")) {
            return 0;
        } else if (type.equals("video")) {
            return getVideoAdPriority(this.getPluginName(), 1);
        } else {
            return 0;
        }
    }

    @Override
    public void onActivityStart(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityStop(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void enableTestMode() {
        if (null == this.mXMedia) {
            return;
        }
        this.mXMedia.setTestModel(this.currentActivity.getApplicationContext());
    }

    private boolean checkPhonePermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The checks run in this order: permission, which notifies the listener of failure; then an
     * empty app id or the literal text "null"; then priorities; then initialisation. The last
     * three return without notifying anyone. The listener is stored before any check, so callbacks
     * always reach the most recent one.
     */
    @Override
    public void preloadAd(final Activity activity, IGameworksADPreloadListener listener) {
        final String tAppID;

        this.preloadListener = listener;

        if (!checkPhonePermission(activity, Manifest.permission.READ_PHONE_STATE)) {

            videoAdAvaliable = false;

            if (null != this.preloadListener) {
                this.preloadListener.onPreloadFailed("fail", "READ_PHONE_STATE denied");
            }
            return;
        }

        tAppID = getAppid(this.getPluginName());

        // TextUtils.isEmpty treats both null and "" as empty, and the four-character string "null"
        // is rejected as well.
        if (TextUtils.isEmpty(tAppID) || TextUtils.equals(tAppID, "null")) {
            GLog.LogWarning("GWADSDK_dyd::preloadAd: dyd appid is null.Exit");
            return;
        }

        if ((getPriority("inst") <= 1) && ((getPriority("video") <= 1))) {
            return;
        }

        if ((null == this.mXMedia) || (!this.isComponentsInitialized)) {
            return;
        }

        // Each preload replaces the event listener. Its callbacks read the listener fields when
        // they fire, so listeners set after preload are still notified.
        this.mXMedia.setIncentivized(true);
        this.mXMedia.setEventListener(new MediaEventListener() {
            @Override
            public void onAdsReady(boolean b) {
                GLog.LogWarning("GWADSDK_dyd::缓存成功,有可播放的广告");

                // The boolean argument is ignored; any ready signal reports both preload success
                // and a loaded video.
                videoAdAvaliable = true;

                if (null != preloadListener) {
                    preloadListener.onPreloadSuccess("success");
                    preloadListener.onVideoADLoaded("adready");
                }
            }

            @Override
            public void onAdUnavailable(String error) {
                GLog.LogWarning("GWADSDK_dyd::没有可播放的广告");

                videoAdAvaliable = false;

                if (null != preloadListener) {
                    preloadListener.onPreloadFailed("fail", error);
                }
            }

            @Override
            public void onAdStart() {
                GLog.LogWarning("GWADSDK_dyd::onAdStart");
                if (null != videoListener) {
                    videoListener.onShowSuccess("adStart");
                }
            }

            @Override
            public void onAdEnd(boolean isCompleted, boolean isClicked) {
                GLog.LogWarning("GWADSDK_dyd::onAdEnd");
                // The played ad is used up.
                videoAdAvaliable = false;
                // Completion decides the outcome. A completed view gives reward success and
                // onADClose; an incomplete one gives reward failure and onShowFailed. A click is
                // reported after either, so a completed, clicked view calls onADClose and then
                // onADClick.
                if (null != rewardListener) {
                    if (isCompleted) {
                        rewardListener.onADRewardSuccess("adClose");
                    } else {
                        rewardListener.onADRewardFailed("fail", "adViewUncompleted");
                    }
                }

                if (null != videoListener) {
                    if (isCompleted) {
                        videoListener.onADClose("adClose");
                    } else {
                        videoListener.onShowFailed("fail", "adClose");
                    }

                    if ( isClicked ) {
                        videoListener.onADClick("adClick");
                    }
                }

            }
        });

        // The catch only covers posting the Runnable; an exception thrown by init when it later
        // runs on the UI thread is not caught here.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mXMedia.init(activity.getApplicationContext(), tAppID);
                }
            });
        } catch (Exception ex) {

            ex.printStackTrace();
            isComponentsInitialized = false;
            mXMedia = null;
        }

    }

    @Override
    public void reloadAd(Activity activity) {

        String tAppID = getAppid(this.getPluginName());
        if (TextUtils.isEmpty(tAppID) || TextUtils.equals(tAppID, "null")) {
            GLog.LogWarning("GWADSDK_dyd::preloadAd: dyd appid is null.Exit");
            return;
        }

    }

    @Override
    public void showAd(Activity activity, String adType) {
        // A missing permission fails both ad types through the show listener and clears
        // availability before adType is looked at.
        if (!checkPhonePermission(activity, Manifest.permission.READ_PHONE_STATE)) {

            videoAdAvaliable = false;

            if (null != this.videoListener) {
                this.videoListener.onShowFailed("fail", "READ_PHONE_STATE denied");
            }
            return;
        }

        // Any adType other than "inst", including unknown ones, goes to the video path.
        if (adType.equals("inst")) {
            showInstAd(activity);
        } else {
            showVideoAd(activity);
        }
    }

    @Override
    public void showInstAd(Activity activity) {
        // Interstitials are never offered: every inst request reports "no ad" through the show
        // listener.
        if (null != this.videoListener) {
            this.videoListener.onShowFailed("fail", "no ad");
        }
    }

    @Override
    public void showVideoAd(Activity activity) {
        if ((null == this.mXMedia) || (!this.isComponentsInitialized)) {
            if (null != this.videoListener) {
                this.videoListener.onShowFailed("fail", "not ready");
            }
            return;
        }
        // Playability is checked on the UI thread just before play(). Success is not reported here
        // but by onAdStart in the listener registered by preloadAd.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXMedia.isAdPlayable()) {

                    GLog.Log("GWADSDK_dyd::showVideoAd: try play dyd ad");
                    mXMedia.play();

                } else {
                    GLog.LogWarning("GWADSDK_dyd::showVideoAd: dyd ad is not playable. return.");
                    if (null != videoListener) {
                        videoListener.onShowFailed("fail", "not ready");
                    }
                }
            }
        });

    }


    /**
     * The same show listener serves both ad types and the XMedia event callbacks.
     */
    @Override
    public void setAdListener(IGameworksADShowListener listener) {
        videoListener = listener;
    }

    @Override
    public void setAdRewardListener(IGameworksADRewardListener listener) {
        rewardListener = listener;
    }

    @Override
    public String getPluginName() {
        return ADSRV_MARK;
    }

    @Override
    public String getVersionCode() {
        return ADSRV_VERSION;
    }


}
