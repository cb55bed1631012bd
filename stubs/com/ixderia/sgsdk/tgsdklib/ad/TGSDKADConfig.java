// Stand-in for the ad aggregation SDK: one ad request, its type and scene.
package com.ixderia.sgsdk.tgsdklib.ad;

public class TGSDKADConfig {
    public enum TGAdType { TGAdType3rdInteract, TGAdType3rdCP, TGAdType3rdPop, TGAdType3rdAward }

    public TGAdType type;
    public String scene;

    public TGSDKADConfig(TGAdType type, String scene) {
        this.type = type;
        this.scene = scene;
    }
}
