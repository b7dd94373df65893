package com.ixtavio.cmn.task;

import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs an action at most once per minInterval after a successful run. A trigger that is allowed
 * at once (no delay, interval passed) runs the action on the caller's thread; otherwise one run is
 * scheduled for when it is allowed, and triggers until then are merged into it. A failed run
 * leaves the task free to run again at once.
 */
public final class ThrottledTask {
    /**
     * One daemon thread serves every task, so scheduled runs take turns and never keep the process
     * alive.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ThrottledTask");
        thread.setDaemon(true);
        return thread;
    });

    public interface Action {
        void execute(Callback task);
    }

    public interface Callback {
        void onSuccess();

        void onFail();
    }

    private final Action action;
    private final long delay;
    private final long minInterval;
    /**
     * -1 means no success yet, which waives the interval.
     */
    private long lastSuccess = -1;
    private boolean pending;

    public ThrottledTask(Action action) {
        // Defaults: no delay, and 3 * 60 * 1000 = 180000 ms between a success and the next run.
        this(action, 0, 3 * 60 * 1000);
    }

    public ThrottledTask(Action action, long delay, long minInterval) {
        this.action = action;
        this.delay = delay;
        this.minInterval = minInterval;
    }

    public void trigger() {
        synchronized (this) {
            // A run is already scheduled; this trigger merges into it.
            if (pending) return;
            // elapsedRealtime ignores wall-clock changes. Example: minInterval 180000 and a
            // success 60000 ms ago give wait 120000; a larger delay wins.
            long wait = lastSuccess < 0 ? 0 : lastSuccess + minInterval - SystemClock.elapsedRealtime();
            wait = Math.max(delay, wait);
            if (wait > 0) {
                pending = true;
                TIMER.schedule(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ThrottledTask.this) {
                            // Cleared before the action runs, so triggers during the run can
                            // schedule another one.
                            pending = false;
                        }
                        runAction();
                    }
                }, wait, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // Runs outside the lock so a slow action does not block other triggers; two immediate
        // triggers can both run.
        runAction();
    }

    private void runAction() {
        action.execute(new Callback() {
            @Override
            public void onSuccess() {
                synchronized (ThrottledTask.this) {
                    // Only success sets the time; onFail leaves it, so the next trigger may run at
                    // once.
                    lastSuccess = SystemClock.elapsedRealtime();
                }
            }

            @Override
            public void onFail() {
            }
        });
    }
}
