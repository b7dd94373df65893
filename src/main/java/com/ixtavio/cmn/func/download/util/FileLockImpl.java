package com.ixtavio.cmn.func.download.util;

import com.ixtavio.cmn.an.io.file.FileTool;

import java.io.RandomAccessFile;

/**
 * {@link FileLock} on a lock file through FileChannel.tryLock. Within one process a second lock of
 * the same file throws OverlappingFileLockException.
 */
public final class FileLockImpl implements FileLock {
    private final String path;
    private RandomAccessFile file;

    public FileLockImpl(String path) {
        this.path = path;
    }

    @Override
    public synchronized boolean lock() throws Exception {
        // "rw" creates the lock file when it is missing. tryLock returns null at once, instead of
        // waiting, when another process holds the lock.
        file = new RandomAccessFile(path, "rw");
        return file.getChannel().tryLock() != null;
    }

    /** Closing the file closes its channel, which drops the lock. */
    @Override
    public synchronized void release() {
        FileTool.close(file);
        file = null;
    }
}
