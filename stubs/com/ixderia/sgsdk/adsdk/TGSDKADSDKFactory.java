// Stand-in for the ad aggregation SDK: its checks of an adapter's settings and activities.
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

public class TGSDKADSDKFactory {
    public static boolean checkADSDKParams(String name, String key) {
        return !TextUtils.isEmpty(TGSDK.getSDKConfig(key));
    }

    public static boolean checkADSDKActivity(String name, String className) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
