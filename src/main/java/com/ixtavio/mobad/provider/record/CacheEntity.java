/*
 * Holds the success and total counts of one counter, as RecordStore reads and writes them.
 */
package com.ixtavio.mobad.provider.record;

/**
 * Stored success and total counts.
 */
public class CacheEntity {
    public int successCount;
    public int totalCount;

    public CacheEntity(int successCount, int totalCount) {
        this.successCount = successCount;
        this.totalCount = totalCount;
    }
}
