package com.zalrelor.youlansdk.views.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.entity.AdResponse;
import com.zalrelor.youlansdk.entity.Creative;
import com.zalrelor.youlansdk.listeners.ActionCallback;
import com.zalrelor.youlansdk.listeners.AdRequestCallback;
import com.zalrelor.youlansdk.listeners.AdWebViewListener;
import com.zalrelor.youlansdk.listeners.RewardedVideoListener;
import com.zalrelor.youlansdk.utils.EventTracker;
import com.zalrelor.youlansdk.utils.Logger;
import com.zalrelor.youlansdk.utils.ResourceCache;
import com.zalrelor.youlansdk.utils.Utils;
import com.zalrelor.youlansdk.views.base.AdWebView;
import com.zalrelor.youlansdk.views.base.VideoPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rewarded video: start() requests a video ad and caches the video; showAd() plays it full screen
 * over the activity, then shows the ad's end page. The end page's close ends the ad and its replay
 * plays the video again.
 */
public class RewardedVideo implements AdRequestCallback, VideoPlayerView.AdMediaPlayerListener, AdWebViewListener {
    private final Activity activity;
    private RewardedVideoListener listener;
    private String adSpaceId;
    private int width = 0;
    private int height = 0;
    /**
     * Shortest and longest video wanted, in seconds, sent with the request.
     */
    private int mnd = 0;
    private int mxd = 0;
    private AdResponse adResponse;
    private String videoUrl;
    /**
     * The video on show; a shown ad is used up, so hasAd() is false until start() fetches the next.
     */
    private String playingUrl;
    private FrameLayout screen;
    private VideoPlayerView player;

    public RewardedVideo(Activity activity) {
        this.activity = activity;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMnd(int mnd) {
        this.mnd = mnd;
    }

    public void setMxd(int mxd) {
        this.mxd = mxd;
    }

    public void setAdSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void setListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public boolean hasAd() {
        return null != videoUrl;
    }

    /**
     * Requests a video ad and fetches its video; then hasAd() is true and the listener hears
     * onAdReady, or failed.
     */
    public void start() {
        videoUrl = null;
        JSONObject extra = new JSONObject();
        try {
            extra.put("mnd", mnd);
            extra.put("mxd", mxd);
        } catch (JSONException e) {
            Logger.logError(RewardedVideo.class, e);
        }
        AdManager.requestAd(activity, adSpaceId, width, height, extra, this);
    }

    @Override
    public void onSuccess(final AdResponse response) {
        Creative creative = response.getCreative();
        if (null == creative || !"video".equals(creative.type) || Utils.isNullOrEmpty(creative.url)) {
            onFailed("no video creative was found");
            return;
        }
        ResourceCache.fetchResource(creative.url, new ActionCallback<ResourceCache.CachedResource>() {
            @Override
            public void action(ResourceCache.CachedResource obj, int code, Exception error) {
                if (null == obj || 1 != code) {
                    onFailed("failed to download video");
                    return;
                }
                adResponse = response;
                videoUrl = obj.getUrl();
                obj.close();
                if (null != listener) {
                    listener.onAdReady();
                }
            }
        });
    }

    @Override
    public void onFailed(String message) {
        if (null != listener) {
            listener.failed(message);
        }
    }

    /**
     * Plays the fetched video full screen. Without one the listener hears failed.
     */
    public void showAd() {
        if (!hasAd()) {
            onFailed("no ad");
            return;
        }
        playingUrl = videoUrl;
        videoUrl = null;
        screen = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(screen,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        play();
    }

    private void play() {
        screen.removeAllViews();
        player = new VideoPlayerView(activity);
        player.setShowCloseButton(false);
        player.setAdMediaPlayerListener(this);
        screen.addView(player);
        player.playUrl(playingUrl);
    }

    @Override
    public void onPlayStarted(int videoDuration) {
        EventTracker.getInstance().report(adResponse, 2);
        if (null != listener) {
            listener.onPlayStarted(videoDuration);
        }
    }

    @Override
    public void onCompletion() {
        // A completion that arrives once the screen is gone is ignored.
        if (null == screen) {
            return;
        }
        if (null != listener) {
            listener.finished();
            listener.wasSuccessfulView();
        }
        AdWebView endPage = new AdWebView(activity);
        endPage.setListener(this);
        screen.removeAllViews();
        player = null;
        screen.addView(endPage);
        endPage.loadUrl(adResponse.getEndPageUrl());
    }

    @Override
    public void onError(int err, String errMsg) {
        onDestroy();
        if (null != listener) {
            listener.failed(errMsg);
        }
    }

    @Override
    public void onProgress(int percent) {
    }

    /**
     * The end page's close: the ad is over.
     */
    @Override
    public void close() {
        onDestroy();
        if (null != listener) {
            listener.browserClosed();
            listener.closed();
        }
    }

    @Override
    public void hideClose() {
    }

    @Override
    public void hideReplay() {
    }

    @Override
    public void replay() {
        play();
    }

    public void onPause() {
        if (null != player) {
            player.pausePlayback();
        }
    }

    public void onResume() {
        if (null != player) {
            player.startPlayback();
        }
    }

    public void onDestroy() {
        if (null != screen) {
            Utils.closeSelf(screen);
            screen = null;
        }
        player = null;
    }
}
