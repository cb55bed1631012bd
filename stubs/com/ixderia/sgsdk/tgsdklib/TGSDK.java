// Stand-in for the ad aggregation SDK (the host that loads the adapters): its settings, which the host gives.
package com.ixderia.sgsdk.tgsdklib;

import java.util.HashMap;
import java.util.Map;

public class TGSDK {
    private static final Map<String, String> config = new HashMap<>();

    public static void setSDKConfig(Map<String, String> values) {
        config.clear();
        config.putAll(values);
    }

    public static String getSDKConfig(String key) {
        return config.get(key);
    }
}
