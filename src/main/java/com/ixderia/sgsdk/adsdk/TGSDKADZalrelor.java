/*
 * An adapter for the Zalrelor SDK that serves interstitials (the CP and Pop types) in a custom
 * dialog, and rewarded videos. preload sets the client id, builds the view for the requested type
 * and starts loading it. The SDK reports back through itstListener and rewardListener, which
 * update readiness and forward events to the TG listeners. The interstitial state is shared across
 * methods: adITST, itstReady and adDialog. An interstitial can be shown only once it has loaded
 * and while no dialog is open, and each close reloads the same view for the next show.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.listeners.AdItstListener;
import com.zalrelor.youlansdk.listeners.RewardedVideoListener;
import com.zalrelor.youlansdk.utils.Utils;
import com.zalrelor.youlansdk.views.ad.AdITST;
import com.zalrelor.youlansdk.views.ad.RewardedVideo;

public class TGSDKADZalrelor extends TGSDKADZalrelorVersion {
	private ITGADListener itgadListener;
	private ITGPreloadListener preloadListener;
	private ITGRewardVideoADListener rewardVideoADListener;
	private ITGADMonitorListener monitorListener;

	private Dialog adDialog;
	private AdITST adITST;
	/**
	 * Set by onAdReady; cleared when preload builds a new view and when show displays the current
	 * one.
	 */
	private boolean itstReady = false;
	private RewardedVideo rewardedVideo;

	/**
	 * Interstitial callbacks; closed also runs when the dialog is cancelled with back.
	 */
	private AdItstListener itstListener = new AdItstListener() {
		@Override
		public void onClick() {
			TGSDKUtil.debug("Zalrelor AdItstListener onClick");
			if(null != itgadListener)
				itgadListener.onADClick(name());
		}

		@Override
		public void onAdReady() {
			// This is the only place an interstitial becomes showable.
			itstReady = true;
			if(null != preloadListener)
				preloadListener.onCPADLoaded(name());
		}

		@Override
		public void failed(String message) {
			TGSDKUtil.debug("Zalrelor AdItstListener failed " + message);
			// The message is forwarded as a show failure whatever stage raised it, and itstReady
			// is left unchanged.
			if(null != itgadListener)
				itgadListener.onShowFailed(name(), message);
		}

		@Override
		public void closed() {
			TGSDKUtil.debug("Zalrelor AdItstListener closed");
			if(null != itgadListener)
				itgadListener.onADClose(name());

			// Clearing adDialog is what lets couldShow pass again for the next interstitial. A
			// dialog closed with back is already dismissed.
			if (adDialog != null && adDialog.isShowing()) {
				adDialog.dismiss();
			}
			adDialog = null;

			// Load the next interstitial
			if (adITST != null)
				adITST.start();
		}

		@Override
		public void browserClosed() {
			TGSDKUtil.debug("Zalrelor AdItstListener browserClosed");

		}
	};

	/**
	 * Rewarded-video callbacks; readiness is not stored here, because couldShow asks
	 * rewardedVideo.hasAd().
	 */
	private RewardedVideoListener rewardListener = new RewardedVideoListener() {
		@Override
		public void finished() {
			TGSDKUtil.debug("Zalrelor RewardedVideoListener finished");
		}

		@Override
		public void wasSuccessfulView() {
			TGSDKUtil.debug("Zalrelor RewardedVideoListener wasSuccessfulView");
		}

		@Override
		public void onPlayStarted(int duration) {
			TGSDKUtil.debug("Zalrelor RewardedVideoListener onPlayStarted: " + duration);
			// show does not report success for videos; it is reported here when playback starts.
			if(null != itgadListener)
				itgadListener.onShowSuccess(name());
		}

		@Override
		public void onAdReady() {
			TGSDKUtil.debug("Zalrelor RewardedVideoListener onAdReady");
			if(null != preloadListener)
				preloadListener.onVideoADLoaded(name());
		}

		@Override
		public void failed(String message) {
			TGSDKUtil.debug("Zalrelor RewardedVideoListener browserClosed");
			if(null != itgadListener)
				itgadListener.onShowFailed(name(), message);
		}

		@Override
		public void closed() {
			TGSDKUtil.debug("Zalrelor RewardedVideoListener closed");
		}

		@Override
		public void browserClosed() {
			// This callback ends a rewarded view. It grants the reward, reports complete and
			// close, starts loading the next video, and then tells the monitor about the award.
			TGSDKUtil.debug("Zalrelor RewardedVideoListener browserClosed");
			if(null != rewardVideoADListener)
				rewardVideoADListener.onADAwardSuccess(name());

			if(null != itgadListener){
				itgadListener.onADComplete(name());
				itgadListener.onADClose(name());
			}

			// Load the next rewarded video
			if(rewardedVideo != null)
				rewardedVideo.start();

			if(monitorListener != null)
				monitorListener.onADAward(true, name());
		}
	};

	@Override
	public boolean checkParams(TGSDKAD tgsdkad) {
		// The interstitial space id is not required; when it is empty, preload leaves adITST null,
		// and interstitials simply never show.
		return TGSDKADSDKFactory.checkADSDKParams(name(), "ZalrelorClientId") && TGSDKADSDKFactory.checkADSDKParams(name(), "ZalrelorRewardSpaceId") && this.checkADSDK(tgsdkad);
	}

	@Override
	public boolean checkADSDK(TGSDKAD tgsdkad) {
		return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.zalrelor.youlansdk.views.base.WebViewActivity");
	}

	@Override
	public void preload(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig tgsdkadConfig, ITGPreloadListener itgPreloadListener) {
		// Unlike the other setters' callers might expect, null is stored too, which clears any
		// earlier preload listener.
		this.preloadListener = itgPreloadListener;

		// The client id is set and the manager initialised on every preload, whatever the ad type.
		String clientId = TGSDK.getSDKConfig("ZalrelorClientId");
		AdManager adManager = AdManager.getInstance();
		AdManager.setClientId(clientId);
		adManager.init(activity);

		switch (tgsdkadConfig.type) {
			case TGAdType3rdCP:
			case TGAdType3rdPop:
				String spaceId = TGSDK.getSDKConfig("ZalrelorInterstitialSpaceId");
				// A null adITST makes couldShow fail for interstitials.
				if (TextUtils.isEmpty(spaceId)) {
					adITST = null;
				} else {
					// The new view is not loaded yet, whatever the previous one was.
					itstReady = false;
					// A fresh view replaces any earlier one; the earlier view's pending load is no
					// longer referenced.
					adITST = new AdITST(activity);
					adITST.setSize(Utils.dip2px(activity, 300), Utils.dip2px(activity, 250));
					adITST.setListener(itstListener);
					adITST.setAdSpaceId(spaceId);
					adITST.start();
				}
				break;
			case TGAdType3rdAward:
				spaceId = TGSDK.getSDKConfig("ZalrelorRewardSpaceId");
				// The view is created before the try, so any failure in the setup below sets it
				// back to null and blocks showing.
				rewardedVideo = new RewardedVideo(activity);

				try {
					// The video is sized for landscape: longer side as width
					WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
					if (wm != null) {
						Point point = new Point();
						wm.getDefaultDisplay().getSize(point);
						// A 1080x1920 portrait screen gives setSize(1920, 1080).
						if (point.x > point.y)
							rewardedVideo.setSize(point.x, point.y);
						else
							rewardedVideo.setSize(point.y, point.x);
					}

					rewardedVideo.setMnd(15);
					rewardedVideo.setMxd(60);
					rewardedVideo.setAdSpaceId(spaceId);
					rewardedVideo.setListener(rewardListener);
					rewardedVideo.start();
				} catch (Exception e) {
					e.printStackTrace();
					rewardedVideo = null;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean couldShow(TGSDKADConfig tgsdkadConfig) {
		switch (tgsdkadConfig.type) {
			case TGAdType3rdCP:
			case TGAdType3rdPop:
				// For example, a loaded view with a dialog still open returns false, until closed
				// clears adDialog.
				return adITST != null && itstReady && adDialog == null;
			case TGAdType3rdAward:
				return rewardedVideo != null && rewardedVideo.hasAd();
			default:
				return false;
		}
	}

	@Override
	public void setADListener(ITGADListener itgadListener) {
		this.itgadListener = itgadListener;
	}

	@Override
	public void setRewardVideoADListener(ITGRewardVideoADListener itgRewardVideoADListener) {
		this.rewardVideoADListener = itgRewardVideoADListener;
	}

	@Override
	public void setADMonitorListener(ITGADMonitorListener itgadMonitorListener) {
		this.monitorListener = itgadMonitorListener;
	}

	@Override
	public void show(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig tgsdkadConfig) {
		// Types that are not supported also fail here, because couldShow returns false for them.
		if (!couldShow(tgsdkadConfig)) {
			if (itgadListener != null)
				itgadListener.onShowFailed(this.name(), "Zalrelor is not ready");

			return;
		}

		switch (tgsdkadConfig.type) {
			case TGAdType3rdCP:
			case TGAdType3rdPop:
				try {
					this.adDialog = new Dialog(activity);
					this.adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// Back cancels the dialog; that closes the ad as its close button does.
					this.adDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Routing the cancel through closed gives the same cleanup and reload
							// as a close from inside the ad.
							itstListener.closed();
						}
					});
					RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(Utils.dip2px(activity, 300), Utils.dip2px(activity, 250));
					// The view is reused, so it leaves the previous dialog first.
					Utils.closeSelf(this.adITST);
					adDialog.setContentView(this.adITST, contentParam);
					Window dialogWindow = adDialog.getWindow();
					dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
					dialogWindow.setGravity(Gravity.CENTER);
					// A ColorDrawable with no color is transparent, and the dim amount of zero
					// leaves the activity behind it undarkened.
					dialogWindow.setBackgroundDrawable(new ColorDrawable());
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					lp.y = 0;
					lp.x = 0;
					lp.verticalMargin = 0f;
					lp.horizontalMargin = 0f;
					lp.dimAmount = 0.0f;
					// The window matches the 300x250 dp content size, so the dialog adds no border
					// around the ad.
					lp.width = Utils.dip2px(activity, 300);
					lp.height = Utils.dip2px(activity, 250);
					dialogWindow.setAttributes(lp);
					adDialog.show();
					// Clearing the flag blocks a second show of the same loaded ad until the
					// reload in closed completes.
					itstReady = false;

					if (itgadListener != null)
						itgadListener.onShowSuccess(this.name());
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing adDialog keeps couldShow from staying blocked. If the error came
					// before itstReady was cleared, the loaded ad can be shown again.
					adDialog = null;
					if (itgadListener != null)
						itgadListener.onShowFailed(this.name(), "Zalrelor show failed : " + e.getLocalizedMessage());
				}
				break;
			case TGAdType3rdAward:
				// couldShow has already confirmed hasAd(), so rewardedVideo is not null here.
				rewardedVideo.showAd();
				break;
			default:
				if (itgadListener != null)
					itgadListener.onShowFailed(this.name(), "Zalrelor not support this AD type");
				break;
		}
	}

	@Override
	public void onPause(Activity activity) {
		// Only the rewarded video receives lifecycle events; the interstitial view gets none.
		if (rewardedVideo != null)
			rewardedVideo.onPause();
	}

	@Override
	public void onResume(Activity activity) {
		if (rewardedVideo != null)
			rewardedVideo.onResume();
	}

	@Override
	public void onDestroy(Activity activity) {
		if (rewardedVideo != null)
			rewardedVideo.onDestroy();
	}

	@Override
	public void back(Activity activity) {

	}

	@Override
	public void reloadAd(Activity activity, TGSDKAD tgsdkad) {

	}

	@Override
	public void cleanCache() {

	}

	@Override
	public void init(TGSDKAD tgsdkad) {

	}

	@Override
	public String name() {
		return "zalrelor";
	}

	@Override
	public String platformId() {
		// No platform id is reported for this network.
		return null;
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

	}
}
