// Stand-in for the video ad module: the table of tracking events, kept in the store it is given.
package com.mobvista.msdk.base.c;

import com.mobvista.msdk.base.entity.n;

public class t {
    private final h store;

    private t(h store) {
        this.store = store;
    }

    public static t a(h store) {
        return new t(store);
    }

    public void a(n event) {
        synchronized (store) {
            store.events.add(event);
        }
    }
}
