package com.ixtavio.cmn.task;

/**
 * Runs one task at a time through its handler: start() hands a task on unless one is still
 * running; the handler ends it with complete() or fail(). A start during a run is remembered and
 * runs once the current task ends, so the latest request is always served.
 */
public final class TaskQueue {
    public interface TaskHandler {
        void handle(Task task);
    }

    private final TaskHandler handler;
    private boolean running;
    private boolean pending;

    public TaskQueue(TaskHandler handler) {
        this.handler = handler;
    }

    public void start() {
        synchronized (this) {
            if (running) {
                // Several starts during one run collapse into a single later run.
                pending = true;
                return;
            }
            running = true;
        }
        // Called outside the lock, so a handler that completes at once can re-enter finish without
        // deadlock.
        handler.handle(new Task());
    }

    private void finish() {
        synchronized (this) {
            running = false;
            if (!pending) {
                return;
            }
            pending = false;
        }
        // The pending run starts on the thread that ended the current one.
        start();
    }

    public final class Task {
        public void complete() {
            finish();
        }

        public void fail() {
            finish();
        }
    }
}
