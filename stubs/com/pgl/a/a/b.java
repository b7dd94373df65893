// Stand-in for an obfuscated SDK class whose polling loop runs through unnamed.LoopMessageCallback:
// only the synthetic accessors that callback calls (nothing in the app creates one).
package com.pgl.a.a;

import android.os.Handler;
import android.os.HandlerThread;

public class b {
    private HandlerThread thread;
    private Handler handler;
    private int count;
    private int limit;
    private long delay;
    private boolean done;

    public static int a(b x) { return x.count; }

    public static int b(b x) { return x.limit; }

    public static void c(b x) { x.handler.removeMessages(1); }

    public static void d(b x) { x.done = true; }

    public static HandlerThread e(b x) { return x.thread; }

    public static boolean f(b x) { return x.done; }

    public static long g(b x) { return x.delay; }

    public static Handler h(b x) { return x.handler; }

    public static void i(b x) { x.count++; }
}
