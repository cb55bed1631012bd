// Stand-in for the video ad module: its controller, holding the context, app id and app key that the
// host gives it.
package com.mobvista.msdk.base.b;

import android.content.Context;

public class a {
    private static final a instance = new a();

    private Context context;
    private String appId;
    private String appKey;

    public static a d() {
        return instance;
    }

    public void a(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
    }

    public Context i() {
        return context;
    }

    public String k() {
        return appId;
    }

    public String l() {
        return appKey;
    }
}
