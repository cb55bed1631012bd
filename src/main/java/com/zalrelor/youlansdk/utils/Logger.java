/*
 * Writes SDK errors to the Android log under the "ylsdk" tag, prefixed with the source class's
 * simple name.
 */
package com.zalrelor.youlansdk.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "ylsdk";

    public static void logError(Class<?> source, String message) {
        Log.e(TAG, source.getSimpleName() + ": " + message);
    }

    public static void logError(Class<?> source, Throwable error) {
        Log.e(TAG, source.getSimpleName() + ": " + error, error);
    }
}
