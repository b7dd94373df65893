/*
 * Gathers exposure and click sums forwarded by AdCacheManager, persists them through RecordStore,
 * and sends them through ReportManager's reporter together with single pending slot, key and
 * per-id items. Two RateCounters track exposures and clicks. When either reaches its threshold,
 * reportDebouncer sends both counter pairs, resets them and clears the store. The schedule methods
 * each overwrite one pending field and trigger flushDebouncer, whose action sends and nulls the
 * fields that are set. The constructor ends by reloading stored counts on a pool thread.
 */
package com.ixtavio.mobad.service.cache;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.cmn.task.ThrottledTask;
import com.ixtavio.mobad.provider.record.CacheEntity;
import com.ixtavio.mobad.provider.record.RecordStore;
import com.ixtavio.mobad.service.report.ReportManager;

public final class StatsReporter {

    StatsReporter(Context context) {
        this.recordStore = new RecordStore(context);

        // With a 1 ms interval, a minimum ratio of 0.0 and a minimum of 1 success, this fires once
        // the counter holds at least one success and 50 totals; 50 totals with no success do not
        // fire.
        this.exposureLimiter = new RateCounter(1, 1, EXPOSURE_THRESHOLD, 0.0, new RateCounter.OnReachedListener() {
            @Override public final void onReached(RateCounter rateCounter) {
                // 触发统计上报
                reportDebouncer.trigger();

            }
        });
        // Same rule with 30 totals: 1 success of 30 fires, 1 of 29 does not.
        this.clickLimiter = new RateCounter(1, 1, CLICK_THRESHOLD, 0.0, new RateCounter.OnReachedListener() {
            @Override public final void onReached(RateCounter rateCounter) {
                // 触发统计上报
                reportDebouncer.trigger();

            }
        });
        // Sends all four counts in one report, whichever counter triggered it.
        this.reportDebouncer = new ThrottledTask(new ThrottledTask.Action() {
            @Override public final void execute(ThrottledTask.Callback task) {
                // 上报广告展示点击统计数据
                ReportManager.getInstance().getReporter().reportExposureClick(
                        exposureLimiter.getSuccessCount(), exposureLimiter.getTotalCount(),
                        clickLimiter.getSuccessCount(), clickLimiter.getTotalCount());
                // Both counters were reported, so both start again, not only the one that reached.
                exposureLimiter.resetCounts();
                clickLimiter.resetCounts();

                // The stored sums are cleared on the same executeSerial queue that recordExposure
                // and recordClick write to, so counts already reported are not reloaded by a later
                // constructor.
                ThreadPoolTool.executeSerial(new Runnable() {
                    @Override public final void run() {
                        try {
                            recordStore.clear();
                        } catch (Exception e) {
                            LogTool.logException("", "", e);
                        }
                    }
                });
                task.onSuccess();
            }
        }, 0, 3 * 60 * 1000);

        // Each run sends at most one of the per-id triple, the exposure batch or the click batch,
        // in that order, and returns early. Only when all three are null does it send the slot,
        // key and keyed count together.
        this.flushDebouncer = new ThrottledTask(new ThrottledTask.Action() {
            @Override public final void execute(ThrottledTask.Callback task) {
                if (timedBatch != null) {
                    ReportManager.getInstance().getReporter().reportCodeIdCounts(timedBatch.key, timedBatch.successCount, timedBatch.totalCount);
                    timedBatch = null;
                    task.onSuccess();
                    return;
                }
                if (exposureBatch != null) {
                    ReportManager.getInstance().getReporter().reportExposureBatch(exposureBatch.key, exposureBatch.count);
                    exposureBatch = null;
                    task.onSuccess();
                    return;
                }
                if (clickBatch != null) {
                    ReportManager.getInstance().getReporter().reportClickBatch(clickBatch.key, clickBatch.count);
                    clickBatch = null;
                    task.onSuccess();
                    return;
                }
                SlotRequest pendingSlot = slotRequest;
                if (pendingSlot != null) {
                    ReportManager.getInstance().getReporter().reportSlot(pendingSlot.id);
                    slotRequest = null;
                }
                SlotRequest pendingKeyRequest = keyRequest;
                if (pendingKeyRequest != null) {
                    ReportManager.getInstance().getReporter().reportKey(pendingKeyRequest.id);
                    keyRequest = null;
                }
                KeyedCount pendingKeyed = keyedCount;
                if (pendingKeyed != null) {
                    ReportManager.getInstance().getReporter().reportKeyCount(pendingKeyed.key, pendingKeyed.count);
                    keyedCount = null;
                }
                task.onSuccess();
            }
        });

        // Runs last, after reportDebouncer exists, because restored counts can already meet a
        // threshold and trigger it. A failed read is only logged and leaves the counters as they
        // were.
        ThreadPoolTool.execute(new Runnable() {
            @Override public final void run() {
                try {
                    CacheEntity exposureEntity = recordStore.readExposure();
                    exposureLimiter.recordCounts(exposureEntity.successCount, exposureEntity.totalCount);

                    CacheEntity clickEntity = recordStore.readClick();
                    clickLimiter.recordCounts(clickEntity.successCount, clickEntity.totalCount);
                } catch (Exception e) {
                    LogTool.logException("", "", e);
                }
            }
        });
    }

    /**
     * Computes the sums after this call before updating the counter and queues them for storage,
     * so the stored value matches what the counter will hold. For example, 3/20 held plus 2/10
     * stores 5/30. The counter update comes last and may reach the threshold and trigger a report.
     */
    public final void recordExposure(final int successes, final int totals) {
        final int successSum = successes + this.exposureLimiter.getSuccessCount();
        final int totalSum = totals + this.exposureLimiter.getTotalCount();

        ThreadPoolTool.executeSerial(new Runnable() {
            @Override public final void run() {
                try {
                    recordStore.writeExposure(new CacheEntity(successSum, totalSum));
                } catch (Exception e) {
                    LogTool.logException("", "", e);
                }
            }
        });

        this.exposureLimiter.recordCounts(successes, totals);
    }

    public final void recordClick(final int successes, final int totals) {
        final int successSum = this.clickLimiter.getSuccessCount() + successes;
        final int totalSum = this.clickLimiter.getTotalCount() + totals;

        ThreadPoolTool.executeSerial(new Runnable() {
            @Override public final void run() {
                try {
                    recordStore.writeClick(new CacheEntity(successSum, totalSum));
                } catch (Exception e) {
                    LogTool.logException("", "", e);
                }
            }
        });

        this.clickLimiter.recordCounts(successes, totals);
    }

    /**
     * Only the latest slot id is kept until flushDebouncer's action sends it; the other schedule
     * methods likewise replace any unsent value of their kind.
     */
    public final void scheduleSlotCodeId(String codeId) {
        this.slotRequest = new SlotRequest(codeId);
        flushDebouncer.trigger();
    }

    public final void scheduleKeyedCount(String key, int count) {
        this.keyedCount = new KeyedCount(key, count);
        flushDebouncer.trigger();
    }

    public final void scheduleKeyedTriple(String key, int successCount, int totalCount) {
        this.timedBatch = new TimedBatch(key, successCount, totalCount);
        flushDebouncer.trigger();
    }

    public final void scheduleClickKey(String key) {
        this.keyRequest = new SlotRequest(key);
        flushDebouncer.trigger();
    }

    /**
     * Minimum totals before the exposure and click counters report.
     */
    private static final int EXPOSURE_THRESHOLD = 50;
    private static final int CLICK_THRESHOLD = 30;

    RecordStore recordStore;

    RateCounter exposureLimiter;
    RateCounter clickLimiter;

    ThrottledTask reportDebouncer;
    private ThrottledTask flushDebouncer;

    /**
     * Pending items for flushDebouncer; each holds at most one value and is set to null once sent.
     */
    ExposureBatch exposureBatch;
    ClickBatch clickBatch;
    SlotRequest slotRequest;
    SlotRequest keyRequest;
    KeyedCount keyedCount;
    TimedBatch timedBatch;

}
