// Stand-in for the game's ad core: its log.
package com.brineria.gameworks_adsdk.utils;

import android.util.Log;

public class GLog {
    private static final String TAG = "GameworksAD";

    public static void Log(String msg) {
        Log.i(TAG, msg);
    }

    public static void LogWarning(String msg) {
        Log.w(TAG, msg);
    }
}
