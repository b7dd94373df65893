/*
 * Collects ad request, success and key counts from callers into RateCounter objects and hands them
 * to a StatsReporter when a counter's thresholds are met. init must run first, because it creates
 * the reporter, the two global counters, the per-id LRU maps and the two ThrottledTask jobs. Until
 * then, every record method returns early while context is null. reportSlot and reportKey store
 * the latest id in a shared pending field and trigger a task, whose action later reads that field
 * and passes it to the reporter.
 */
package com.ixtavio.mobad.service.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.task.ThrottledTask;
import com.ixtavio.mobad.service.ReportFilter;

/**
 * 广告统计管理器
 *
 * <p>汇总上层的请求、成功等计数，满足条件时交由 {@link StatsReporter} 上报。</p>
 */
public class AdCacheManager {

    // ==================== 单例 ====================

    private AdCacheManager() {
    }

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second null check
     * inside the lock stops two threads that both saw null from building two instances.
     */
    public static final AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * volatile so a thread taking the lock-free path sees a fully constructed instance.
     */
    private static volatile AdCacheManager instance;

    // ==================== 对外统计 ====================

    /**
     * 上报广告 slot
     *
     * @param adSlot 广告 slot
     */
    public static final void reportSlot(AdSlot adSlot) {
        // Null slots, empty code ids and ids that ReportFilter reports as filtered are ignored.
        if (adSlot == null) return;
        try {
            String codeId = adSlot.getCodeId();
            if (TextUtils.isEmpty(codeId)) return;

            boolean reported = ReportFilter.getInstance().isSlotFiltered(codeId);
            if (reported) return;

            AdCacheManager adManager = AdCacheManager.getInstance();
            // Only the latest id is kept: a second call before the task runs overwrites this one,
            // and the task action reads whatever is stored when it executes.
            adManager.pendingSlotCodeId = codeId;
            adManager.slotRequestTask.trigger();
        } catch (Exception e) {
            // Any exception is logged here and does not reach the caller, including one raised
            // when init has not yet created the tasks.
            LogTool.logException("", "", e);
        }
    }

    /**
     * 上报广告 key
     *
     * @param key 广告标识
     */
    public static final void reportKey(String key) {
        try {
            if (TextUtils.isEmpty(key)) return;
            boolean reported = ReportFilter.getInstance().isKeyFiltered(key);
            if (reported) return;

            AdCacheManager adManager = AdCacheManager.getInstance();
            adManager.pendingKey = key;
            adManager.keyRequestTask.trigger();
        } catch (Exception e) {
            LogTool.logException("", "", e);
        }
    }

    // ==================== 统计数据 ====================

    // 统计的计时周期，3 分钟
    private static final int STATISTICS_INTERVAL = 3 * 60 * 1000;

    /** slot 上报任务 */
    private ThrottledTask slotRequestTask;
    /** key 上报任务 */
    private ThrottledTask keyRequestTask;
    /**
     * Written by reportSlot and reportKey and read by the task actions built in init; the actions
     * do not clear them.
     */
    String pendingSlotCodeId;
    String pendingKey;

    private Context context;

    // 上层缓存统计相关
    private RateCounter primaryLimiter;
    private RateCounter secondaryLimiter;
    StatsReporter statsReporter;
    /** 各广告位请求记录 */
    private LruCache<String, RateCounter> codeIdLimiters;
    private LruCache<String, RateCounter> pageLimiters;
    private LruCache<String, RateCounter> spareLimiters;
    private LruCache<String, RateCounter> keyLimiters;

    /**
     * Lazily creates one counter per key. The first get avoids locking on a hit, and the repeated
     * get under the cache's lock keeps two threads from each creating and putting a counter for
     * the same key, which would split its counts.
     */
    private RateCounter getKeyLimiter(String key) {
        RateCounter limiter = keyLimiters.get(key);
        if (limiter != null) return limiter;
        synchronized (keyLimiters) {
            limiter = keyLimiters.get(key);
            if (limiter == null) {
                // Default thresholds: once 5 minutes have passed since the last reset, the next
                // record call that finds at least 10 totals sends the total for this key and
                // restarts at zero.
                limiter = new RateCounter(KEY_REPORT_INTERVAL, new RateCounter.OnReachedListener() {
                    @Override public final void onReached(RateCounter rateCounter) {
                        statsReporter.scheduleKeyedCount(key, rateCounter.getTotalCount());
                    }
                });
                keyLimiters.put(key, limiter);
            }
            return limiter;
        }
    }

    private static final int KEY_REPORT_INTERVAL = 5 * 60 * 1000;

    private RateCounter getCodeIdLimiter(String codeId) {
        RateCounter limiter = codeIdLimiters.get(codeId);
        if (limiter != null) return limiter;
        synchronized (codeIdLimiters) {
            limiter = codeIdLimiters.get(codeId);
            if (limiter == null) {
                // Fires only when 5 minutes have passed, successes are at least 3, totals are at
                // least 10, and successes/totals is at least 0.7. For example, 7 of 10 reports,
                // while 6 of 10 does not and counting continues.
                limiter = new RateCounter(KEY_REPORT_INTERVAL, 3, 10, 0.7,
                        new RateCounter.OnReachedListener() {
                    @Override public final void onReached(RateCounter rateCounter) {
                        statsReporter.scheduleKeyedTriple(codeId, rateCounter.getSuccessCount(), rateCounter.getTotalCount());
                    }
                });
                codeIdLimiters.put(codeId, limiter);
            }
            return limiter;
        }
    }

    public final void init(Context context) {
        this.context = context;
        this.statsReporter = new StatsReporter(context);
        // Both global counters use the default thresholds with a 3-minute window; before their
        // first reset the window is measured from an elapsedRealtime of zero.
        this.secondaryLimiter = new RateCounter(STATISTICS_INTERVAL, new RateCounter.OnReachedListener() {
            @Override public final void onReached(RateCounter rateCounter) {
                statsReporter.recordClick(rateCounter.getSuccessCount(), rateCounter.getTotalCount());
            }
        });

        this.primaryLimiter = new RateCounter(STATISTICS_INTERVAL, new RateCounter.OnReachedListener() {
            @Override public final void onReached(RateCounter rateCounter) {
                statsReporter.recordExposure(rateCounter.getSuccessCount(), rateCounter.getTotalCount());
            }
        });

        // Each LruCache holds at most 10 counters; adding an 11th key evicts the least recently
        // used one together with any counts it has not yet reported.
        this.codeIdLimiters = new LruCache<String, RateCounter>(10);
        this.pageLimiters = new LruCache<String, RateCounter>(10);
        this.spareLimiters = new LruCache<String, RateCounter>(10);
        this.keyLimiters = new LruCache<String, RateCounter>(10);

        // 初始化 slot 上报任务
        this.slotRequestTask = new ThrottledTask(new ThrottledTask.Action() {
            // Fails the run when no id has been stored yet; otherwise hands the stored id to the
            // reporter's flush queue.
            @Override public final void execute(ThrottledTask.Callback task) {
                String codeId = pendingSlotCodeId;
                if (TextUtils.isEmpty(codeId)) {
                    task.onFail();
                    return;
                }
                statsReporter.scheduleSlotCodeId(codeId);
                task.onSuccess();
            }
        }, 0, 3 * 60 * 1000);

        // 初始化 key 上报任务
        this.keyRequestTask = new ThrottledTask(new ThrottledTask.Action() {
            @Override public final void execute(ThrottledTask.Callback task) {
                String key = pendingKey;
                if (TextUtils.isEmpty(key)) {
                    task.onFail();
                    return;
                }
                statsReporter.scheduleClickKey(key);
                task.onSuccess();
            }
        }, 0, 3 * 60 * 1000);
    }

    /**
     * 记录上层请求次数
     *
     * @param codeId 广告位 id
     */
    public final void recordRequest(String codeId) {
        // Counts one request for this ad slot id; recordSuccess for the same id feeds the same
        // counter, so its ratio check sees both.
        if (context == null || TextUtils.isEmpty(codeId)) return;
        getCodeIdLimiter(codeId).recordTotal();
    }

    /**
     * 记录上层主要目标
     *
     * @param isSuccess 是否成功
     */
    public final void recordPrimary(boolean isSuccess) {
        if (context == null) return;

        // The success is added before the total, so when recordTotal runs its threshold check this
        // call's success is already included.
        if (isSuccess) {
            primaryLimiter.recordSuccess();
        }
        primaryLimiter.recordTotal();
    }

    /**
     * 记录上层辅助目标
     *
     * @param isSuccess 是否成功
     */
    public final void recordSecondary(boolean isSuccess) {
        if (context == null) return;

        if (isSuccess) {
            secondaryLimiter.recordSuccess();
        }
        secondaryLimiter.recordTotal();
    }

    /**
     * 记录上层成功请求次数
     *
     * @param codeId 广告位 id
     */
    public final void recordSuccess(String codeId) {
        if (context == null || TextUtils.isEmpty(codeId)) return;

        getCodeIdLimiter(codeId).recordSuccess();
    }

    /**
     * 记录上层带 key 的请求
     *
     * @param key 广告标识 key
     */
    public final void recordKeyRequest(String key) {
        if (context == null || TextUtils.isEmpty(key)) return;

        getKeyLimiter(key).recordTotal();
    }
}
