package com.brineria.gameworks_adsdk.gwadsdk_dyd;

public final class R {

    public static final class string {
        public static final int app_name = 2131361823;
    }

}
