package com.ixtavio.mobad.statead;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;

/**
 * Decides whether an ad action may run now. Strategy 1 is a load: it is allowed (result 1) when at
 * least the minimum interval has passed since the last load and fewer than the maximum number of
 * loads ran in the window; an allowed load is counted. Strategy 0 runs a result step one at a time
 * (result 0, or -1 when the step throws).
 */
public final class StrategyController {
    private final long minIntervalMs;
    private final long windowMs;
    private final int maxLoads;
    private final ArrayDeque<Long> loads = new ArrayDeque<>();

    private StrategyController(Builder builder) {
        // Example: setLimits(30, 10, 3) gives 30000 ms between loads and a 600000 ms window
        // holding at most 3 loads.
        minIntervalMs = builder.minIntervalSeconds * 1000L;
        windowMs = builder.windowMinutes * 60_000L;
        maxLoads = builder.maxLoads;
    }

    public synchronized int checkStrategy(int strategy) {
        // Any strategy other than 1 is allowed at once and is not counted.
        if (strategy != 1) {
            return 1;
        }
        // elapsedRealtime keeps counting in deep sleep and does not move when the wall clock is
        // changed.
        long now = SystemClock.elapsedRealtime();
        // Drops loads older than the window; a load exactly windowMs old has already left it.
        while (!loads.isEmpty() && now - loads.peekFirst() >= windowMs) {
            loads.pollFirst();
        }
        // With maxLoads 0 every load is refused; the interval is measured from the newest counted
        // load only.
        if (loads.size() >= maxLoads || (!loads.isEmpty() && now - loads.peekLast() < minIntervalMs)) {
            return 0;
        }
        loads.addLast(now);
        return 1;
    }

    /**
     * The lock makes steps run one at a time, also against checkStrategy.
     */
    public synchronized int runWithStrategy(int strategy, Callable<Object> step) {
        try {
            step.call();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static final class Builder {
        /**
         * -1 marks a limit as not set, so setDefaults can tell it apart from an explicit 0.
         */
        private int minIntervalSeconds = -1;
        private int windowMinutes = -1;
        private int maxLoads = -1;

        /** Minimum seconds between loads, window length in minutes, loads allowed per window. */
        public Builder setLimits(int minIntervalSeconds, int windowMinutes, int maxLoads) {
            this.minIntervalSeconds = minIntervalSeconds;
            this.windowMinutes = windowMinutes;
            this.maxLoads = maxLoads;
            return this;
        }

        /** Fills the limits not set: no interval, 5 loads a minute. */
        public Builder setDefaults() {
            if (minIntervalSeconds < 0) {
                minIntervalSeconds = 0;
            }
            if (windowMinutes < 0) {
                windowMinutes = 1;
            }
            if (maxLoads < 0) {
                maxLoads = 5;
            }
            return this;
        }

        public StrategyController build() {
            // Defaults are always filled in here, so any negative limit, set or not, is replaced
            // before the controller sees it.
            return new StrategyController(setDefaults());
        }
    }
}
