package com.zalrelor.youlansdk.utils;

import android.util.Log;
import android.view.View;

public class ImpressionTracker {
    /**
     * Logs that the ad view is on screen, with its size.
     */
    public static void track(View view) {
        Log.i("ylsdk", "impression: " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
    }
}
