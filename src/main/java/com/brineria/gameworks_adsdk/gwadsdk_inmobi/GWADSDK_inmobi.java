/*
 * Adapts the InMobi interstitial SDK to the gameworks ad template. It serves two slots, an
 * interstitial and a rewarded video, and each slot has its own InMobiInterstitial object.
 * initComponents starts the SDK, and preloadAd builds and loads each slot on the UI thread; both
 * act only when that slot's configured priority is above 1. Load callbacks set the availability
 * flags and notify the preload listener, and failed loads are retried while a per-slot budget
 * lasts. showAd routes to showInstAd or showVideoAd, whose outcomes go to the listeners stored by
 * setAdListener and setAdRewardListener; callbacks that fire while a listener is null are dropped.
 */
package com.brineria.gameworks_adsdk.gwadsdk_inmobi;

import android.app.Activity;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.utils.FrameworkUtils;
import com.brineria.gameworks_adsdk.utils.GLog;

import java.util.Map;

/**
 * All configuration (app id, scene ids, priorities) comes from getters of the base template, each
 * looked up with the plugin name as key.
 */
public class GWADSDK_inmobi extends BaseGameworksAdTemplate implements IGameworksADTemplate {

    public static final String ADSRV_VERSION = "1.0.0a1";
    /**
     * Returned by getPluginName and therefore the key for every configuration lookup in this
     * class.
     */
    public static final String ADSRV_MARK = "inmobi";

    private boolean isDebug = false;
    /**
     * Set true only in onAdLoadSucceeded, and set false on a load failure, when the ad is
     * displayed, or in onActivityDestroy.
     */
    private boolean instAdAvaliable = false;
    private boolean videoAdAvaliable = false;
    /**
     * Each load failure decrements the budget once, whether or not a reload follows, so failures
     * while offline still use it up. With 20, a slot gets at most 20 automatic reloads after
     * failures over the life of this object, because nothing here resets the count.
     */
    int retryPreloadInstTimes = 20;
    int retryPreloadVideoTimes = 20;

    /**
     * Also receives show failures, clicks and dismissal results from the video slot.
     */
    private IGameworksADShowListener instListener; // 插屏广告回调
    private IGameworksADRewardListener rewardListener; // 激励视频奖励接口

    /**
     * Replaced by a new object, with a new listener, each time preloadAd loads this slot.
     */
    InMobiInterstitial mInMobiInterstitialAd;
    InMobiInterstitial mInMobiVideoAd;
    Activity currentActivity;


    @Override
    public String getPluginName(){
        return ADSRV_MARK;
    }
    @Override
    public String getVersionCode(){
        return ADSRV_VERSION;
    }

    @Override
    public void initComponents(Activity activity){
        currentActivity = activity;
        // With both priorities at 1 or below, for example inst 1 and video 0, the SDK is never
        // initialized and preloadAd also returns early.
        if(getPriority("inst") <= 1 && getPriority("video") <= 1){
            return;
        }
        inmobi_Init(activity, getAppid(getPluginName()));
    }

    @Override
    public boolean isInstAdAvaliable(){
        return instAdAvaliable;
    }
    @Override
    public boolean isVideoAdAvaliable(){
        return videoAdAvaliable;
    }

    /**
     * Any mode other than "inst" or "video" yields 0, which every caller treats as disabled; a
     * null mode throws NullPointerException from equals.
     */
    @Override
    public int getPriority(String mode){
        if(mode.equals("inst")) {
            return getInstAdPriority(getPluginName(), 1);
        }else if(mode.equals("video")) {
            return getVideoAdPriority(getPluginName(), 1);
        }
        return 0;
    }

    @Override
    public void enableTestMode(){
        // Read only inside inmobi_Init, so it changes the log level only when called before
        // initComponents.
        isDebug = true;
    }

    private void inmobi_Init(Activity act, String inmobi_appid) {
        GLog.Log("Inmobi_Init");
        InMobiSdk.init(act, inmobi_appid);
        // Debug logging is enabled after SDK init, and only in test mode.
        if (isDebug) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        }
    }

    private void inmobiPreloadInst(final Activity activity, final IGameworksADPreloadListener pListener) {
        try {
            // Returning here skips the catch below, so a disabled slot sends nothing to pListener.
            if (getPriority("inst") <= 1) {
                return;
            }
            // If the scene id is not numeric, parseLong throws; the catch below reports a preload
            // failure.
            long placement_id = Long.parseLong(getInstSceneID(getPluginName()));
            mInMobiInterstitialAd = new InMobiInterstitial(activity, placement_id, new InMobiInterstitial.InterstitialAdListener2() {

                @Override
                public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                    GLog.Log("InMobiInterstitial Load Failed " + status.getMessage());
                    instAdAvaliable = false;
                    if (pListener != null) {
                        pListener.onPreloadFailed("fail", status.getMessage());
                    }

                    // Example: after the third failure the budget reads 17; once it reaches 0,
                    // failures are still reported to pListener but no reload is attempted.
                    if (retryPreloadInstTimes > 0) {
                        retryPreloadInstTimes -= 1;
                        if (FrameworkUtils.isNetworkConnected(activity)) {
                            // Reloads the same object, so this listener handles the result again
                            // and pListener hears of every failure, not only the first.
                            mInMobiInterstitialAd.load();
                        }
                    }
                }

                @Override
                public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdReceived");
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial ad) {
                    GLog.Log("InMobiInterstitial onAdLoadSucceeded");
                    // Cleared again once the ad is displayed, a reload fails or the activity is
                    // destroyed.
                    instAdAvaliable = true;
                    if (pListener != null) {
                        pListener.onPreloadSuccess("ok");
                        // The listener gets two success calls for one load: the generic one and
                        // the slot-specific one.
                        pListener.onInstADLoaded("ok");
                    }
                }

                @Override
                public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    GLog.Log("InMobiInterstitial onAdRewardActionCompleted");
                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdDisplayFailed");
                    if (instListener != null) {
                        instListener.onShowFailed("fail", "onAdDisplayFailed");
                    }
                }

                @Override
                public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdWillDisplay");
                }

                @Override
                public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdDisplayed");
                    // Cleared as soon as the ad appears, not at dismissal, so isInstAdAvaliable is
                    // false while the ad is on screen.
                    instAdAvaliable = false;
                }

                @Override
                public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    GLog.Log("InMobiInterstitial onAdInteraction");
                    if (instListener != null) {
                        // An InMobi interaction is reported to the game as a click.
                        instListener.onADClick("ok");
                    }
                }

                @Override
                public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdDismissed");
                    // Starts loading the next ad as soon as this one closes, which keeps the slot
                    // ready for the next show; this reload does not touch the retry budget.
                    mInMobiInterstitialAd.load();
                    if (instListener != null) {
                        // A show counts as successful only at dismissal, not when the ad is
                        // displayed.
                        instListener.onShowSuccess("ok");
                    }
                }

                @Override
                public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onUserLeftApplication");
                }

            });
            // The result arrives later through the listener above; this call only starts the
            // request.
            mInMobiInterstitialAd.load();
        } catch (Exception e) {
            // Catches failures from parsing the scene id, building the ad object or starting the
            // load, and reports them as a generic preload failure.
            e.printStackTrace();
            if (pListener != null) {
                pListener.onPreloadFailed("fail", "exception");
            }
        }
    }

    private void inmobiPreloadVideo(final Activity activity, final IGameworksADPreloadListener pListener) {
        try {

            if (getPriority("video") <= 1) {
                return;
            }
            long placement_id = Long.parseLong(getVideoSceneID(getPluginName()));
            // Same flow as the interstitial slot, except that this listener also delivers the
            // reward and sets videoAdAvaliable.
            mInMobiVideoAd = new InMobiInterstitial(activity, placement_id, new InMobiInterstitial.InterstitialAdListener2() {

                @Override
                public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                    GLog.Log("InMobiInterstitial Load Failed " + status.getMessage());
                    videoAdAvaliable = false;
                    if (pListener != null) {
                        pListener.onPreloadFailed("fail", status.getMessage());
                    }

                    // The video retry path has its own budget of 20 reloads.
                    if (retryPreloadVideoTimes > 0) {
                        retryPreloadVideoTimes -= 1;
                        if (FrameworkUtils.isNetworkConnected(activity)) {
                            mInMobiVideoAd.load();
                        }
                    }
                }

                @Override
                public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdReceived");
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial ad) {
                    GLog.Log("InMobiInterstitial onAdLoadSucceeded");
                    videoAdAvaliable = true;
                    if (pListener != null) {
                        pListener.onPreloadSuccess("ok");
                        pListener.onVideoADLoaded("ok");
                    }
                }

                @Override
                public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    GLog.Log("InMobiInterstitial onAdRewardActionCompleted");
                    // Reward is tied to the SDK's reward-completion event, independent of whether
                    // the ad is later dismissed.
                    if (rewardListener != null) {
                        rewardListener.onADRewardSuccess("ok");
                    }
                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdDisplayFailed");
                    // Video show results go through the same show listener as interstitials, so
                    // listeners cannot tell the two slots apart from these calls.
                    if (instListener != null) {
                        instListener.onShowFailed("fail", "onAdDisplayFailed");
                    }
                }

                @Override
                public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdWillDisplay");
                }

                @Override
                public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdDisplayed");
                    videoAdAvaliable = false;
                }

                @Override
                public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    GLog.Log("InMobiInterstitial onAdInteraction");
                    if (instListener != null) {
                        instListener.onADClick("ok");
                    }
                }

                @Override
                public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onAdDismissed");
                    // Reloads the video slot after it closes, in the same way as the interstitial
                    // slot.
                    mInMobiVideoAd.load();
                    if (instListener != null) {
                        instListener.onShowSuccess("ok");
                    }
                }

                @Override
                public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                    GLog.Log("InMobiInterstitial onUserLeftApplication");
                }

            });
            mInMobiVideoAd.load();
        } catch (Exception e) {
            if (pListener != null) {
                pListener.onPreloadFailed("fail", "exception");
                e.printStackTrace();
            }
        }
    }


    // 广告预加载 (插屏、视频)
    @Override
    public void preloadAd(final Activity activity, final IGameworksADPreloadListener pListener) {
        // Same early exit as initComponents, so preloading never touches an SDK that was not
        // initialized.
        if(getPriority("inst") <= 1 && getPriority("video") <= 1){
            return;
        }
        // Work is posted to the UI thread, so this method returns before any load starts and
        // results arrive through pListener.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Each slot is checked on its own; for example, inst 2 and video 1 loads only the
                // interstitial.
                if (getPriority("inst") > 1) {
                    inmobiPreloadInst(activity, pListener);
                }
                if (getPriority("video") > 1) {
                    inmobiPreloadVideo(activity, pListener);
                }
            }
        });
    }

    @Override
    public void reloadAd(Activity activity) {
        // Only reloads objects that preloadAd has already built; before that, or after
        // onActivityDestroy, it does nothing, and it leaves the retry budgets unchanged.
        if(mInMobiInterstitialAd!= null){
            mInMobiInterstitialAd.load();
        }
        if(mInMobiVideoAd != null){
            mInMobiVideoAd.load();
        }
    }

    // 广告展示 (插屏、视频)
    @Override
    public void showAd(Activity activity, String mode) {
        // Any other mode is ignored and no listener is notified.
        if(mode.equals("inst")) {
            showInstAd(activity);
        }else if(mode.equals("video")) {
            showVideoAd(activity);
        }
    }


    /**
     * 插屏广告
     */
    @Override
    public void showInstAd(Activity activity) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A missing ad object is silently ignored; only a built but unready ad reports a
                // failure.
                if (mInMobiInterstitialAd != null) {
                    // Shows only a loaded ad; availability flags are not consulted here, isReady
                    // decides.
                    if (mInMobiInterstitialAd.isReady()) {
                        mInMobiInterstitialAd.show();
                    } else {
                        if (instListener != null) {
                            instListener.onShowFailed("fail", "inst not ready");
                        }
                    }
                }
            }
        });
    }

    /**
     * 激励视频广告
     */
    @Override
    public void showVideoAd(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInMobiVideoAd != null) {
                    if (mInMobiVideoAd.isReady()) {
                        mInMobiVideoAd.show();
                    } else {
                        if (instListener != null) {
                            instListener.onShowFailed("fail", "video not ready");
                        }
                        // An unready video is reported to both listeners, so a game waiting for a
                        // reward also gets a failure.
                        if (rewardListener != null) {
                            rewardListener.onADRewardFailed("fail", "video not ready");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setAdListener(IGameworksADShowListener listener) {
        // Replaces any earlier listener; the next callback from either slot goes to the new one.
        instListener = listener;
    }

    @Override
    public void setAdRewardListener(IGameworksADRewardListener _rewardListener){
        rewardListener = _rewardListener;
    }

    /**
     * The lifecycle hooks for start, stop, resume and pause do nothing for this SDK; only destroy
     * changes state.
     */
    @Override
    public void onActivityStart(Activity activity){
    }

    @Override
    public void onActivityStop(Activity activity){
    }

    @Override
    public void onActivityResume(Activity activity){
    }

    @Override
    public void onActivityPause(Activity activity){
    }

    @Override
    public void onActivityDestroy(Activity activity){
        // Dropping the references makes later show calls do nothing, and nothing is reported
        // available, until preloadAd builds new ad objects.
        mInMobiInterstitialAd = null;
        mInMobiVideoAd = null;
        instAdAvaliable = false;
        videoAdAvaliable = false;
    }
}
