// Stand-in for the video ad module: device values, read from the platform.
package com.mobvista.msdk.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

public class c {
    /** Device model. */
    public static String d() {
        return Build.MODEL;
    }

    /** System version. */
    public static String h() {
        return Build.VERSION.RELEASE;
    }

    /** IMEI, or null without READ_PHONE_STATE. */
    public static String b(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Android id. */
    public static String c(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Advertising id: none without the advertising service. */
    public static String j() {
        return "";
    }

    /** Network type: 9 wifi, 4 LTE, 3 other mobile, 0 none or unknown. */
    public static int n(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 9;
        }
        return info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? 4 : 3;
    }

    public static String a(Context context, int networkType) {
        switch (networkType) {
            case 9: return "wifi";
            case 4: return "4g";
            case 3: return "3g";
            default: return "unknown";
        }
    }

    /** The WebView's user agent. */
    public static String m(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
