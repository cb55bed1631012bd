/*
 * Builds a snapshot of device, display, network and operator details as strings. collect sets the
 * build, display and user-agent fields itself, then calls one fill helper per remaining group, and
 * each helper writes its own fields. Helpers that read protected data check a permission through
 * PermissionUtils first and leave their field unset when it is missing. The network type, operator
 * and device ID helpers catch any exception and log it, so a failure there does not stop the rest.
 * Because collect constructs a WebView, it must run on a thread where the platform allows creating
 * one.
 */
package com.zalrelor.youlansdk.entity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.utils.Logger;
import com.zalrelor.youlansdk.utils.PermissionUtils;
import com.zalrelor.youlansdk.utils.Utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * A plain holder of public string fields, all null until a collector sets them; numeric values
 * such as the dpi figures are also stored as text.
 */
public class DeviceInfo {

    public String androidId;        // Android ID (一般情况下为 16 位的十六进制数字，有的定制机也会返回其它格式字符串)
    public String deviceId;         // 设备ID(International Mobile Equipment Identity)
    public String macAddress;       // 网卡Mac地址（例：00163E0EC2C2）
    public String screenSize;       // 分辨率(例:1280x720)
    public String model;            // 手机型号
    public String operator;         // 运营商编码（国家码 + 网络码）
    public String networkType;      // 网络类型 WIFI/ 2G/ 3G/ 4G
    public String osVersion;        // 系统版本（Android 2.3.2）
    public String brand;            // 手机品牌
    public String userAgent;        // 用户代理
    public String xdpi;             // 像素密度
    public String ydpi;             // 像素密度
    public String operatorCode;     // 国家码（运营商编码前 3 位）
    public String osDisplayName;    // 操作系统显示名称
    public String densityDpi;       // 像素密度（每英寸的密度）

    /**
     * Returns a new instance on each call. Any field whose helper lacks a permission or fails
     * stays null, for example deviceId when READ_PHONE_STATE is not granted.
     */
    public static DeviceInfo collect(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.model = Build.MODEL;
        // If RELEASE is "9", this gives "Android 9"; osDisplayName later copies this same string.
        info.osVersion = "Android " + Build.VERSION.RELEASE;
        info.screenSize = getScreenResolution(context);
        // densityDpi is an integer, while xdpi and ydpi are floats, so their text carries decimals
        // such as "440.0".
        info.densityDpi = String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
        info.xdpi = String.valueOf(context.getResources().getDisplayMetrics().xdpi);
        info.ydpi = String.valueOf(context.getResources().getDisplayMetrics().ydpi);
        info.osDisplayName = info.osVersion;
        info.brand = Build.BRAND;
        // A temporary WebView is built only to read its default user-agent string, then destroyed
        // straight away so it does not keep holding resources.
        WebView webView = new WebView(context);
        info.userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        // The helpers write separate fields, so calling them in a different order gives the same
        // result.
        fillMacAddress(context, info);
        fillAndroidId(context, info);
        fillDeviceId(context, info);
        fillNetworkType(context, info);
        fillOperator(context, info);
        return info;
    }

    /**
     * 获得设备MacAddress
     */
    public static void fillMacAddress(Context context, DeviceInfo info) {
        String macAddress = null;
        // On API 23 and above, the address is read from the wlan0 network interface. Below that,
        // the WifiManager connection info is used, and only when ACCESS_WIFI_STATE is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            macAddress = getWlanMacAddress();
        } else {
            if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null && wifi.getConnectionInfo() != null && wifi.getConnectionInfo().getMacAddress() != null) {
                    // Colons are removed and letters uppercased, so "aa:bb:cc:dd:ee:ff" becomes
                    // "AABBCCDDEEFF". This matches the form produced on the interface path.
                    macAddress = wifi.getConnectionInfo().getMacAddress().replace(":", "").toUpperCase();
                }
            }
        }
        // The address found above, or the fixed fallback.
        if (macAddress != null) {
            info.macAddress = macAddress;
        } else {
            info.macAddress = "020000000000";
        }
    }

    /**
     * Does no permission check. When Settings.Secure returns null, the field keeps the null it had
     * from collect.
     */
    public static void fillAndroidId(Context context, DeviceInfo info) {
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            info.androidId = androidId;
        }
    }

    /**
     * Width comes first, then height, in pixels; a display 720 wide and 1280 tall gives
     * "720x1280".
     */
    private static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (null != metrics) {
            return metrics.widthPixels + "x" + metrics.heightPixels;
        }else {
            return "";
        }
    }

    /**
     * Walks the network interfaces until it finds one named exactly "wlan0", then hex-encodes its
     * hardware address through Utils.toHexString and uppercases it. A SocketException on a single
     * interface is printed and the scan continues. The fixed string is returned whenever no wlan0
     * address was read.
     */
    public static String getWlanMacAddress() {
        String macSerial = null;
        Enumeration<NetworkInterface> enumeration = null;
        try {
            enumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        while (enumeration.hasMoreElements()) {
            NetworkInterface nif = enumeration.nextElement();
            if(nif == null) {
                continue;
            }
            try {
                if (nif.getName().equals("wlan0")) {
                    macSerial = Utils.toHexString(nif.getHardwareAddress()).toUpperCase();
                    break;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return macSerial == null ? "020000000000" : macSerial;
    }

    /**
     * Turns the ConnectivityManager type name into WIFI, OTHER, 2G, 3G or 4G. If
     * ACCESS_NETWORK_STATE is missing or there is no active network, the name stays "" and becomes
     * OTHER. A mobile name is refined through TelephonyManager only when READ_PHONE_STATE is
     * granted; for example, MOBILE with NETWORK_TYPE_LTE gives "4G".
     */
    private static void fillNetworkType(Context context, DeviceInfo info) {
        try {
            String netWorkType = "";
            if(PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                ConnectivityManager ca = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = ca.getActiveNetworkInfo();
                if (networkinfo != null) {
                    netWorkType = networkinfo.getTypeName();
                }
            }
            switch (netWorkType) {
                case "WIFI":
                case "wifi":
                    netWorkType = "WIFI";
                    break;
                case "":
                    netWorkType = "OTHER";
                    break;
                case "MOBILE":
                case "mobile":
                    netWorkType = "OTHER";
                    // OTHER is stored before the telephony lookup. If that lookup throws, the
                    // catch leaves OTHER in place instead of null.
                    info.networkType = netWorkType;
                    if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                        switch (telephonyManager.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_GSM:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                netWorkType = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                netWorkType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                netWorkType = "4G";
                                break;
                            // Any telephony code not listed above is reported as OTHER.
                            default:
                                netWorkType = "OTHER";
                                break;
                        }
                    }
                    break;
                default:
                    // 其它网络类型不记录
                    return;
            }
            info.networkType = netWorkType;
        } catch (Exception e) {
            Logger.logError(AdManager.class, e);
        }
    }

    /**
     * Reads the numeric network operator string. Per the field comments, its first three digits
     * are the country code. With "12345", operator becomes "12345" and operatorCode becomes "123".
     */
    private static void fillOperator(Context context, DeviceInfo info) {
        try {
            if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String operator = tm.getNetworkOperator();
                // A null, empty or shorter-than-five string returns here and leaves both fields
                // unset, which also protects the substring calls below.
                if (Utils.isNullOrEmpty(operator) || operator.length() < 5) {
                    return;
                }
                String mcc = operator.substring(0, 3);  //国家码
                String mnc = operator.substring(3, 5);  //网络码/运营商编码
                info.operatorCode = mcc;
                info.operator = operator;
            }
        } catch (Exception e) {
            Logger.logError(AdManager.class, e);
        }
    }

    /**
     * Needs READ_PHONE_STATE. If the permission is granted but the ID is null or empty, a fixed
     * string of fifteen zeros is stored instead. deviceId therefore stays null only when the
     * permission is missing or the call throws; a throw is caught and logged.
     */
    private static void fillDeviceId(Context context, DeviceInfo info) {
        try {
            if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                info.deviceId = Utils.isNullOrEmpty(deviceId) ? "000000000000000" : deviceId;
            }
        } catch (Exception e) {
            Logger.logError(AdManager.class, e);
        }
    }
}
