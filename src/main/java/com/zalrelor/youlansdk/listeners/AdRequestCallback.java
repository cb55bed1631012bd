package com.zalrelor.youlansdk.listeners;

import com.zalrelor.youlansdk.entity.AdResponse;

/**
 * Answer of an ad request, on the main thread.
 */
public interface AdRequestCallback {
    void onSuccess(AdResponse response);

    void onFailed(String message);
}
