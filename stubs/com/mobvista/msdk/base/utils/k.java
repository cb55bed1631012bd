// Stand-in for the video ad module: screen size, read from the platform.
package com.mobvista.msdk.base.utils;

import android.content.Context;

public class k {
    public static int i(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int h(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
