// Stand-in for the video ad module: its store of the app, here an in-memory list of tracking events.
package com.mobvista.msdk.base.c;

import android.content.Context;

import com.mobvista.msdk.base.entity.n;

import java.util.ArrayList;
import java.util.List;

public class h {
    private static h instance;

    public final List<n> events = new ArrayList<>();

    public static synchronized h a(Context context) {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }
}
