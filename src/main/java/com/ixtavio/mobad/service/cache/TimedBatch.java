package com.ixtavio.mobad.service.cache;

/** A code id's success and total counts of one window, waiting to be reported. */
final class TimedBatch {
    final String key;
    final int successCount;
    final int totalCount;

    /**
     * Immutable. The counts belong to one window and are fixed at construction.
     */
    TimedBatch(String key, int successCount, int totalCount) {
        this.key = key;
        this.successCount = successCount;
        this.totalCount = totalCount;
    }
}
