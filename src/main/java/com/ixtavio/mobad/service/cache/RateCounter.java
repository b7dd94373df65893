package com.ixtavio.mobad.service.cache;

import android.os.SystemClock;

/**
 * 比率计数器。
 *
 * <p>用于在某一计时周期内, 同时统计满足条件(即：成功态)的个数与总个数, 当满足某种条件时通知监听者。</p>
 * <p>当满足条件时, 会自动调用 {@link #resetCounts()} 重置计数器。</p>
 */
public final class RateCounter {
    /** 计数起始时间点，用于重置计数器 */
    private long lastResetTime;
    /** 计时周期 */
    private int intervalMillis;

    /** 成功态个数 */
    private int successCount;
    /** 总个数 */
    private int totalCount;

    /** 最小成功态个数 */
    private int minSuccessCount;
    /** 最小总个数 */
    private int minTotalCount;
    /** 最小成功率 */
    private double minRatio;

    private OnReachedListener listener;

    /**
     * 构建比率计数器
     *
     * @param intervalMillis 计时周期。
     * @param minSuccessCount 最小成功态个数。
     * @param minTotalCount 最小总个数。
     * @param minRatio 最小成功率。
     * @param listener 满足条件触发该回调。
     */
    public RateCounter(int intervalMillis, int minSuccessCount, int minTotalCount,
                       double minRatio, OnReachedListener listener) {
        this.intervalMillis = intervalMillis;
        this.minSuccessCount = minSuccessCount;
        this.minTotalCount = minTotalCount;
        this.minRatio = minRatio;
        this.listener = listener;
    }

    /**
     * 构建比率计数器
     *
     * @param intervalMillis 计时周期。
     * @param listener 满足条件触发该回调。
     */
    public RateCounter(int intervalMillis, OnReachedListener listener) {
        // Defaults: no minimum success count, at least 10 totals, and any ratio.
        this(intervalMillis, 0, 10, 0.0, listener);
    }

    /**
     * 检测是否符合阈值
     */
    private void checkThreshold() {
        // 未到计时周期, 不需要重置
        long elapsed = SystemClock.elapsedRealtime() - lastResetTime;
        // elapsedRealtime is milliseconds since boot, and lastResetTime starts at 0, so the first
        // window counts from boot rather than from construction.
        if (elapsed < intervalMillis) return;
        // 不够最小成功态数量, 不需要重置
        if (successCount < minSuccessCount) return;
        // 不够最小总个数, 不需要重置
        if (totalCount < minTotalCount) return;
        // 不满足最小成功率, 不需要重置
        if (((double) successCount) / totalCount < minRatio) return;

        // 已经满足所有条件, 需要重置并通知
        listener.onReached(this);
        // Counts and the window restart only after the listener has fired; otherwise they keep
        // growing across windows.
        resetCounts();
    }

    /**
     * 重置计数器
     */
    void resetCounts() {
        totalCount = 0;
        successCount = 0;
        lastResetTime = SystemClock.elapsedRealtime();
    }

    /**
     * 记录一次成功
     */
    public final void recordSuccess() {
        successCount++;
        checkThreshold();
    }

    /**
     * 批量记录成功次数与总次数
     *
     * @param successes 成功态次数
     * @param totals 总个数
     */
    public final void recordCounts(int successes, int totals) {
        // Adds persisted or batched counts in one step and runs a single threshold check.
        successCount += successes;
        totalCount += totals;
        checkThreshold();
    }

    /**
     * 总次数加一
     */
    public final void recordTotal() {
        totalCount++;
        checkThreshold();
    }

    /**
     * 获取当前成功次数
     */
    public final int getSuccessCount() {
        return successCount;
    }

    /**
     * 获取当前总次数
     */
    public final int getTotalCount() {
        return totalCount;
    }

    public interface OnReachedListener {
        void onReached(RateCounter counter);
    }
}
