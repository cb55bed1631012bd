/*
 * An ad adapter that shows a third-party interact ad as a web page inside TGInteractActivity.
 * preload reads an app key, a sign and an optional URL template from the promo config, but only
 * for the interact type. couldShow passes only when all three values are non-empty. show fills the
 * template with the key and sign, then starts the activity with the ad listener. The listener
 * setters ignore null, and the lifecycle hooks do nothing.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

public class TGSDKADYima extends TGSDKADYimaVersion {
	private String appKey;
	private String appSign;
	private ITGADListener listener = null;
	private ITGPreloadListener preloadListener = null;
	private ITGRewardVideoADListener rewardAdListener = null;
	private ITGADMonitorListener monitorListener = null;
	/**
	 * A format template: show fills its two %s placeholders with appKey and then appSign.
	 */
	private String url = "https://display.intdmp.com/site_login_ijf.htm?app_key=%s&user_id=not_login&sign=%s";

	@Override
	public String name() {
		return "yima";
	}

	@Override
	public String platformId() {
		return "63";
	}

	@Override
	public void init(TGSDKAD ad) {
	}

	@Override
	public boolean checkParams(TGSDKAD ad) {
		// The checks run left to right and stop at the first failure, so the activity check runs
		// only when both config keys pass.
		return TGSDKADSDKFactory.checkADSDKParams(name(), "YimaAppKey") && TGSDKADSDKFactory.checkADSDKParams(name(), "YimaSign") && checkADSDK(ad);
	}

	@Override
	public boolean checkADSDK(TGSDKAD ad) {
		return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ixderia.sgsdk.tgsdklib.TGInteractActivity");
	}

	@Override
	public void preload(Activity activity, TGSDKAD ad, TGSDKADConfig adConfig, ITGPreloadListener adPreloadListener) {
		// A null argument keeps the listener from an earlier preload.
		if(adPreloadListener != null)
			this.preloadListener = adPreloadListener;

		switch (adConfig.type){
			case TGAdType3rdInteract:
			{
				// These fields are overwritten on every interact preload, so a missing promo value
				// empties them again and makes couldShow fail.
				this.appKey = ad.getFromSGPROMO("YimaAppKey");
				this.appSign = ad.getFromSGPROMO("YimaSign");

				// A configured URL overrides the default template
				String srcurl = ad.getFromSGPROMO("YimaAndroidURL");
				// A null or empty value keeps the current template, which is the default or one
				// set by an earlier preload.
				if(!TextUtils.isEmpty(srcurl))
					this.url = srcurl;
			}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean couldShow(TGSDKADConfig adConfig) {
		boolean couldShow = false;

		switch (adConfig.type){
			case TGAdType3rdInteract:
				couldShow = !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.appKey) && !TextUtils.isEmpty(this.appSign);
				break;
			default:
				TGSDKUtil.warning(name() + " not support [" + adConfig.scene + "] AD type");
				break;
		}

		return couldShow;
	}

	@Override
	public void setADListener(ITGADListener listener) {
		if(listener != null)
			this.listener = listener;
	}

	@Override
	public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
		if(listener != null)
			this.rewardAdListener = listener;
	}

	@Override
	public void setADMonitorListener(ITGADMonitorListener listener) {
		if (listener != null)
			this.monitorListener = listener;
	}

	@Override
	public void show(Activity activity, TGSDKAD ad, TGSDKADConfig adConfig) {
		if(!this.couldShow(adConfig)){
			if(this.listener != null)
				this.listener.onShowFailed(name(), "show ad error");
			return;
		}
		// Only "yes", in any letter case, turns refresh on; a missing value (null) gives false,
		// because the literal is the receiver of equalsIgnoreCase.
		String isRefresh = ad.getFromSGPROMO("YimaRefresh");
		switch (adConfig.type){
			case TGAdType3rdInteract:
			{
				// The local url hides the field; with key k1 and sign s1 the template becomes
				// app_key=k1&user_id=not_login&sign=s1.
				String url = String.format(this.url, this.appKey, this.appSign);
				TGInteractActivity.start(activity, url, name(), "yes".equalsIgnoreCase(isRefresh), this.listener);
			}
				break;
			default:
				if(this.listener != null)
					this.listener.onShowFailed(name(), "unknow ad type");
				break;
		}
	}

	@Override
	public void back(Activity activity) {

	}

	@Override
	public void reloadAd(Activity activity, TGSDKAD ad) {

	}

	@Override
	public void cleanCache() {
		// Nothing is cached, so this only logs.
		TGSDKUtil.debug(name() + " not support cleanCache");
	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

	}
}
