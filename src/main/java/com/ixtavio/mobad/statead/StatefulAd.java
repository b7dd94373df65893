package com.ixtavio.mobad.statead;

import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.logan.LogTool;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * State shared by the ad lifecycle base classes: 0 idle, 1 loading, 2 loaded, 3 shown, 4 failed,
 * 5 closed or destroyed. Listener calls run on the main looper, in the order they were made; a
 * load may carry a timeout that fails it when the network did not answer in time. After destroy
 * no listener is called any more.
 */
public abstract class StatefulAd {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_SHOWN = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CLOSED = 5;
    private static final String TAG = "StatefulAd";

    /**
     * Always posts to the main looper, whatever thread builds the ad.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because the state is read from any thread while listener steps write it on the main
     * thread.
     */
    private volatile int state = STATE_IDLE;
    private volatile boolean destroyed;
    private Runnable loadTimeout;

    public int getState() {
        return state;
    }

    /** A destroyed ad stays closed. */
    protected void setState(int state) {
        // Once destroyed every later set is ignored, so the state stays 5 even when a posted event
        // runs afterwards.
        if (!destroyed) {
            this.state = state;
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Drops the pending timeout, closes the ad and silences its listener for good. */
    protected void markDestroyed() {
        // The flag goes first: a dispatch already posted checks it when it runs and then skips the
        // listener.
        destroyed = true;
        state = STATE_CLOSED;
        stopTimeout();
    }

    /** Runs the task at once on the main thread, else posts it there. */
    protected void runOnMain(Runnable task) {
        // On the main thread the task runs inline, ahead of anything already queued; from other
        // threads it is queued behind earlier posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Calls the listener on the main thread unless it is null or the ad was destroyed. */
    protected <L> void dispatch(final L listener, final Consumer<L> event) {
        if (listener != null) {
            runOnMain(() -> {
                // Checked when the event runs, not when it is queued, so a destroy in between
                // still silences it.
                if (!destroyed) {
                    event.accept(listener);
                }
            });
        }
    }

    /** Enters the loading state; after timeoutMs (when above 0) {@link #onLoadTimeout()} runs. */
    protected synchronized void startLoad(long timeoutMs) {
        // An earlier load's timeout is dropped first, so only the latest load can time out.
        stopTimeout();
        state = STATE_LOADING;
        if (timeoutMs > 0) {
            final Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    synchronized (StatefulAd.this) {
                        // A timeout that was replaced or stopped after it was dequeued finds
                        // another loadTimeout and does nothing; onLoadTimeout runs outside the
                        // lock.
                        if (loadTimeout != this) {
                            return;
                        }
                        loadTimeout = null;
                    }
                    LogTool.debug(TAG, "load timeout, state=" + state);
                    onLoadTimeout();
                }
            };
            loadTimeout = timeout;
            // Example: timeoutMs 3000 runs onLoadTimeout 3 s later on the main thread unless
            // stopTimeout runs first.
            mainHandler.postDelayed(timeout, timeoutMs);
        }
    }

    /** The network answered: the load no longer times out. */
    public void cancelLoadTimeout() {
        stopTimeout();
    }

    private synchronized void stopTimeout() {
        if (loadTimeout != null) {
            mainHandler.removeCallbacks(loadTimeout);
            loadTimeout = null;
        }
    }

    /** Runs on the main thread when a load got no answer in time. */
    protected void onLoadTimeout() {
    }

    /**
     * On the main thread, unless destroyed: runs the task that takes the loaded ad in, then marks
     * the ad loaded and runs ready; when the task fails, runs failed instead.
     */
    protected void acceptLoaded(final Callable task, final Runnable ready, final Runnable failed) {
        runOnMain(() -> {
            if (isDestroyed()) {
                return;
            }
            // No loading check here: any ad not destroyed becomes loaded when the task accepts.
            if (accept(task)) {
                setState(STATE_LOADED);
                ready.run();
            } else {
                failed.run();
            }
        });
    }

    /** Runs the task that takes a loaded ad in; false when it threw or answered false. */
    protected boolean accept(Callable task) {
        try {
            // A null task counts as accepted, and so does any answer but Boolean.FALSE, null
            // included.
            return task == null || !Boolean.FALSE.equals(task.call());
        } catch (Exception e) {
            LogTool.warn(TAG, "load task failed", e);
            return false;
        }
    }
}
