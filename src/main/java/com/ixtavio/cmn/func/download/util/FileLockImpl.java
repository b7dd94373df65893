package com.ixtavio.cmn.func.download.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * {@link FileLock} on a lock file through FileChannel.tryLock. Within one process a second lock of
 * the same file throws OverlappingFileLockException.
 */
public final class FileLockImpl implements FileLock {
    private final String path;
    private RandomAccessFile file;
    private java.nio.channels.FileLock lock;

    public FileLockImpl(String path) {
        this.path = path;
    }

    @Override
    public synchronized boolean lock() throws Exception {
        file = new RandomAccessFile(path, "rw");
        lock = file.getChannel().tryLock();
        return lock != null;
    }

    @Override
    public synchronized void release() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException ignored) {
            // closing the channel drops the lock anyway
        }
        lock = null;
        file = null;
    }
}
