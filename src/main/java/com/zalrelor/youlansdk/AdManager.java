/*
 * Requests ads for the Zalrelor SDK. Static setters hold the client id and server URL, and one
 * eager instance keeps the application context and the device info. requestAd builds a JSON body
 * from the caller's extra fields, the space, the size and every public DeviceInfo field. It POSTs
 * the body through Downloader to the server's "/ad" path and turns the reply into an AdResponse or
 * a failure message on the callback.
 */
package com.zalrelor.youlansdk;

import android.content.Context;

import com.zalrelor.youlansdk.entity.AdResponse;
import com.zalrelor.youlansdk.entity.DeviceInfo;
import com.zalrelor.youlansdk.listeners.ActionCallback;
import com.zalrelor.youlansdk.listeners.AdRequestCallback;
import com.zalrelor.youlansdk.utils.Downloader;
import com.zalrelor.youlansdk.utils.Logger;
import com.zalrelor.youlansdk.utils.ResourceCache;
import com.zalrelor.youlansdk.utils.Utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * Entry of the SDK: keeps the client id, the ad server's address and the device info, and asks the
 * ad server for ads.
 */
public class AdManager {
    /**
     * Created when the class loads, so the static requestAd methods can use its device info
     * whether or not init has been called.
     */
    private static final AdManager instance = new AdManager();
    private static String clientId;
    private static String serverUrl;

    private Context context;
    private DeviceInfo deviceInfo;

    public static AdManager getInstance() {
        return instance;
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    /**
     * The ad server's address, e.g. "http://127.0.0.1:8080"; requests go to its "/ad" path.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Keeps the application context, collects the device info and drops expired cached files.
     */
    public void init(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.deviceInfo = DeviceInfo.collect(this.context);
        ResourceCache.clearExpiredFiles();
    }

    public static void requestAd(Context context, String adSpaceId, int width, int height, AdRequestCallback callback) {
        requestAd(context, adSpaceId, width, height, null, callback);
    }

    /**
     * Asks the ad server for one ad of the space, with extra request fields (may be null). The
     * answer reaches the callback on the main thread.
     */
    public static void requestAd(Context context, String adSpaceId, int width, int height, JSONObject extra, final AdRequestCallback callback) {
        // Fails synchronously, on the calling thread, while either value is null or empty.
        if (Utils.isNullOrEmpty(serverUrl) || Utils.isNullOrEmpty(adSpaceId)) {
            callback.onFailed("ad server or ad space not set");
            return;
        }
        String body;
        try {
            // Collects the device info on first use when init was never called.
            if (null == instance.deviceInfo) {
                instance.deviceInfo = DeviceInfo.collect(context.getApplicationContext());
            }
            // Copies extra through its JSON text, so the fields put below do not change the
            // caller's object. They also overwrite any extra keys of the same names.
            JSONObject request = null == extra ? new JSONObject() : new JSONObject(extra.toString());
            request.put("client_id", clientId);
            request.put("space_id", adSpaceId);
            request.put("width", width);
            request.put("height", height);
            JSONObject device = new JSONObject();
            // Reflection puts each public field of DeviceInfo under its own name, so a new public
            // field is sent without changes here.
            for (Field field : DeviceInfo.class.getFields()) {
                device.put(field.getName(), field.get(instance.deviceInfo));
            }
            request.put("device", device);
            body = request.toString();
        } catch (Exception e) {
            Logger.logError(AdManager.class, e);
            callback.onFailed("failed to build ad request");
            return;
        }
        Downloader.download(serverUrl + "/ad", body, new ActionCallback<Downloader.DownloadResult>() {
            @Override
            public void action(Downloader.DownloadResult obj, int code, Exception error) {
                // Downloader reports 1 on success and -1 on failure, so any other result ends in
                // "ad request failed".
                if (1 != code || null == obj || null == obj.getData()) {
                    callback.onFailed("ad request failed");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(new String(obj.getData(), StandardCharsets.UTF_8));
                    // A reply without "creative" counts as no ad, and its "message" is passed on
                    // when present.
                    if (json.has("creative")) {
                        callback.onSuccess(AdResponse.fromJson(json));
                    } else {
                        callback.onFailed(json.optString("message", "no ad"));
                    }
                } catch (Exception e) {
                    callback.onFailed("bad ad response");
                }
            }
        });
    }
}
