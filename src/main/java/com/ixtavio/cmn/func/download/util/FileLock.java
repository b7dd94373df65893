package com.ixtavio.cmn.func.download.util;

/**
 * An exclusive lock on a file shared by downloads of the same target.
 */
public interface FileLock {
    /** True when the lock was taken; false when another holder has it. */
    boolean lock() throws Exception;

    /**
     * Ends a lock() attempt, whether or not it took the lock.
     */
    void release();
}
