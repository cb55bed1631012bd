// Stand-in for the video ad module (an ad SDK, not rebuilt): the base of its JS bridges, holding what
// the module hands a bridge. The module fills the fields; the methods are the bridge's entry points.
package com.mobvista.msdk.video.js.b;

import com.mobvista.msdk.click.a;
import com.mobvista.msdk.base.utils.h;

import java.util.ArrayList;
import java.util.List;

public abstract class b {
    /** The module's side of the bridge: page ready, click, close and command callbacks. */
    public interface e_1 {
        void a();
        void b();
        void c();
        void a(int command, String payload);
    }

    /** The ad unit's settings: K() its JSON for the page, k() its setting state (-1 not yet loaded). */
    public static class c_1 {
        private final String unitSetting;
        private final int state;

        public c_1(String unitSetting, int state) {
            this.unitSetting = unitSetting;
            this.state = state;
        }

        public String K() {
            return unitSetting;
        }

        public int k() {
            return state;
        }
    }

    /** The task that loads the unit's settings for the bridge. */
    public static class b_2 implements Runnable {
        final b bridge;
        final e_1 listener;

        public b_2(b bridge, e_1 listener) {
            this.bridge = bridge;
            this.listener = listener;
        }

        @Override
        public void run() {
            h.c("js", "unit setting task for " + bridge.b, null);
        }
    }

    /** Whether the video plays muted (1) or not (0). */
    public int f;
    public e_1 e;
    public c_1 c_3;
    /** Set once the page has had its start payload. */
    public boolean a_4;
    /** The ad unit id. */
    public String b;
    public a d;
    /** Tasks queued by the bridge, in order. */
    public final List<b_2> queuedTasks = new ArrayList<>();

    public String c() {
        return "{}";
    }

    public void a(int funcId, String payload) {
        h.c("js", "function " + funcId, null);
    }

    public void b(int command, String payload) {
        h.c("js", "click command " + command, null);
    }

    public void c(int command, String payload) {
        h.c("js", "command " + command, null);
    }

    public void d() {
        h.c("js", "close", null);
    }

    public void f() {
        h.c("js", "video end", null);
    }

    public void a(b_2 task) {
        queuedTasks.add(task);
    }
}
