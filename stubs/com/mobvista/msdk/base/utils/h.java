// Stand-in for the video ad module: its log.
package com.mobvista.msdk.base.utils;

import android.util.Log;

public class h {
    public static void c(String tag, String message, Throwable error) {
        Log.w(tag, String.valueOf(message), error);
    }
}
