// Stand-in for the ad aggregation SDK: an ad platform's entry, with the host's promotion settings.
package com.ixderia.sgsdk.tgsdklib.ad;

import java.util.Map;

public class TGSDKAD {
    private final Map<String, String> promotion;

    public TGSDKAD(Map<String, String> promotion) {
        this.promotion = promotion;
    }

    public String getFromSGPROMO(String key) {
        return promotion.get(key);
    }
}
