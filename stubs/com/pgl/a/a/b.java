// Stand-in for an obfuscated SDK class that polls on its own thread: up to `limit` rounds,
// `delay` ms apart, through unnamed.LoopMessageCallback, until finish() is called.
package com.pgl.a.a;

import android.os.Handler;
import android.os.HandlerThread;

import unnamed.LoopMessageCallback;

public class b {
    private final HandlerThread thread = new HandlerThread("pgl-loop");
    private final int limit;
    private final long delay;
    private Handler handler;
    private int count;
    private volatile boolean done;

    public b(int limit, long delay) {
        this.limit = limit;
        this.delay = delay;
    }

    public void start() {
        thread.start();
        handler = new Handler(thread.getLooper(), new LoopMessageCallback(this));
        handler.sendEmptyMessage(1);
    }

    public void finish() {
        done = true;
    }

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
