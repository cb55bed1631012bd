/*
 * Robolectric tests of DeviceInfo.collect and DeviceInfo.fillMacAddress against shadowed platform
 * services. Each test first sets what the platform will report: the Android ID, granted
 * permissions, the active network, the telephony network type or the Wi-Fi connection. It then
 * reads back the fields DeviceInfo fills, so the expected values trace straight to that setup.
 */
package com.zalrelor.youlansdk.entity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Builds a connected NetworkInfo of the given type and sets its type name by reflection, since
     * ShadowNetworkInfo.newInstance takes no name. The result becomes the active network of the
     * shadowed ConnectivityManager.
     */
    private void network(int type, String name) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", name);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    @Test
    public void collectsFromThePlatform() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Only ACCESS_NETWORK_STATE is granted here, and that is enough for the Wi-Fi type name to
        // come back as networkType.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        DeviceInfo info = DeviceInfo.collect(context);
        assertEquals(Build.MODEL, info.model);
        assertEquals(context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels, info.screenSize);
        assertEquals("a1b2", info.androidId);
        assertEquals("WIFI", info.networkType);
    }

    @Test
    public void groupsMobileNetworksAndNeedsThePermissions() {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // Without READ_PHONE_STATE a mobile network is expected as OTHER. Once both permissions
        // are granted and the telephony type is LTE, it becomes 4G.
        assertEquals("OTHER", DeviceInfo.collect(context).networkType);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", DeviceInfo.collect(context).networkType);
    }

    @Test
    public void beforeMarshmallowTheWifiAddressIsKept() {
        // SDK_INT is static and shared by the whole run, so it is saved here and restored in
        // finally. 22 is the level below Marshmallow, where the Wi-Fi address is still read.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            shadowOf(context).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connection = wifi.getConnectionInfo();
            // The colon-separated lower-case address must come back with the colons removed and
            // the letters upper-cased: 0a:16:3e:0e:c2:c2 becomes 0A163E0EC2C2.
            shadowOf(connection).setMacAddress("0a:16:3e:0e:c2:c2");
            shadowOf(wifi).setConnectionInfo(connection);
            DeviceInfo info = new DeviceInfo();
            DeviceInfo.fillMacAddress(context, info);
            assertEquals("0A163E0EC2C2", info.macAddress);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
