package com.zalrelor.youlansdk.utils;

import android.content.Context;

/**
 * Looks up the SDK's drawables by name in the app's package, so that the SDK needs no R class.
 */
public class ResourceIds {
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
