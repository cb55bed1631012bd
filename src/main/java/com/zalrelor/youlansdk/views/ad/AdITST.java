/*
 * Builds an interstitial ad view with a full-size image view, a hidden WebView sharing one touch
 * listener, and a close button stacked on top. start() clears any held response and asks AdManager
 * for an ad. onSuccess picks the creative by type: it loads html5 straight into the WebView, or
 * fetches and decodes an image through ResourceCache. show() then stores the response, makes only
 * the matching view visible and tells the listener onAdReady, while every failure goes through
 * onFailed. The impression is reported in onAttachedToWindow only when a response is held, so
 * attaching before onAdReady reports nothing.
 */
package com.zalrelor.youlansdk.views.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.entity.AdResponse;
import com.zalrelor.youlansdk.entity.Creative;
import com.zalrelor.youlansdk.listeners.ActionCallback;
import com.zalrelor.youlansdk.listeners.AdItstListener;
import com.zalrelor.youlansdk.listeners.AdRequestCallback;
import com.zalrelor.youlansdk.utils.ClickTracker;
import com.zalrelor.youlansdk.utils.EventTracker;
import com.zalrelor.youlansdk.utils.ImpressionTracker;
import com.zalrelor.youlansdk.utils.Logger;
import com.zalrelor.youlansdk.utils.ResourceCache;
import com.zalrelor.youlansdk.utils.ResourceIds;
import com.zalrelor.youlansdk.utils.Utils;

import java.io.IOException;

/**
 * Interstitial view: requests an ad, shows its image or html5 creative with a close button, and is
 * put on screen by its owner (a dialog) once ready. It reports the impression when attached.
 */
public class AdITST extends RelativeLayout implements AdRequestCallback {
    private AdItstListener listener;
    /**
     * Set only by show() and cleared by start(); while it is null, touches and attaching report
     * nothing.
     */
    private AdResponse adResponse;
    private String adSpaceId;
    /**
     * Requested size passed on to AdManager.requestAd; it stays 0 until setSize is called.
     */
    private int width = 0;
    private int height = 0;
    private ImageView adImage;
    private WebView webView;

    public AdITST(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // One listener serves both creative views, so a click counts the same whichever creative
        // is shown.
        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP, so a press and release counts as one click, and only
                // once an ad has been shown.
                if (event.getAction() == MotionEvent.ACTION_UP && null != adResponse) {
                    if (null != listener) {
                        listener.onClick();
                    }
                    // The same code 11 goes both to the event report and to ClickTracker.
                    EventTracker.getInstance().report(adResponse, 11);
                    ClickTracker.handleClick(getContext(), adResponse, 11, listener);
                }
                // The touch is consumed even when ignored, so the views' own touch handling, such
                // as page scrolling in the WebView, never runs.
                return true;
            }
        };
        adImage = new ImageView(context);
        adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        adImage.setOnTouchListener(onTouchListener);
        addView(adImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnTouchListener(onTouchListener);
        // Starts hidden; show() swaps visibility so only the creative in use can be seen.
        webView.setVisibility(INVISIBLE);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The close button is the last child, on top at the top right.
        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(ResourceIds.getDrawableId(context, "ylsdk_close_button"));
        // A 30dp square, converted to pixels for the current screen density.
        LayoutParams closeLp = new LayoutParams(Utils.dip2px(context, 30), Utils.dip2px(context, 30));
        closeLp.addRule(ALIGN_PARENT_TOP);
        closeLp.addRule(ALIGN_PARENT_RIGHT);
        addView(closeButton, closeLp);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.closed();
                }
                // The listener hears closed before Utils.closeSelf is called on this view.
                Utils.closeSelf(AdITST.this);
            }
        });
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setListener(AdItstListener listener) {
        this.listener = listener;
    }

    public void setAdSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    /**
     * Requests an ad; the listener hears onAdReady once its creative is in place, or failed.
     */
    public void start() {
        // Cleared first so the previous ad cannot be clicked or counted while the new request is
        // pending.
        adResponse = null;
        // This view is the callback, so the result comes back through onSuccess or onFailed.
        AdManager.requestAd(getContext(), adSpaceId, width, height, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both reports run on every attach while a response is held, so attaching the same view
        // again reports again.
        if (null != adResponse) {
            ImpressionTracker.track(this);
            EventTracker.getInstance().report(adResponse, 2);
        }
    }

    @Override
    public void onSuccess(final AdResponse response) {
        final Creative creative = response.getCreative();
        // A missing creative or an empty url fails before the type is looked at.
        if (null == creative || Utils.isNullOrEmpty(creative.url)) {
            onFailed("no creative was found");
        } else if ("html5".equals(creative.type)) {
            // show() runs right after the load starts, so onAdReady does not wait for the page to
            // finish.
            webView.loadUrl(creative.url);
            show(response, webView);
        } else if ("img".equals(creative.type)) {
            ResourceCache.fetchResource(creative.url, new ActionCallback<ResourceCache.CachedResource>() {
                @Override
                public void action(ResourceCache.CachedResource obj, int code, Exception error) {
                    // Code 1 is the only code accepted; a null resource or a null stream fails the
                    // same way.
                    if (null == obj || 1 != code || null == obj.getStream()) {
                        onFailed("failed to download creative");
                        return;
                    }
                    try {
                        // Reads the whole stream into bytes and decodes them; a null bitmap means
                        // the bytes could not be decoded as an image.
                        Bitmap bitmap = Utils.convertByteArrayTobitmap(Utils.convertStreamToByteArray(obj.getStream()));
                        if (null == bitmap) {
                            onFailed("failed to decode image creative");
                            return;
                        }
                        adImage.setImageBitmap(bitmap);
                        show(response, adImage);
                    } catch (IOException e) {
                        Logger.logError(AdITST.class, e);
                        onFailed("failed to decode image creative");
                    } finally {
                        // Runs in finally so the resource is closed on success, on a null bitmap
                        // and on IOException alike.
                        obj.close();
                    }
                }
            });
        } else {
            onFailed("unknown creative type");
        }
    }

    /**
     * The only place adResponse is set, so clicks and impressions count only once a creative is in
     * place.
     */
    private void show(AdResponse response, View creativeView) {
        adResponse = response;
        adImage.setVisibility(creativeView == adImage ? VISIBLE : INVISIBLE);
        webView.setVisibility(creativeView == webView ? VISIBLE : INVISIBLE);
        if (null != listener) {
            listener.onAdReady();
        }
    }

    /**
     * onSuccess also calls this for its own failures, so request errors and creative errors reach
     * the listener the same way.
     */
    @Override
    public void onFailed(String message) {
        if (null != listener) {
            listener.failed(message);
        }
    }
}
